/*
 * Starts stage six and reads the hidden entries of its 3-by-3 grid. It picks the cells holding 0,
 * 1 and so on up to the length of values, in that order, and expects a score. On the next grid it
 * first picks a cell not holding 0, which must count as a wrong pick.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSixTest {
    /**
     * Only down and right presses are used, relying on wrap in both; from cell 7 to cell 2 that is
     * (0 - 2 + 3) % 3 = 1 press down to cell 1 and (2 - 1 + 3) % 3 = 1 press right.
     */
    private static void moveTo(Assets stage, int cell) {
        Phone.press(Phone.DOWN, (cell / 3 - stage.stepCount / 3 + 3) % 3);
        Phone.press(Phone.RIGHT, (cell % 3 - stage.stepCount % 3 + 3) % 3);
        assertEquals(cell, stage.stepCount);
    }

    @Test
    public void pickingTheCellsInAscendingOrderScores() throws Exception {
        Assets stage = Phone.startStage(5);
        Phone.press(Phone.FIRE);
        int[] cells = (int[]) Phone.field(stage, "cells");
        int count = ((int[]) Phone.field(stage, "values")).length;
        for (int next = 0; next < count; next++) {
            for (int cell = 0; cell < 9; cell++) {
                if (cells[cell] == next) {
                    moveTo(stage, cell);
                    Phone.press(Phone.FIRE);
                }
            }
        }
        Phone.waitFor("the solved sequence", () -> Assets.state == 4, 2000);
        assertEquals(1, stage.rightCount);

        Phone.press(Phone.FIRE);
        Phone.waitFor("a new grid", () -> Assets.state == 2, 2000);
        Phone.press(Phone.FIRE);
        int[] next = (int[]) Phone.field(stage, "cells");
        for (int cell = 0; cell < 9; cell++) {
            // Any cell not holding 0 is out of order as the first pick, so the first such cell is
            // enough.
            if (next[cell] != 0) {
                moveTo(stage, cell);
                break;
            }
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("the wrong pick", () -> Assets.state == 4, 2000);
        assertEquals(1, stage.wrongCount);
        Phone.finish();
    }
}
