/*
 * Tests stage two's problem generator and number drawing directly on a StageTwoScreen made with a
 * null argument. The first test calls the private newProblem 100000 times at each level and
 * recomputes the equation from the screen's fields. It requires non-negative operands, exact
 * division, the stored answer and at most five digits for every value. The second test draws the
 * value 0 into a RecordingGraphics.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class StageTwoScreenTest {
    /**
     * Reads a private field of the screen: a plain int when index is negative, otherwise element
     * index of an int array.
     */
    private static int get(Object screen, String name, int index) throws Exception {
        Field field = StageTwoScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(screen);
        return index < 0 ? (Integer) value : ((int[]) value)[index];
    }

    /**
     * Codes 1 to 3 are +, - and *; any other code is division, which must leave no remainder.
     */
    private static int apply(int operator, int a, int b) {
        switch (operator) {
            case 1: return a + b;
            case 2: return a - b;
            case 3: return a * b;
            default:
                assertEquals("an exact division", 0, a % b);
                return a / b;
        }
    }

    @Test
    public void everyProblemShowsATrueEquationWithinFiveDigitsForTheAnswerBox() throws Exception {
        StageTwoScreen screen = new StageTwoScreen(null);
        Method newProblem = StageTwoScreen.class.getDeclaredMethod("newProblem");
        newProblem.setAccessible(true);
        for (int level = 0; level < LevelData.problemSpecs.length; level++) {
            for (int round = 0; round < 100000; round++) {
                screen.level = level;
                newProblem.invoke(screen);
                // The hidden first operator code is answerIndex + 1, so answer 0 stands for + and
                // 3 for division.
                int first = screen.answerIndex + 1;
                int a = get(screen, "values", 0), b = get(screen, "values", 1), c = get(screen, "values", 2);
                String shown = a + " " + first + " " + b + " " + get(screen, "operands", 1) + " " + c
                        + " layout " + get(screen, "layout", -1) + " = " + get(screen, "answer", -1);
                assertTrue(shown, a >= 0 && b >= 0 && c >= 0);
                int value;
                // Two-operand problems use only a and b; with three, layout 1 computes (a op b) op
                // c and any other layout a op (b op c), so for 2, 3, 4 with + then * that is 20 or
                // 14.
                if (get(screen, "operandCount", -1) < 3) {
                    value = apply(first, a, b);
                } else if (get(screen, "layout", -1) == 1) {
                    value = apply(get(screen, "operands", 1), apply(first, a, b), c);
                } else {
                    value = apply(first, a, apply(get(screen, "operands", 1), b, c));
                }
                assertEquals(shown, value, get(screen, "answer", -1));
                // The largest operand or absolute answer must fit in five digits, at most 99999.
                assertTrue(shown, Math.max(Math.max(a, b), Math.max(c, Math.abs(value))) <= 99999);
            }
        }
    }

    @Test
    public void anAnswerOfZeroDrawsTheDigitZero() throws Exception {
        StageTwoScreen screen = new StageTwoScreen(null);
        Field sprite = StageTwoScreen.class.getDeclaredField("signSprite");
        sprite.setAccessible(true);
        sprite.set(screen, new Sprite(ResourceLoader.getInstance().readResource("001.ajo"), 0, true));
        Method drawNumber = StageTwoScreen.class.getDeclaredMethod("drawNumber",
                javax.microedition.lcdui.Graphics.class, int.class, int.class, int.class);
        drawNumber.setAccessible(true);
        RecordingGraphics g = new RecordingGraphics();
        // The value 0 must make exactly one drawRGB call, so zero still draws a digit, and the
        // returned 36 is also that digit's x.
        assertEquals(36, drawNumber.invoke(screen, g, 0, 26, 106));
        assertEquals(1, g.drawn.size());
        assertEquals(36, g.drawn.get(0)[0]);
    }
}
