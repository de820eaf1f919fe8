/*
 * Plays two picks in stage 4, the missing-amount sum, and checks that the right box scores and
 * another box counts as a miss.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class CakeGameScreenTest {
    @Test
    public void pickingTheMissingAmountScoresAndAWrongOneMisses() throws Exception {
        Assets stage = Phone.startStage(4);
        Vector numbers = (Vector) Phone.field(stage, "numbers");
        int shown = 0;
        for (int i = 0; i < numbers.size(); i++) {
            shown += (Integer) numbers.elementAt(i);
        }
        Vector choices = (Vector) Phone.field(stage, "choices");
        assertEquals("the right box holds the target minus the numbers",
                (int) (Integer) Phone.field(stage, "targetSum") - shown, choices.elementAt(stage.answerIndex));
        Phone.pick(stage, stage.answerIndex, 4);
        assertEquals(1, stage.rightCount);

        // Fire leaves the checked pick, and state 2 is the next sum ready to play.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the next sum", () -> Assets.state == 2, 2000);
        // Two places past the answer on a cursor of four always lands on a different box, so this
        // pick is wrong.
        Phone.pick(stage, stage.answerIndex + 2, 4);
        assertEquals(1, stage.wrongCount);
        Phone.finish();
    }
}
