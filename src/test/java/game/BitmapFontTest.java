/*
 * Checks the font's row breaking, its anchored placement and its palette switch against the glyphs
 * of font.ajo, with each draw caught by a recording Graphics.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class BitmapFontTest {
    private final BitmapFont font = new BitmapFont(ResourceLoader.getInstance().readResource("font.ajo"), 0);

    @Test
    public void wrapBreaksAtNewlinesAndBetweenWordsAndCutsAWordWiderThanTheRow() {
        // a glyph of font.ajo advances 7 pixels, a space 4
        short[][] rows = font.wrap("aa bb cc\n\nabcdefgh".toCharArray(), 40);
        // In "aa bb" the advances are 7+7+4+7+7 = 32, and adding " c" would pass 40, so row 0 ends
        // at the last space. The blank line between the two newlines gives the empty row. In
        // "abcdefgh" (56 wide), the fifth glyph reaches 35, so the cut comes there.
        assertEquals(5, rows.length);
        assertArrayEquals(new short[] {0, 5, 32}, rows[0]);
        assertArrayEquals(new short[] {6, 8, 14}, rows[1]);
        assertArrayEquals("an empty row has nothing to draw", new short[] {9, 9, 0}, rows[2]);
        assertArrayEquals(new short[] {10, 15, 35}, rows[3]);
        assertArrayEquals(new short[] {15, 18, 21}, rows[4]);
    }

    @Test
    public void theAnchorPlacesTheTextAndAMissingCharacterAdvancesLikeASpace() {
        RecordingGraphics g = new RecordingGraphics();
        // The unknown middle character draws nothing but still advances, so there are two draws.
        // The row is 7+4+7 = 18 wide, and HCENTER moves x back by 9, from 120 to 111.
        font.drawText(g, "a\u4e00a", 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(2, g.drawn.size());
        assertArrayEquals(new int[] {111, 155}, new int[] {g.drawn.get(0)[0], g.drawn.get(0)[1]});
        assertEquals(111 + 7 + 4, g.drawn.get(1)[0]);

        g.drawn.clear();
        font.drawText(g, "aa bb cc", 0, 0, 40, 100, Graphics.RIGHT | Graphics.BOTTOM);
        // Spaces are not in the glyph table, so draws 0..3 are the first row's letters and draw 4
        // is the first c of the 14-wide second row.
        assertEquals("the second row ends at the box's right edge", 40 - 14, g.drawn.get(4)[0]);
        assertEquals(100 - 10, g.drawn.get(4)[1]);
    }

    @Test
    public void setModeSwitchesThePaletteRow() {
        RecordingGraphics g = new RecordingGraphics();
        font.drawText(g, "a", 0, 0, 0);
        font.setMode(1);
        font.drawText(g, "a", 0, 0, 0);
        assertEquals(0xFFFFFFFF, g.drawn.get(0)[4]);
        assertEquals(0xFF333399, g.drawn.get(1)[4]);
    }
}
