/*
 * Starts stage one and lets the board show until fire moves it to the choice state. There it
 * checks that picking the answer box solves it and raises the level to 1. On the next board a
 * different box must count as wrong and drop the level back to 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageOneTest {
    @Test
    public void pickingTheHiddenCardRaisesTheLevelAndAWrongBoxLowersIt() throws Exception {
        Assets stage = Phone.startStage(0);
        assertEquals("the board is on show", 2, Assets.state);
        Phone.press(Phone.FIRE);
        // State 30 is the choice, reached only after fire ends the show of state 2.
        Phone.waitFor("the choice", () -> Assets.state == 30, 2000);
        Phone.pick(stage, stage.answerIndex, 4);
        assertTrue(stage.solved);
        assertEquals(1, stage.rightCount);
        assertEquals(1, stage.level);

        Phone.press(Phone.FIRE);
        Phone.waitFor("a new board", () -> Assets.state == 2, 2000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the choice", () -> Assets.state == 30, 2000);
        Phone.pick(stage, stage.answerIndex + 1, 4);
        assertEquals(1, stage.wrongCount);
        assertEquals(0, stage.level);
        Phone.finish();
    }
}
