/*
 * Starts stage three and checks that the answer colour has the largest token count, ties allowed.
 * Picking it must score and raise the level to 1. On the next board a colour three places on must
 * count as wrong and drop the level to 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageThreeTest {
    @Test
    public void pickingTheColourWithMostTokensRaisesTheLevel() throws Exception {
        Assets stage = Phone.startStage(2);
        int[] counts = (int[]) Phone.field(stage, "tokenCounts");
        for (int count : counts) {
            assertTrue(count <= counts[stage.answerIndex]);
        }
        Phone.pick(stage, stage.answerIndex, 4);
        assertEquals(1, stage.rightCount);
        assertEquals(1, stage.level);

        Phone.press(Phone.FIRE);
        Phone.waitFor("a new board", () -> Assets.state == 2, 2000);
        Phone.pick(stage, stage.answerIndex + 3, 4);
        assertEquals(1, stage.wrongCount);
        assertEquals(0, stage.level);
        Phone.finish();
    }
}
