/*
 * Starts stage two and checks its time limit of 60999 ms. Picking the hidden operator must solve
 * the problem and raise the level to 1. On the next problem the operator after it must count as
 * wrong and drop the level to 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTwoTest {
    @Test
    public void pickingTheHiddenOperatorRaisesTheLevelAndAWrongOneLowersIt() throws Exception {
        Assets stage = Phone.startStage(1);
        assertEquals(60999L, Assets.durationMs);
        Phone.pick(stage, stage.answerIndex, 4);
        assertTrue(stage.solved);
        assertEquals(1, stage.rightCount);
        assertEquals(1, stage.level);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the next problem", () -> Assets.state == 2, 2000);
        Phone.pick(stage, stage.answerIndex + 1, 4);
        assertEquals(1, stage.wrongCount);
        assertEquals(0, stage.level);
        Phone.finish();
    }
}
