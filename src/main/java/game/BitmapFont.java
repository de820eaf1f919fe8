package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawn from a sprite file whose frames are glyphs: frame i is the glyph of GLYPHS.charAt(i).
 */
public final class BitmapFont {
	// Glyph order of the font files. A character not listed advances like a space.
	private static final String GLYPHS = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`"
			+ "abcdefghijklmnopqrstuvwxyz{|}~\u00a1\u00bf\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cb"
			+ "\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d6\u00d9\u00da\u00db\u00dc\u00df\u00e0\u00e1\u00e2"
			+ "\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9"
			+ "\u00fa\u00fb\u00fc";
	private Sprite sprite;
	public int lineHeight;
	// vertical gap between two rows
	public int spacing;

	/**
	 * row is the palette row of the sprite file.
	 */
	public BitmapFont(byte[] data, int row) {
		// Palette row selects the glyph colours; setMode changes it later without reloading the
		// file.
		sprite = new Sprite(data, row, true);
		// Frame 0's height is used as the row height for every glyph.
		lineHeight = sprite.getBoundsHeight(0);
		spacing = 2;
	}

	/**
	 * Switches the palette row.
	 */
	public final void setMode(int mode) {
		// The cast keeps only the low byte, so mode must lie in -128..127.
		sprite.frameIndex = (byte) mode;
	}

	private int advance(int glyph) {
		// An unlisted character, the space included, gets -1 and takes frame 0's width; the added
		// pixel is the gap after each glyph.
		return sprite.getBoundsWidth(glyph < 0 ? 0 : glyph) + 1;
	}

	private int advance(char c) {
		return advance(GLYPHS.indexOf(c));
	}

	/**
	 * Breaks text at each '\n' and between words, so that each row fits width. Each row is {first
	 * char, end char, width in pixels}; the width is 0 when the row has nothing to draw.
	 */
	public final short[][] wrap(char[] text, int width) {
		Vector rows = new Vector();
		// The <= makes empty text, or text ending in '\n', still yield a last empty row, so wrap
		// never returns zero rows.
		for (int start = 0; start <= text.length;) {
			int end = start;
			while (end < text.length && text[end] != '\n') {
				end++;
			}
			int rowStart = start;
			// A do-while so an empty line between two '\n' still yields its row {start, start, 0}.
			do {
				int rowEnd = rowStart;
				int rowWidth = 0;
				int lastSpace = -1;
				while (rowEnd < end) {
					int step = advance(text[rowEnd]);
					if (rowWidth + step > width) {
						break;
					}
					if (text[rowEnd] == ' ') {
						lastSpace = rowEnd;
					}
					rowWidth += step;
					rowEnd++;
				}
				// A word that does not fit goes to the next row; a word wider than the row is cut.
				if (rowEnd < end && text[rowEnd] != ' ') {
					if (lastSpace > rowStart) {
						rowEnd = lastSpace;
					} else if (rowEnd == rowStart) {
						// Takes at least one character, so a glyph wider than width cannot stall
						// the loop.
						rowEnd++;
					}
				}
				// Trailing spaces count neither in the end nor in the width, so HCENTER and RIGHT
				// ignore them.
				int trimmed = rowEnd;
				while (trimmed > rowStart && text[trimmed - 1] == ' ') {
					trimmed--;
				}
				int drawn = 0;
				for (int i = rowStart; i < trimmed; i++) {
					drawn += advance(text[i]);
				}
				// Indices and width are cast to short, so they must stay within 32767.
				rows.addElement(new short[] {(short) rowStart, (short) trimmed, (short) drawn});
				rowStart = rowEnd;
				// The next row starts after the spaces the break left behind.
				while (rowStart < end && text[rowStart] == ' ') {
					rowStart++;
				}
			} while (rowStart < end);
			// Steps over the '\n' itself.
			start = end + 1;
		}
		short[][] result = new short[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/**
	 * Draws one row from wrap with y as its baseline, placed on x by the LEFT, HCENTER or RIGHT bit
	 * of anchor.
	 */
	public final void drawRow(Graphics g, char[] text, int x, int y, int anchor, short[] row) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// Integer division; an odd width puts the extra pixel right of x.
			x -= row[2] / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= row[2];
		}
		for (int i = row[0]; i < row[1]; i++) {
			int glyph = GLYPHS.indexOf(text[i]);
			if (glyph >= 0) {
				// y is the baseline, so the glyph's top edge is lineHeight above it.
				sprite.drawFrame(g, glyph, 0L, x, y - lineHeight, 0, true);
			}
			// An unlisted character is not drawn but still advances like a space.
			x += advance(glyph);
		}
	}

	/**
	 * Draws text at a point; anchor 0 means TOP | LEFT.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int anchor) {
		// A width this large means rows break only at '\n'.
		drawRows(g, text, wrap(text, Short.MAX_VALUE), x, y, anchor);
	}

	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		drawText(g, text.toCharArray(), x, y, anchor);
	}

	/**
	 * Draws text wrapped to the box's width, placed in the box by anchor.
	 */
	public final void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor) {
		// Turns the box into the anchor point; drawRows then places the rows against that point
		// with the same anchor bits.
		if ((anchor & Graphics.HCENTER) != 0) {
			x += width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += height;
		}
		drawRows(g, text, wrap(text, width), x, y, anchor);
	}

	public final void drawText(Graphics g, String text, int x, int y, int width, int height, int anchor) {
		drawText(g, text.toCharArray(), x, y, width, height, anchor);
	}

	private void drawRows(Graphics g, char[] text, short[][] rows, int x, int y, int anchor) {
		// Spacing falls only between rows: two rows with lineHeight 10 span 2 * 12 - 2 = 22
		// pixels.
		int height = rows.length * (lineHeight + spacing) - spacing;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < rows.length; i++) {
			// The baseline is moved down before the row is drawn, since drawRow draws lineHeight
			// above it.
			y += lineHeight;
			drawRow(g, text, x, y, anchor, rows[i]);
			y += spacing;
		}
	}
}
