/*
 * Opens the about dialog from the main menu, checks its text, and returns with the right soft key.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsTheTitleAndTheMidletVersion() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(18);
        Phone.waitFor("the about dialog", () -> Phone.dialogMode() == 0, 2000);
        // The version between the two text lines is the MIDlet-Version that Phone.start writes
        // into the jad.
        assertEquals(GameCanvas.texts[0] + "V.1.0.0" + GameCanvas.texts[29],
                new String((char[]) Phone.field(GameCanvas.dialog, "upperText")));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 2000);
    }
}
