/*
 * Opens the help topics (command 6) and checks that commands 25 and 26 each open a text dialog
 * with their own line, 27 or 28. The right soft key returns to the topics.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void eachTopicOpensAScrollingTextDialog() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(6);
        Phone.waitFor("the help topics", () -> Phone.inMenu(6), 2000);
        Phone.choose(25);
        Phone.waitFor("the text dialog", () -> Phone.dialogMode() == 0, 2000);
        GameScreen dialog = GameCanvas.dialog;
        assertEquals(GameCanvas.texts[27], new String((char[]) Phone.field(dialog, "upperText")));
        assertTrue((Boolean) Phone.field(dialog, "scrollable"));
        // The key is held by hand for 500 ms, longer than press's 150 ms, so that several logic
        // steps see it and scroll the text past 0.
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.sleep(500);
        Phone.canvas.keyReleased(Phone.DOWN);
        assertTrue("down scrolls", (Integer) Phone.field(dialog, "scrollOffset") > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the help topics", () -> Phone.inMenu(6), 2000);

        Phone.choose(26);
        Phone.waitFor("the second topic", () -> Phone.dialogMode() == 0, 2000);
        assertEquals(GameCanvas.texts[28], new String((char[]) Phone.field(GameCanvas.dialog, "upperText")));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the help topics", () -> Phone.inMenu(6), 2000);
    }
}
