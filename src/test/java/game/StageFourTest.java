/*
 * Starts stage four and checks how the keys move the cursor over a grid four cells wide. The
 * diagonal number keys, the arrows and the 2, 4, 6 and 8 keys are each tried, including wrapping
 * inside a row and staying in the top row. It then moves to the answer cell and presses 5 to
 * score.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageFourTest {
    @Test
    public void theKeysMoveOverTheGridAndTheOddPieceScores() throws Exception {
        Assets stage = Phone.startStage(3);
        // From cell 0, key 9 adds a row and a column, giving 5; key 7 then adds a row and
        // subtracts a column, giving 8.
        Phone.press(Canvas.KEY_NUM9);
        assertEquals("down-right", 5, stage.stepCount);
        Phone.press(Canvas.KEY_NUM7);
        assertEquals("down-left", 8, stage.stepCount);
        Phone.press(Canvas.KEY_NUM3);
        assertEquals("up-right", 5, stage.stepCount);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals("up-left", 0, stage.stepCount);
        Phone.press(Phone.LEFT);
        assertEquals("left wraps in the row", 3, stage.stepCount);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals("8 moves a row down", 7, stage.stepCount);
        Phone.press(Phone.UP);
        assertEquals(3, stage.stepCount);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals("6 wraps right in the row", 0, stage.stepCount);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals("2 stays in the top row", 3, stage.stepCount);

        // The cursor is at 3 in the top row, so answerIndex / 4 downward presses reach the
        // answer's row; for answer 9 it goes from 3 to 11.
        Phone.press(Phone.DOWN, stage.answerIndex / 4);
        // Right presses wrap in the row, so (answer - step + 4) % 4 presses reach the answer; from
        // 11, (9 - 11 + 4) % 4 = 2 presses pass 8 and stop on 9.
        Phone.press(Phone.RIGHT, (stage.answerIndex - stage.stepCount + 4) % 4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the checked pick", () -> Assets.state == 4, 2000);
        assertEquals(1, stage.rightCount);
        assertEquals(1, stage.level);
        Phone.finish();
    }
}
