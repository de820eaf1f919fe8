/*
 * Runs an arithmetic stage: an equation with two values, or three when problemSpecs asks for it,
 * is drawn with its first operator hidden. The player picks which of four operator boxes makes it
 * true. paint drives the round through the inherited state field: 0 countdown, 1 setup, 2
 * choosing, 4 verdict, 5 game over. update only ends the stage with the left soft key in state 5.
 * newProblem fills operands, values, answer, layout and answerIndex together, using fillOperands,
 * isValidPair and applyOp. drawEquation and drawNumber read those fields every frame, and
 * checkAnswer moves level, which picks the problemSpecs row for the next problem.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class StageTwoScreen extends Assets {

    /**
     * Operator codes 1 add, 2 subtract, 3 multiply, 4 divide; index 0 sits between values[0] and
     * values[1], index 1 between values[1] and values[2].
     */
    private int[] operands = new int[2];
    /**
     * The numbers shown left to right in the equation.
     */
    private int[] values = new int[3];

    /**
     * Number of values in the equation, from problemSpecs[level][0]; below 3 only values[0] and
     * values[1] are drawn.
     */
    private int operandCount;
    /**
     * Right-hand side of the equation, drawn with a leading minus frame when negative.
     */
    private int answer = 0;
    /**
     * With three values, 1 brackets the first pair as (a op b) op c and 0 brackets the second as a
     * op (b op c).
     */
    private int layout = 0;
    private Sprite signSprite;
    /**
     * Scratch space for drawNumber, one slot per digit, least significant digit first.
     */
    private int[] digitBuffer = new int[5];

    public StageTwoScreen(GameCanvas c) {
        super(c);
    }

    public void loadResources() {
        super.loadResources();

        signSprite = new Sprite(ResourceLoader.getInstance().readResource("001.ajo"),
                0, true);
        // One loading progress step for the one sprite this screen loads.
        super.gameMain.tickLoading();
    }

    /**
     * Every other transition happens in paint, so this always returns -1.
     */
    public int update() {
        int nextScene = -1;
        switch (state) {

            case 5: // game over
                if (keySoftLeft == true) {
                    finishStage();
                }
                break;
            default:
                break;
        }
        return nextScene;
    }

    public void paint(Graphics g) {
        switch (state) {

            case 0: // menu
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                int result = drawCountdown(g);
                // drawCountdown returns -1 once the opening countdown is over.
                if (result == -1) {
                    state = 1;
                }
                break;

            case 1: // new level
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                newProblem();
                // Four boxes of width w with three 15-pixel gaps are centred on 240 pixels: for w
                // = 40, (240 - 160 - 45) / 2 = 17.
                startX = (240 - (selectorSprite.getBoundsWidth(0) << 2) - 45) / 2;
                
                // The stage clock is set once per stage, so every problem shares the same time
                // limit.
                durationMs = 60999L;
                startTime = System.currentTimeMillis();

                state = 2;
                break;

            case 2: // choosing an answer
                // A timed-out stage moves to game over; otherwise drawFinished replaces the
                // round's drawing.
                if (isCountdownDone() == true) {
                    if (isTimedOut() == true) {
                        state = 5;
                        GameCanvas.drawGrid(g);
                    } else {
                        drawFinished(g);
                    }
                    break;
                }
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                drawTimer(g);
                drawChoices(g);
                drawCursor(g);
                drawEquation(g);
                GameCanvas.drawSoftKeys(g, 4);
                // Left and right move the cursor over the four boxes, wrapping between 0 and 3.
                if (keyNum4 == true || keyLeft == true) {
                    stepCount--;
                    if (stepCount < 0) {
                        stepCount = 3;
                    }
                }
                if (keyNum6 == true || keyRight == true) {
                    stepCount++;
                    if (stepCount > 3) {
                        stepCount = 0;
                    }
                }
                // The pick is judged once and the verdict state shows it, timed from lastMoveTime.
                if (keyFire == true || keyNum5 == true) {
                    checkAnswer(stepCount);
                    state = 4;
                    lastMoveTime = System.currentTimeMillis();
                }
                break;
           case 4: // showing the checked answer
                if (isCountdownDone() == true) {
                    if (isTimedOut() == true) {
                        state = 5;
                        GameCanvas.drawGrid(g);
                    } else {
                        drawFinished(g);
                    }
                    break;
                }
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                drawChoices(g);
                drawCursor(g);
                drawEquation(g);
                drawTimer(g);
               
                drawIcon(g, solved);

                // The verdict stays for 3 seconds unless a key is pressed; then the cursor returns
                // to the first box and a new problem is built.
                if ((keyFire == true || keyNum5 == true || keySoftLeft == true) || (System.currentTimeMillis() - lastMoveTime > 3000)) {
                    solved = false;
                    stepCount = 0;
                    newProblem();
                    state = 2;
                }
                break;
            case 5: // game over
                GameCanvas.drawGrid(g);
                drawResultDialog(g);
                GameCanvas.drawSoftKeys(g, 1);
                break;

        }
        // Key flags are cleared after every paint, so a press is acted on only in the frame that
        // reads it.
        resetKeys();
    }

    /**
     * After frame 5 at 120, 106, the equation is laid out along y 106 with a running x: each
     * drawNumber returns the x of its last digit, and the gaps added between calls place the
     * signs.
     */
    private void drawEquation(Graphics g) {
        signSprite.drawFrame(g, 5, System.currentTimeMillis(),
                120, 106, 0, true);

        int signFrame;

        // Frame 4 takes the place of the first operator while choosing; the real sign, taken from
        // answerIndex, appears only when the answer is shown.
        if (state == 4) {
            switch (answerIndex + 1) {
                case 1: // addition
                    signFrame = 18;
                    break;
                case 2: // subtraction
                    signFrame = 16;
                    break;
                case 3: // multiplication
                    signFrame = 20;
                    break;
                case 4: // division
                    signFrame = 19;
                    break;
                default:
                    signFrame = 4;
                    break;
            }
        } else {
            signFrame = 4;
        }
        int x, y;


        y = 106;
        // Tracing 12 + 5 = 17: the digits 1 and 2 land at 70 and 80, the sign at 100, 5 at 120,
        // equals at 130 and 17 at 150 and 160.
        if (operandCount < 3) {
            x = 60;
            //draw value 1
            x = drawNumber(g, values[0], x + 0, y);

            x += 20;
            signSprite.drawFrame(g, signFrame, System.currentTimeMillis(), x, y, 0, true);
            x += 10;

            x = drawNumber(g, values[1], x, y);

            //draw equal
            x += 10;
            signSprite.drawFrame(g, 17, System.currentTimeMillis(), x, y, 0, true);

            x += 10;
            //draw result
            if (answer < 0) {
                signSprite.drawFrame(g, 16, System.currentTimeMillis(), x, y, 0, true);
            }
            drawNumber(g, Math.abs(answer), x, y);

        } else {
            int secondSignFrame;
            // The second operator is never hidden; a code outside 1 to 4 falls back to frame 17.
            switch (operands[1]) {
                case 1: // addition
                    secondSignFrame = 18;
                    break;
                case 2: // subtraction
                    secondSignFrame = 16;
                    break;
                case 3: // multiplication
                    secondSignFrame = 20;
                    break;
                case 4: // division
                    secondSignFrame = 19;
                    break;
                default:
                    secondSignFrame = 17;
                    break;
            }
            // Drawn as ( a op b ) op2 c = answer, frame 21 opening the bracket and frame 22
            // closing it.
            if (layout == 1) {
                x = 26;
                // bracket
                signSprite.drawFrame(g, 21, System.currentTimeMillis(), x, y, 0, true);
                x = drawNumber(g, values[0], x, y);

                x += 20;
                signSprite.drawFrame(g, signFrame, System.currentTimeMillis(), x, y, 0, true);
                x += 10;

                x = drawNumber(g, values[1], x, y);

                x += 10;
                signSprite.drawFrame(g, 22, System.currentTimeMillis(), x, y, 0, true);

                x += 10;
                // No gap is added after this sign because drawNumber already starts its first
                // digit 10 pixels right of x.
                signSprite.drawFrame(g, secondSignFrame, System.currentTimeMillis(), x, y, 0, true);
                x = drawNumber(g, values[2], x, y);
                //draw equal
                x += 10;
                signSprite.drawFrame(g, 17, System.currentTimeMillis(), x, y, 0, true);

                x += 10;
                //draw result
                if (answer < 0) {
                    signSprite.drawFrame(g, 16, System.currentTimeMillis(), x, y, 0, true);
                }
                drawNumber(g, Math.abs(answer), x, y);
            } else {
                // draw value 1
                x = 26;

                // Drawn as a op ( b op2 c ) = answer; the bracket opens 20 pixels after the first
                // sign and closes after values[2].
                x = drawNumber(g, values[0], x, y);

                x += 20;
                signSprite.drawFrame(g, signFrame, System.currentTimeMillis(), x, y, 0, true);
                x += 20;

                //bracket
                signSprite.drawFrame(g, 21, System.currentTimeMillis(), x, y, 0, true);
                x = drawNumber(g, values[1], x, y);

                x += 10;
                signSprite.drawFrame(g, secondSignFrame, System.currentTimeMillis(), x, y, 0, true);
                x = drawNumber(g, values[2], x, y);
                x += 10;
                signSprite.drawFrame(g, 22, System.currentTimeMillis(), x, y, 0, true);
                //draw equal

                x += 10;
                signSprite.drawFrame(g, 17, System.currentTimeMillis(), x, y, 0, true);

                x += 10;
                //draw result
                if (answer < 0) {
                    signSprite.drawFrame(g, 16, System.currentTimeMillis(), x, y, 0, true);
                }
                drawNumber(g, Math.abs(answer), x, y);
            }

        }
    }

    /**
     * Uses the same x as drawChoices, so frame 4 lands on box stepCount at y 192.
     */
    public void drawCursor(Graphics g) {
        //draw frame rectangular box
        selectorSprite.drawFrame(g, 4, System.currentTimeMillis(),
                startX + stepCount * (selectorSprite.getBoundsWidth(0) + 15),
                192, 0, true);
    }

    /**
     * Draws the digits starting 10 pixels right of x, 10 pixels apart, and returns the x of the
     * last digit. For example, 47 at x = 60 draws 4 at 70 and 7 at 80 and returns 80. Zero draws
     * the single digit 0. Numbers must have at most five digits; callers pass absolute values.
     */
    private int drawNumber(Graphics g, int number, int x, int y) {

        // Unused slots stay -1 and are skipped when drawing, so digits from an earlier longer
        // number do not show.
        for (int i = 0; i < digitBuffer.length; i++) {
            digitBuffer[i] = -1;
        }
        int j = 0;
        int value = number;
        // The do-while stores one 0 for zero; a number of six or more digits runs past the five
        // slots and throws ArrayIndexOutOfBoundsException, and a negative one yields negative
        // remainders that fall to the default frame.
        do {
            digitBuffer[j++] = value % 10;
            value /= 10;
        } while (value != 0);

        j = 0;
        // Reading from the last slot down draws the most significant digit first; j counts the
        // digits drawn so far.
        for (int i = digitBuffer.length - 1; i >= 0; i--) {
            if (digitBuffer[i] != -1) {
                j++;
                int spriteId = 0;
                // Digits 1 to 9 map to frames 6 to 14 and 0 maps to frame 15.
                switch (digitBuffer[i]) {
                    case 0:
                        spriteId = 15;
                        break;
                    case 1:
                        spriteId = 6;
                        break;
                    case 2:
                        spriteId = 7;
                        break;
                    case 3:
                        spriteId = 8;
                        break;
                    case 4:
                        spriteId = 9;
                        break;
                    case 5:
                        spriteId = 10;
                        break;
                    case 6:
                        spriteId = 11;
                        break;
                    case 7:
                        spriteId = 12;
                        break;
                    case 8:
                        spriteId = 13;
                        break;
                    case 9:
                        spriteId = 14;
                        break;
                    default:
                        spriteId = 15;
                        break;
                }
                signSprite.drawFrame(g, spriteId, System.currentTimeMillis(), x + (j * 10), y, 0, true);
            }
        }
        return (x + (j * 10));

    }

    /**
     * Drops the problem arrays and sign sprite after the base class releases its own.
     */
    public void releaseResources() {
        super.releaseResources();
        operands = null;
        values = null;
        signSprite = null;
    }

    /**
     * Box i shows operator icon frame i, so box i stands for operator code i + 1, matching
     * answerIndex = operands[0] - 1. On the verdict screen the correct box gets frame 1 and a
     * wrong pick frame 2.
     */
    private void drawChoices(Graphics g) {
        for (int i = 0; i < 4; i++) {
            //draw frame rectangular box
            selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
                    startX + i * (selectorSprite.getBoundsWidth(0) + 15),
                    192, 0, true);
            if (state == 4) {
                if (answerIndex == i) {
                    selectorSprite.drawFrame(g, 1, System.currentTimeMillis(),
                            startX + i * (selectorSprite.getBoundsWidth(0) + 15),
                            192, 0, true);
                } else {
                    if (stepCount == i) {
                        selectorSprite.drawFrame(g, 2, System.currentTimeMillis(),
                                startX + i * (selectorSprite.getBoundsWidth(0) + 15),
                                192, 0, true);
                    }
                }
            }
            signSprite.drawFrame(g, 0 + i, System.currentTimeMillis(),
                    startX + i * (selectorSprite.getBoundsWidth(0) + 15) + selectorSprite.getBoundsWidth(0) / 2,
                    192 + selectorSprite.getBoundsHeight(0) / 2, 0, true);

        }
    }

    /**
     * Left edge of the four operator boxes, set in state 1.
     */
    private int startX;

    /**
     * Builds a problem whose drawn values are at least 2 and whose first pair divides exactly.
     * Sets answerIndex to the box index of the first operator.
     */
    private void newProblem() {
        int temp;

        // Arrays reinitialisation
        for (int i = 0; i < operands.length; i++) {
            operands[i] = 0;
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }

        // Also resets layout to the first-pair bracket; the loop below may switch it.
        operandCount = LevelData.problemSpecs[level][0];
        layout = 1;

        for (int i = 0; i < operandCount - 1; i++) {
            // randomInt(n) is used as an index below n, so operator codes range from 1 to
            // problemSpecs[level][2].
            int nextOperand = Assets.randomInt(LevelData.problemSpecs[level][2]) + 1;

            operands[i] = nextOperand;
            // A division as the second operator moves the bracket onto the second pair, which is
            // then worked out first.
            if (i == 1 && operands[i] == 4) {
                layout = 0;
            }
        }

        // value1, value2 and operand1 name the slots of the pair worked out first; operand2 and
        // result name the operator and value combined with that pair's result. The defaults
        // describe (values[0] op0 values[1]) op1 values[2].
        int current, value1, value2, result, operand1, operand2;
        current = operands[0] - 1;
        answerIndex = current;
        value1 = 0;
        value2 = 1;
        result = 2;
        operand1 = 0;
        operand2 = 1;
        int tempRandom = 0;

        // if evenFirst is enabled for the level, randomly reverse operands and values,
        // so that the second operation is computed first

        tempRandom = Assets.randomInt(101);

        // On an even draw, or with the bracket on the second pair, the pair values[1] op[1]
        // values[2] is worked out first and then combined with values[0] through the first
        // operator, giving a op (b op c). values[0] is then the last value drawn.
        if (layout == 0 || (LevelData.evenFirst[level] && ((tempRandom % 2) == 0))) {
            layout = 0;
            value1 = 1;
            value2 = 2;
            result = 0;
            operand1 = 1;
            operand2 = 0;
        }
        // fillOperands is repeated until isValidPair accepts the pair by returning 0.
        do {
            fillOperands(value1, value2, operands[operand1]);
        } while (isValidPair(operands[operand1], values[value1], values[value2]) != 0);
        // For a two-value problem this is the final answer.
        answer = applyOp(operands[operand1], values[value1], values[value2]);
        if (operandCount >= 3) {
            int firstOperation = applyOp(operands[operand1], values[value1], values[value2]);
            if (layout == 1) {
                // The third value ranges from 1 to problemSpecs[level][1] + 1 and is redrawn until
                // isValidPair accepts it. In this layout operands[1] is never division, since a
                // division there forces layout 0. A zero firstOperation forces the second operator
                // to addition.
                values[result] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1;
                while (isValidPair(operands[operand2], firstOperation, values[result]) != 0) {
                    if (firstOperation == 0) {
                        operands[operand2] = 1;
                    }
                    if (firstOperation != 0) {
                        values[result] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1;
                    } else {
                        values[result] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1;
                    }
                }
                answer = applyOp(operands[operand2], firstOperation, values[result]);
            } else {
                // values[0] is drawn, then redrawn as a multiple of |firstOperation| while
                // rejected, so a division becomes exact: firstOperation 6 and a draw of 3 give
                // values[0] = 18 and 18 / 6 = 3.
                values[result] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1;
                while (isValidPair(operands[operand2], values[result], firstOperation) != 0) {
                    if (firstOperation == 0) {
                        operands[operand2] = 1;
                    }
                    // pick a multiple of firstOperation
                    if (firstOperation != 0) {
                        values[result] = (Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1) * Math.abs(firstOperation);
                    } else {
                        values[result] = (Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 1) * firstOperation;
                    }
                }
                answer = applyOp(operands[operand2], values[result], firstOperation);
            }
        }
        // A negative two-value subtraction is turned around by swapping its values: 3 - 7 = -4
        // becomes 7 - 3 = 4. Three-value problems keep a negative answer.
        if (answer < 0 && operands[0] == 2 && operandCount < 3) {
            temp = values[0];
            values[0] = values[1];
            values[1] = temp;
            answer = applyOp(operands[0], values[0], values[1]);
        }

    }

    /**
     * The parameters are slot indices into values and an operator code. For division the divisor
     * and the factor both range from 2 to problemSpecs[level][1] + 2, and the dividend is their
     * product, so the quotient is exactly the factor: divisor 3 and factor 4 give 12 / 3 = 4. The
     * factor is redrawn while it equals the value already in the dividend slot. Other operators
     * get two distinct values in the same range.
     */
    private void fillOperands(int value1, int value2, int operand1) {
        if (operand1 == 4) {
            values[value2] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 2;
            int factor;
            do {
                factor = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 2;
            } while (factor == values[value1]);
            values[value1] = values[value2] * factor;
        } else {
            values[value1] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 2;
            do {
                values[value2] = Assets.randomInt(LevelData.problemSpecs[level][1] + 1) + 2;
            } while (values[value1] == values[value2]);
        }
    }

    /**
     * Returns 0 to accept. For division the result is the remainder, so any pair that does not
     * divide exactly is rejected, and a zero num2 throws ArithmeticException. Other operators
     * reject equal values and pairs where integer division of one by the other gives the divisor:
     * 9 and 3 (9 / 3 = 3), and also 10 and 3 (10 / 3 = 3).
     */
    private static int isValidPair(int operand, int num1, int num2) {
        int error = 0;
        if (operand == 4) {
            error = num1 % num2;
        } else {
            if (num1 == num2) {
                error = 1;
            } else {
                if ((num1 / num2 == num2) || (num2 / num1 == num1)) {
                    error = 1;
                } else {
                    error = 0;
                }
            }
        }
        return error;
    }

    /**
     * Codes outside 1 to 4 give 0; division truncates toward zero as Java int division does.
     */
    private static int applyOp(int operand, int num1, int num2) {
        int result = 0;
        switch (operand) {
            case 1: // addition
                result = num1 + num2;
                break;
            case 2: // subtraction
                result = num1 - num2;
                break;
            case 3: // multiplication
                result = num1 * num2;
                break;
            case 4: // division
                result = num1 / num2;
                break;
        }

        return result;
    }

    /**
     * A correct pick raises level by one, capped at the last row of problemSpecs; a wrong one
     * lowers it, floored at 0. rightCount counts correct picks and wrongCount wrong ones.
     */
    public void checkAnswer(int choice) {
        // choice is the box under the cursor, and answerIndex is operands[0] - 1, so the pick is
        // right when box choice shows the hidden first operator.
        if (choice == answerIndex) {
            if (level + 1 < LevelData.problemSpecs.length) {
                level++;
            }
            solved = true;
            rightCount++;
            GameCanvas.playMusic(GameCanvas.bingoSound);
        } else {
            if (level > 0) {
                level--;
            }
            solved = false;
            wrongCount++;
            GameCanvas.playMusic(GameCanvas.wrongSound);
        }
       
    }

}
