/*
 * Pauses a running round of stage 1 with the right soft key and then with hideNotify. The test
 * leaves through command 31 and its confirmation, back to the main menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /**
     * Milliseconds left in the round: its duration minus the time since startTime.
     */
    private static long left() {
        return Assets.durationMs - (System.currentTimeMillis() - Assets.startTime);
    }

    @Test
    public void theRightSoftKeyAndTheHostPauseTheStageAndStopTheTimer() throws Exception {
        Assets stage = Phone.startStage(1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> GameCanvas.phase == 1 && Phone.scene() == 11, 2000);
        long before = left();
        Phone.sleep(2000);
        Phone.choose(30);
        Phone.waitFor("the running stage", () -> GameCanvas.phase == 0, 2000);
        Phone.sleep(300);
        // About 2.3 s pass between the two readings, so staying within 1000 ms shows that the
        // paused time was taken out of the elapsed time.
        assertTrue("the paused time does not count", Math.abs(left() - before) < 1000);

        Phone.canvas.hideNotify();
        assertEquals("the host hiding the MIDlet pauses it", 1, GameCanvas.phase);
        Phone.canvas.showNotify();
        Phone.choose(31);
        Phone.waitFor("the confirmation", () -> Phone.dialogMode() == 1, 2000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 10000);
    }
}
