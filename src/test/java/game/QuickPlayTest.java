/*
 * Runs quick play (command 1) through its four stages with one right pick in the second. The
 * chart's counts and the saved results must match.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

import z.playw.ingenius.Mid;

public class QuickPlayTest {
    /**
     * Indexed by stage type, as GameCanvas.cardTypes holds it.
     */
    private static final Class<?>[] STAGES = {StageOneScreen.class, StageTwoScreen.class, StageThreeScreen.class,
        StageFourScreen.class, CakeGameScreen.class, StageSixScreen.class, StageSevenScreen.class,
        StageEightScreen.class};

    @Test
    public void fourDrawnStagesRunInTurnTheirResultsAreSavedAndCharted() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(1);
        // Each of the four places draws one of two types. For example, the second is type 1 or 4,
        // StageTwoScreen or CakeGameScreen.
        int[][] table = {{0, 5}, {1, 4}, {2, 3}, {6, 7}};
        for (int i = 0; i < 4; i++) {
            int type = GameCanvas.cardTypes[i];
            assertEquals(true, type == table[i][0] || type == table[i][1]);
            Phone.waitFor("the instructions", () -> Phone.dialogMode() == 7, 10000);
            assertEquals(STAGES[type], Phone.stage().getClass());
            Phone.press(Phone.FIRE);
            Phone.waitFor("a running round", () -> GameCanvas.dialog == null && (Assets.state == 2 || Assets.state == 30), 10000);
            Assets stage = Phone.stage();
            if (i == 1) {
                Phone.pick(stage, stage.answerIndex, 4);
                // Fire leaves the checked pick so that the round goes on until endRound.
                Phone.press(Phone.FIRE);
            }
            Phone.endRound();
        }
        Phone.waitFor("the result chart", () -> GameCanvas.phase == 2, 10000);
        // Only the second stage had a right pick, so its count is 1.
        assertEquals(1, GameCanvas.cardStats[1][0]);

        DataInputStream saved = Mid.openRecord("ingsg");
        // The record starts with one byte, skipped here, then holds each stage's type byte and its
        // two counts as ints.
        saved.readByte();
        for (int i = 0; i < 4; i++) {
            assertEquals(GameCanvas.cardTypes[i], saved.readByte());
            assertEquals(GameCanvas.cardStats[i][0], saved.readInt());
            assertEquals(GameCanvas.cardStats[i][1], saved.readInt());
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> Phone.inMenu(0), 10000);
    }
}
