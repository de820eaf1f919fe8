/*
 * Runs a memory round on a 3x3 board. A level-dependent number of cards is placed in random cells
 * and shown. Then one card's cell is blanked and the player must pick that card from four
 * candidates along the bottom. paint drives the round through the inherited state field: 0
 * countdown, 1 setup, 2 memorising, 30 choosing, 4 verdict, 5 game over. update only watches for
 * the left soft key in state 5. newRound fills cards, choices and answerIndex together, and
 * checkAnswer moves level so the next newRound reads another row of cardCounts. Keys are read
 * inside paint and cleared at its end, so each press acts in one frame only.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class StageOneScreen extends Assets {

    // Positions of cards;
    private int[] cards = new int[9];
    // values to select
    private int[] choices = new int[4];

    /**
     * Frames are indexed by card value, so the same frame number drawn on the board and in a
     * candidate box is what lets the player match the two.
     */
    private Sprite tileSprite;
    /**
     * Left edge of the 3x3 board, set in state 1.
     */
    private int boardX;
    /**
     * Left edge of the row of four candidate boxes, set in state 1.
     */
    private int choiceX;

    public StageOneScreen(GameCanvas c) {
        super(c);
    }

    /**
     * Each sprite load is followed by one tickLoading step, so loading progress advances once per
     * sprite; this must run before paint, which draws with tileSprite.
     */
    public void loadResources() {
        super.loadResources();
        boardSprite = new Sprite(ResourceLoader.getInstance().readResource("gameBG.ajo"),
                0, true);
        super.gameMain.tickLoading();

        tileSprite = new Sprite(ResourceLoader.getInstance().readResource("ingenius4.ajo"),
                0, true);
        super.gameMain.tickLoading();
    }

    /**
     * Every other transition happens in paint, so this always returns -1 and only ends the stage
     * from the game-over state.
     */
    public int update() {
        switch (state) {

            case 5: // game over
                if (keySoftLeft == true) {
                    finishStage();
                }
                break;
            default:
                break;
        }
        return -1;
    }

    public void paint(Graphics g) {
        switch (state) {

            case 0: // menu
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                drawDialogBox(g);
                // drawCountdown returns -1 once the opening countdown is over, which moves on to
                // setting up the first round.
                int result = drawCountdown(g);
                if (result == -1) {
                    state = 1;
                }
                break;

            case 1: // new level
                GameCanvas.drawGrid(g);
                GameCanvas.drawStatusBar(g);
                drawDialogBox(g);
                newRound();
                // Four boxes of width w with three 10-pixel gaps are centred on the 240-pixel
                // width: for w = 40 this gives (240 - 160 - 30) / 2 = 25.
                choiceX = (240 - (selectorSprite.getBoundsWidth(0) << 2) - 30) / 2;
                // Three cells with two 20-pixel gaps, centred the same way: for w = 40, (240 - 120
                // - 40) / 2 = 40.
                boardX = (240 - selectorSprite.getBoundsWidth(0) * 3 - 40) / 2;

                // The stage clock is set once per stage here, not per round, so all rounds share
                // the same time limit checked by isCountdownDone and isTimedOut.
                durationMs = 60999L;
                startTime = System.currentTimeMillis();

                state = 2;
                break;

            case 2: // memorising the board
                // The stage clock is checked before anything else in states 2, 30 and 4: a
                // timed-out stage moves to game over, otherwise drawFinished replaces the round's
                // drawing.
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
                drawDialogBox(g);
                drawTimer(g);

                // In this state drawChoices shows only empty boxes while drawBoard shows every
                // card, so the player sees the board but not the candidates.
                drawChoices(g);
                drawBoard(g);
                GameCanvas.drawSoftKeys(g, 4);
                // pausedTime is stamped at the end of newRound, so the board stays up for 3
                // seconds after each new round unless fire or 5 is pressed first.
                if (keyFire == true || keyNum5 == true || (System.currentTimeMillis() - pausedTime) > 3000) {
                    state = 30;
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
                drawDialogBox(g);
                drawTimer(g);
                drawChoices(g);
                // Outside state 30 drawBoard shows every card again, so the verdict screen reveals
                // the cell that was blanked.
                drawBoard(g);

                drawIcon(g, solved);
                // lastMoveTime was stamped when the pick was confirmed, so the verdict stays for 3
                // seconds unless a key is pressed; the cursor then returns to the first box and a
                // fresh round starts in the memorising state.
                if ((keyFire == true || keyNum5 == true || keySoftLeft == true) || (System.currentTimeMillis() - lastMoveTime > 3000)) {
                    solved = false;
                    stepCount = 0;
                    newRound();
                    state = 2;
                }
                break;

            case 5: // game over
                GameCanvas.drawGrid(g);
                drawResultDialog(g);
                GameCanvas.drawSoftKeys(g, 1);
                break;

            case 30: // choosing an answer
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
                drawDialogBox(g);
                drawTimer(g);
                // Here the candidate tiles are shown, and drawBoard blanks the cell holding
                // choices[answerIndex].
                drawChoices(g);
                drawCursor(g);

                drawBoard(g);

                GameCanvas.drawSoftKeys(g, 4);

                // Left and right move the cursor over the four boxes and wrap: left from 0 goes to
                // 3, right from 3 goes to 0.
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
                // The pick is judged once; state 4 then shows the verdict, timed from
                // lastMoveTime.
                if (keyFire == true || keyNum5 == true) {
                    checkAnswer(stepCount);
                    state = 4;
                    lastMoveTime = System.currentTimeMillis();
                }
                break;

        }
        // Clearing the key flags after every paint means a press is acted on only in the frame
        // that reads it.
        resetKeys();
    }

    /**
     * Uses the same x and y as drawChoices, so frame 4 lands on box stepCount; the row's boxes end
     * at y 295.
     */
    public void drawCursor(Graphics g) {
        //draw frame rectangular box
        selectorSprite.drawFrame(g, 4, System.currentTimeMillis(),
                choiceX + stepCount * (selectorSprite.getBoundsWidth(3) + 10),
                295 - selectorSprite.getBoundsHeight(3), 0, true);
    }

    /**
     * Cell i sits at column i % 3 and row i / 3, spaced by the box size plus 20 from boardX and y
     * 52; cell 5, for example, is column 2, row 1. While choosing, the cell holding the answer
     * card is drawn as an empty frame 3 box like the unused cells. Every other filled cell gets a
     * frame 0 box with its card tile centred in it.
     */
    private void drawBoard(Graphics g) {
        for (int i = 0; i < cards.length; i++) {
            if (state == 30 && cards[i] == choices[answerIndex]) {
                selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
                        boardX + (i % 3) * (selectorSprite.getBoundsWidth(3) + 20),
                        52 + (i / 3) * (selectorSprite.getBoundsHeight(3) + 20), 0, true);

            } else if (cards[i] == -1) {
                selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
                        boardX + (i % 3) * (selectorSprite.getBoundsWidth(3) + 20),
                        52 + (i / 3) * (selectorSprite.getBoundsHeight(3) + 20), 0, true);
            } else {
                selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
                        boardX + (i % 3) * (selectorSprite.getBoundsWidth(3) + 20),
                        52 + (i / 3) * (selectorSprite.getBoundsHeight(3) + 20), 0, true);

                //draw card
                tileSprite.drawFrame(g, cards[i], System.currentTimeMillis(),
                        boardX + (i % 3) * (selectorSprite.getBoundsWidth(3) + 20) + selectorSprite.getBoundsWidth(3) / 2,
                        52 + (i / 3) * (selectorSprite.getBoundsHeight(3) + 20) + selectorSprite.getBoundsHeight(3) / 2, 0, true);
            }
        }
    }

    /**
     * Drops this screen's sprites after the base class releases its own; loadResources must run
     * again before the next paint.
     */
    public void releaseResources() {
        super.releaseResources();
        tileSprite = null;
        boardSprite = null;
    }

    /**
     * Boxes are spaced by their width plus 10 from choiceX. While memorising, only empty frame 3
     * boxes are drawn. Otherwise each box gets frame 0 and its candidate tile, and on the verdict
     * screen the correct box is overlaid with frame 1 and a wrong pick with frame 2.
     */
    private void drawChoices(Graphics g) {
        for (int i = 0; i < choices.length; i++) {
            if (state == 2) {
                selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
                        choiceX + i * (selectorSprite.getBoundsWidth(3) + 10),
                        295 - selectorSprite.getBoundsHeight(3), 0, true);
            } else {
                //draw frame rectangular box
                selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
                        choiceX + i * (selectorSprite.getBoundsWidth(3) + 10),
                        295 - selectorSprite.getBoundsHeight(3), 0, true);
              
                if (state == 4) {
                    if (answerIndex == i) {
                        selectorSprite.drawFrame(g, 1, System.currentTimeMillis(),
                                choiceX + i * (selectorSprite.getBoundsWidth(3) + 10),
                                295 - selectorSprite.getBoundsHeight(3), 0, true);
                    } else {
                       
                        if (stepCount == i) {
                            selectorSprite.drawFrame(g, 2, System.currentTimeMillis(),
                                    choiceX + i * (selectorSprite.getBoundsWidth(3) + 10),
                                    295 - selectorSprite.getBoundsHeight(3), 0, true);

                        }
                    }
                }
                tileSprite.drawFrame(g, choices[i], System.currentTimeMillis(),
                        choiceX + i * (selectorSprite.getBoundsWidth(3) + 10) + selectorSprite.getBoundsWidth(3) / 2,
                        295 - selectorSprite.getBoundsHeight(3) + selectorSprite.getBoundsHeight(3) / 2, 0, true);

            }
        }
    }

    private void newRound() {

        int index;

        // Initialization
        for (int i = 0; i < cards.length; i++) {
            // -1 marks an empty cell and an unfilled candidate; the placement and filling loops
            // below test for it.
            cards[i] = -1;
        }
        for (int i = 0; i < choices.length; i++) {
            choices[i] = -1;
        }

        // Cards 0 to cardCounts[level] - 1 go into distinct random cells, redrawing any occupied
        // one; the count must be between 1 and 9, since more than 9 never finishes here and 0
        // leaves the answer search below without a card to find.
        for (int i = 0; i < LevelData.cardCounts[level]; i++) {
            index = Assets.randomInt(9);
            while (cards[index] != -1) {
                index = Assets.randomInt(9);
            }
            cards[index] = i;
        }
        //get a card
        do {
            // The answer is a card already on the board, put in a random box whose index is kept
            // in answerIndex.
            index = Assets.randomInt(9);
        } while ((cards[index] == -1));
        // answerIndex picks which of the four boxes holds the answer, and checkAnswer compares the
        // player's box with it.
        answerIndex = Assets.randomInt(4);

        choices[answerIndex] = cards[index];

        // fill up trail choices
        for (int i = 0; i < choices.length; i++) {
            // Don't overwrite answer
            int choice = Assets.randomInt(9);
            // The answer's slot is no longer -1, so it is skipped. Every other slot keeps drawing
            // values from randomInt(9) until one is not already among the choices, so the four
            // candidates are always distinct.
            while (choices[i] == -1) {
                choice = Assets.randomInt(9);
                boolean present = false;
                // Check for duplicate choices
                for (int j = 0; j < choices.length; j++) {
                    if (choice == choices[j]) {
                        present = true;
                        break;
                    }
                }
                if (present == false) {
                    choices[i] = choice;
                }
            }
        }
        // Starts the 3-second memorising display that state 2 measures.
        pausedTime = System.currentTimeMillis();
    }

    /**
     * choice is the box index under the cursor. A right pick raises level unless it is already the
     * last index of cardCounts, and a wrong one lowers it, floored at 0. Either way solved, the
     * matching counter and the sound are set for the verdict screen.
     */
    public void checkAnswer(int choice) {
        if (choice == answerIndex) {
            if (level + 1 < LevelData.cardCounts.length) {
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
