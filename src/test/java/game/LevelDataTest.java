/*
 * Deals 200 boards through the private dealing methods of stages one, three and four, cycling the
 * level so that each LevelData row is dealt many times. Every board must have exactly one right
 * answer.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class LevelDataTest {
    /**
     * Invokes the stage's private no-argument method of this name.
     */
    private static void deal(Assets stage, String method) throws Exception {
        Method deal = stage.getClass().getDeclaredMethod(method);
        deal.setAccessible(true);
        deal.invoke(stage);
    }

    @Test(timeout = 20000)
    public void everyLevelDealsABoardWithOneRightAnswer() throws Exception {
        StageOneScreen one = new StageOneScreen(null);
        StageThreeScreen three = new StageThreeScreen(null);
        StageFourScreen four = new StageFourScreen(null);
        // Before any deal, stage three gets a token sprite from token.ajo and origin and limit
        // fields of 20,40 and 220,240.
        Field tokens = StageThreeScreen.class.getDeclaredField("tokenSprite");
        tokens.setAccessible(true);
        tokens.set(three, new Sprite(ResourceLoader.getInstance().readResource("token.ajo"), 0, true));
        for (String[] limit : new String[][] {{"originX", "20"}, {"originY", "40"}, {"limitX", "220"}, {"limitY", "240"}}) {
            Field field = StageThreeScreen.class.getDeclaredField(limit[0]);
            field.setAccessible(true);
            field.setInt(three, Integer.parseInt(limit[1]));
        }
        for (int round = 0; round < 200; round++) {
            // With seven cardCounts rows, levels 0..4 are dealt 29 times and levels 5 and 6 28
            // times. The eight-row tables below give each level 25 deals.
            one.level = round % LevelData.cardCounts.length;
            deal(one, "newRound");
            int[] cards = (int[]) Phone.field(one, "cards");
            int[] choices = (int[]) Phone.field(one, "choices");
            int placed = 0;
            boolean onBoard = false;
            for (int card : cards) {
                // A negative card is an empty place, and the non-negative ones must number exactly
                // cardCounts[level].
                placed += card >= 0 ? 1 : 0;
                onBoard |= card >= 0 && card == choices[one.answerIndex];
            }
            assertEquals(LevelData.cardCounts[one.level], placed);
            assertTrue("the hidden card is on the board", onBoard);

            three.level = round % LevelData.levelCounts.length;
            deal(three, "placeTokens");
            int[] counts = (int[]) Phone.field(three, "tokenCounts");
            // All four colours are checked even on levels with fewer counts, so the answer colour
            // must exceed every other entry.
            for (int colour = 0; colour < 4; colour++) {
                assertTrue("one colour has the most tokens", colour == three.answerIndex || counts[colour] < counts[three.answerIndex]);
            }

            four.level = round % LevelData.levelCounts.length;
            deal(four, "shuffleBoard");
            int[][] tiles = (int[][]) Phone.field(four, "tiles");
            // The answer is read as row answerIndex / 4, column answerIndex % 4, and a tile's
            // group is its value / 16. For example, answerIndex 6 is row 1, column 2, and a tile
            // 35 there is in group 2.
            int group = tiles[four.answerIndex / 4][four.answerIndex % 4] / 16;
            int members = 0;
            for (int[] row : tiles) {
                for (int tile : row) {
                    members += tile >= 0 && tile / 16 == group ? 1 : 0;
                }
            }
            assertEquals("the answer is the piece alone in its group", 1, members);
        }
    }
}
