/*
 * Drives the app from its main menu into the game grid. It checks that the arrow keys move the
 * cursor one tile across and four tiles between rows, then starts the stage under the cursor and
 * checks the text of its instructions dialog.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectGameTest {
    @Test
    public void theGridMovesByTilesAndRowsAndFireStartsTheStageUnderTheCursor() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.waitFor("the game grid", () -> Phone.inMenu(12), 2000);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.board().index);
        Phone.press(Phone.DOWN);
        assertEquals(5, Phone.board().index);
        Phone.press(Phone.LEFT);
        assertEquals(4, Phone.board().index);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.board().index);
        // From tile 0, two presses right and one down land on tile 6, the tile whose stage must be
        // the StageSevenScreen asserted below.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the instructions", () -> Phone.dialogMode() == 7, 10000);
        assertTrue(Phone.stage() instanceof StageSevenScreen);
        assertEquals(GameCanvas.texts[80], new String((char[]) Phone.field(GameCanvas.dialog, "upperText")));
    }
}
