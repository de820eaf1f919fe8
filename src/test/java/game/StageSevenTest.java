/*
 * Starts stage seven and checks that picking the answer column scores and leaves the ball under
 * that column. On the next set of pipes, a different column must count as wrong.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSevenTest {
    @Test
    public void theBallFollowsThePipesToThePickedColumn() throws Exception {
        Assets stage = Phone.startStage(6);
        int columns = (Integer) Phone.field(stage, "columnCount");
        Phone.pick(stage, stage.answerIndex, columns);
        assertEquals(1, stage.rightCount);
        int width = (Integer) Phone.field(stage, "columnWidth");
        // Columns are centred on a screen 240 wide: with 5 columns 40 apart the first is at (240 -
        // 160) >> 1 = 40, so answer 2 puts the ball at 120.
        assertEquals("the ball ends under the answer column", (240 - (columns - 1) * width >> 1) + stage.answerIndex * width,
                (int) (Integer) Phone.field(stage, "posX"));

        Phone.press(Phone.FIRE);
        Phone.waitFor("new pipes", () -> Assets.state == 2, 2000);
        Phone.pick(stage, stage.answerIndex + 1, (Integer) Phone.field(stage, "columnCount"));
        assertEquals(1, stage.wrongCount);
        Phone.finish();
    }
}
