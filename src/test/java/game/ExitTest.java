/*
 * Fires command 19 twice. The right soft key answers no and keeps the main menu. Fire answers yes,
 * shows the closing image (dialog mode 8), ends the MIDlet, and clears the canvas's running flag
 * and screen.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import z.playw.ingenius.Mid;

public class ExitTest {
    @Test
    public void noStaysAndYesShowsTheClosingImageAndEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(19);
        Phone.waitFor("the question", () -> Phone.dialogMode() == 1, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 2000);

        Phone.choose(19);
        Phone.waitFor("the question", () -> Phone.dialogMode() == 1, 2000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the closing image", () -> Phone.dialogMode() == 8, 2000);
        Phone.waitFor("the end of the MIDlet", () -> Mid.instance == null, 6000);
        assertFalse(GameCanvas.running);
        assertNull(Phone.field("screen"));
    }
}
