package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The cursor starts on command 2, UP stops at the top, and two DOWN presses land on command 3. The
 * 5 key fires like FIRE, and after going back, the left soft key opens the focused item.
 */
public class MainMenuTest {
    @Test
    public void upDownMoveFireSelectsAndTheRightSoftKeyGoesBack() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        // Without the jad properties that MoreGamesTest sets, the menu has six items. With them it
        // has seven.
        assertEquals("no More games without its properties", 6, Phone.board().itemSizes.length);
        assertEquals(2, Phone.focused());
        Phone.press(Phone.UP);
        assertEquals("the list does not wrap", 2, Phone.focused());
        Phone.press(Phone.DOWN, 2);
        assertEquals(3, Phone.focused());
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the settings", () -> Phone.inMenu(3), 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 2000);
        assertEquals("the undo stack keeps the cursor", 3, Phone.focused());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the settings", () -> Phone.inMenu(3), 2000);
    }
}
