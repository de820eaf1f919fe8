/*
 * Chooses a language from the first language list and again through settings, and checks each
 * choice's loaded texts and saved value. Then every language table is loaded directly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theChosenLanguageIsLoadedKeptAndChangedThroughSettings() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 15000);
        // Two DOWN presses from the first entry pick list entry 2, which becomes the saved
        // language number.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound menu", () -> Phone.inMenu(5), 5000);
        assertEquals("SPIEL W\u00c4HLEN", GameCanvas.texts[2]);
        assertEquals(2, Phone.savedLanguage());

        Phone.soundMenu(false);
        Phone.choose(3);
        Phone.waitFor("the settings", () -> Phone.inMenu(3), 2000);
        // Opened from settings, the list returns to settings (scene 3) rather than to the sound
        // menu. Three DOWN presses pick entry 3.
        Phone.choose(4);
        Phone.waitFor("the language list", () -> Phone.inMenu(4), 2000);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the settings again", () -> Phone.inMenu(3), 2000);
        assertEquals("SCEGLI GIOCO", GameCanvas.texts[2]);
        assertEquals(3, Phone.savedLanguage());
    }

    @Test
    public void everyLanguageTableHoldsEachLineTheScreensRead() throws Exception {
        // Each code of Mid is loaded through the canvas's private loadTextTable. A table short of
        // 82 lines, or one with a blank or '^' line that the screens read, fails with its code and
        // line.
        java.lang.reflect.Method load = GameCanvas.class.getDeclaredMethod("loadTextTable", String.class);
        load.setAccessible(true);
        for (String code : z.playw.ingenius.Mid.languageCodes) {
            String[] texts = (String[]) load.invoke(null, "lang" + code + ".dat");
            assertEquals(code, 82, texts.length);
            for (int line : new int[] {0, 1, 2, 3, 4, 5, 6, 11, 17, 18, 19, 23, 24, 25, 26, 27, 28, 30, 31, 37, 38, 40,
                    41, 48, 49, 50, 67, 68, 69, 70, 74, 81}) {
                assertTrue(code + " line " + line, texts[line].length() > 0 && texts[line].indexOf('^') < 0);
            }
        }
    }
}
