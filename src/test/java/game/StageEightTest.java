/*
 * Starts stage eight and finds by brute force a queue of moves that solves its puzzle. It enters
 * that queue with the keys and checks that submitting it scores and raises the level. On the next
 * puzzle it submits an empty queue, which must count as wrong.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class StageEightTest {
    /**
     * The shortest queue of moves that brings the dog to the goal, tried on copies of the puzzle. A
     * copy skips the constructor, which would reset the running stage's state.
     */
    private static byte[] solve(Assets stage) throws Exception {
        // allocateInstance makes a StageEightScreen without running any constructor, so the copy
        // holds only the fields the loop below sets.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
        // Lengths run from 1 to 6 and codes rise within each length, so the first solving queue
        // found is among the shortest of at most six moves; when none solves, null is returned.
        for (int length = 1; length <= 6; length++) {
            // Each move takes two bits, so a queue of a given length has 4 to the power length
            // codes; length 6 gives 4096.
            for (int code = 0; code < 1 << 2 * length; code++) {
                StageEightScreen copy = (StageEightScreen) allocate.invoke(unsafe, StageEightScreen.class);
                for (String name : new String[] {"gridWidth", "gridHeight", "curX", "curY", "startX", "startY",
                        "targets", "targetTotal", "trail", "moves"}) {
                    Field field = StageEightScreen.class.getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(stage);
                    // Byte arrays are cloned so that replaying the queue on the copy leaves the
                    // running stage's arrays untouched; other values are shared as they are.
                    field.set(copy, value instanceof byte[] ? ((byte[]) value).clone() : value);
                }
                byte[] moves = new byte[length];
                for (int i = 0; i < length; i++) {
                    // Move i is bits 2i and 2i+1 of code: for code 6 and length 2, the moves are 6
                    // & 3 = 2, then 6 >> 2 & 3 = 1.
                    moves[i] = (byte) (code >> 2 * i & 3);
                }
                Field queue = StageEightScreen.class.getDeclaredField("moves");
                queue.setAccessible(true);
                System.arraycopy(moves, 0, queue.get(copy), 0, length);
                Field count = StageEightScreen.class.getDeclaredField("moveCount");
                count.setAccessible(true);
                count.set(copy, length);
                // The same choice 4 that the test later picks to submit replays the queue on the
                // copy, and the solved flag tells whether the dog reached the goal.
                copy.checkAnswer(4);
                if (copy.solved) {
                    return moves;
                }
            }
        }
        return null;
    }

    @Test
    public void queuedMovesReplayAndReachingTheGoalScores() throws Exception {
        Assets stage = Phone.startStage(7);
        byte[] moves = solve(stage);
        assertNotNull("a puzzle the dog can solve", moves);
        for (byte move : moves) {
            // Each move is selected as an item out of five, which adds it to the stage's queue, as
            // the moveCount assert checks.
            Phone.select(stage, move, 5);
        }
        assertEquals(moves.length, (int) (Integer) Phone.field(stage, "moveCount"));
        Phone.pick(stage, 4, 5);
        assertEquals(1, stage.rightCount);
        assertEquals(1, stage.level);

        Phone.press(Phone.FIRE);
        Phone.waitFor("a new puzzle", () -> Assets.state == 2, 2000);
        Phone.pick(stage, 4, 5);
        assertEquals("no moves leave the dog where it is", 1, stage.wrongCount);
        Phone.finish();
    }
}
