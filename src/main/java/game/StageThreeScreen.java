/*
 * A timed counting round with four token colours, driven by paint through Assets.state like the
 * other stages. State 1 derives the board origin and bounds from the board and token sprite sizes
 * and places the slot row, then placeTokens deals counts from LevelData.levelCounts[level] to
 * random colours, records the colour with the most tokens in answerIndex, and scatters the tokens.
 * Left and right move stepCount over the four slots; fire calls checkAnswer, and state 4 shows the
 * verdict before a new deal.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Counting screen: tokens of four colours are scattered over the board; picking the colour with the
 * most tokens raises the level, a wrong pick lowers it by one.
 */
public final class StageThreeScreen extends Assets {

  /**
   * The x of the first slot; the slots are spaced one selector width plus 15 pixels apart.
   */
  private int slotStartX;
  /**
   * The number of tokens dealt to each colour; during dealing, 0 means the colour is still free.
   */
  private int[] tokenCounts = new int[4];
  private int maxSlot = 0;
  private Sprite tokenSprite;
  /**
   * Per colour, up to 10 token positions as [x, y]. A level count above 10 would index past the
   * end.
   */
  private int[][][] tokenPositions = new int[4][10][2];
  private int originX;
  private int originY;
  private int limitX;
  private int limitY;

  /** Creates StageThreeScreen. */
  public StageThreeScreen(GameCanvas canvas) {
    super(canvas);
  }

  /** Loads StageThreeScreen resources. */
  public final void loadResources() {
    super.loadResources();
    boardSprite =
        new Sprite(ResourceLoader.getInstance().readResource("gameBG.ajo"), 0, true);
    super.gameMain.tickLoading();
    tokenSprite =
        new Sprite(ResourceLoader.getInstance().readResource("token.ajo"), 0, true);
    super.gameMain.tickLoading();
  }

  /** Leaves the result screen on a key press; always returns -1. */
  public final int update() {
    switch (Assets.state) {
      case 5:
        if (Assets.keySoftLeft) {
          finishStage();
        }
        break;
    }
    return -1;
  }

  /** Draws StageThreeScreen state. */
  public final void paint(Graphics g) {
    switch (Assets.state) {
      case 0:
        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        drawDialogBox(g);
        if (drawCountdown(g) == -1) {
          Assets.state = 1;
        }
        break;
      case 1:
        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        drawDialogBox(g);
        Assets.durationMs = 60999;
        Assets.startTime = System.currentTimeMillis();
        // Centres the board at (120, 137) and insets the token area by half a token. For a
        // 200-pixel board and a 20-pixel token: originX = 120 - 100 + 10 = 30 and limitX = 30 +
        // 200 - 20 = 210.
        originX = ((120) - (boardSprite.getBoundsWidth(0) / 2))
                + (tokenSprite.getBoundsWidth(0) / 2);
        originY = ((137) - (boardSprite.getBoundsHeight(0) / 2))
                + (tokenSprite.getBoundsHeight(0) / 2);
        limitX = originX
            + boardSprite.getBoundsWidth(0)
            - tokenSprite.getBoundsWidth(0);
        limitY = originY
            + boardSprite.getBoundsHeight(0)
            - tokenSprite.getBoundsHeight(0);
        placeTokens();
        // The 45 is three 15-pixel gaps between four slots. For a 40-pixel selector: (240 - 205) /
        // 2 = 17.
        slotStartX = ((240 - ((selectorSprite.getBoundsWidth(0) * 4)
                + 45))
                / 2);
        Assets.state = 2;
        break;
      case 2:
        if (isCountdownDone()) {
          if (isTimedOut()) {
            Assets.state = 5;
            GameCanvas.drawGrid(g);
            break;
          }
          drawFinished(g);
          break;
        }

        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        drawDialogBox(g);
        drawTimer(g);
        drawSlots(g);
        drawTokens(g);
        drawCursor(g);
        GameCanvas.drawSoftKeys(g, 4);

        // The cursor moves over the four slots and wraps: left from 0 goes to 3, right from 3 goes
        // to 0.
        if (Assets.keyNum4 || Assets.keyLeft) {
          if (--stepCount < 0) {
            stepCount = 3;
          }
        }
        if (Assets.keyNum6 || Assets.keyRight) {
          if (++stepCount > 3) {
            stepCount = 0;
          }
        }
        if (Assets.keyFire || Assets.keyNum5) {
          checkAnswer(stepCount);
          Assets.state = 4;
          lastMoveTime = System.currentTimeMillis();
        }
        break;
      case 4:
        if (isCountdownDone()) {
          if (isTimedOut()) {
            Assets.state = 5;
            GameCanvas.drawGrid(g);
            break;
          }
          drawFinished(g);
          break;
        }

        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        drawDialogBox(g);
        drawTimer(g);
        drawSlots(g);
        drawTokens(g);
        drawCursor(g);
        drawTimer(g);
        drawIcon(g, solved);

        if (Assets.keyFire || Assets.keyNum5 || Assets.keySoftLeft
            || ((System.currentTimeMillis() - lastMoveTime) > 3000L)) {
          solved = false;
          stepCount = 0;
          placeTokens();
          Assets.state = 2;
        }
        break;
      case 5:
        GameCanvas.drawGrid(g);
        drawResultDialog(g);
        GameCanvas.drawSoftKeys(g, 1);
        break;
    }
    Assets.resetKeys();
  }

  /** Draws the marker under the selected slot. */
  public final void drawCursor(Graphics g) {
    // Gives the same y as rowTop in drawSlots (320 - 23 = 297), so the marker sits on the slot
    // row.
    int listTop =
        297
            - tokenSprite.getBoundsHeight(0)
            - (selectorSprite.getBoundsHeight(0) / 2) + 6;
    selectorSprite.drawFrame(
        g, 4, System.currentTimeMillis(),
        slotStartX + (stepCount * (selectorSprite.getBoundsWidth(0) + 15)),
        listTop,
        0, true);
  }

  private void drawTokens(Graphics g) {
    for (int color = 0; color < 4; color++) {
      // Each token is drawn with its colour index as the frame, and only the dealt count of each
      // colour is drawn.
      for (int j = 0; j < tokenCounts[color]; j++) {
        tokenSprite.drawFrame(g, color, System.currentTimeMillis(), tokenPositions[color][j][0],
            tokenPositions[color][j][1], 0, true);
      }
    }
  }

  /** Releases StageThreeScreen resources. */
  public final void releaseResources() {
    super.releaseResources();
    boardSprite = null;
    tokenSprite = null;
  }

  private void drawSlots(Graphics g) {
    int rowTop =
        320
            - tokenSprite.getBoundsHeight(0)
            - 23
            - (selectorSprite.getBoundsHeight(0) / 2) + 6;

    // Draw each slot with its token colour; after a pick, mark the answer and the chosen slot.
    for (int i = 0; i < 4; i++) {
      selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
          slotStartX + (i * (selectorSprite.getBoundsWidth(0) + 15)), rowTop, 0, true);
      // After a pick, frame 1 marks the answer slot and frame 2 the chosen slot; a right pick
      // shows only frame 1.
      if (Assets.state == 4) {
        if (answerIndex == i) {
          selectorSprite.drawFrame(g, 1, System.currentTimeMillis(),
              slotStartX + (i * (selectorSprite.getBoundsWidth(0) + 15)), rowTop, 0, true);
        } else if (stepCount == i) {
          selectorSprite.drawFrame(g, 2, System.currentTimeMillis(),
              slotStartX + (i * (selectorSprite.getBoundsWidth(0) + 15)), rowTop, 0, true);
        }
      }
      // The slot's token is centred on the slot by adding half the selector width and height.
      tokenSprite.drawFrame(g, i, System.currentTimeMillis(),
          (slotStartX + (i * (selectorSprite.getBoundsWidth(0) + 15))
              + (selectorSprite.getBoundsWidth(0) / 2)),
          (rowTop) + (selectorSprite.getBoundsHeight(0) / 2), 0, true);
    }
  }

  /**
   * Relies on the origin and limits set in state 1. Every position is reset to the origin. Tokens
   * of the current colour that are not yet placed still sit there, so the distance check also
   * keeps new tokens away from the origin.
   */
  private void placeTokens() {
    // Reset all token slots before dealing a new board.
    for (int i = 0; i < tokenPositions.length; i++) {
      for (int j = 0; j < tokenPositions[i].length; j++) {
        tokenPositions[i][j][0] = originX;
        tokenPositions[i][j][1] = originY;
      }
    }
    for (int i = 0; i < tokenCounts.length; i++) {
      tokenCounts[i] = 0;
    }

    // Assign each of the level's counts to a random colour that has none yet.
    int pick = Assets.randomInt(4);
    for (int i = 0; i < LevelData.levelCounts[level].length; i++) {
      while (tokenCounts[pick] != 0) {
        pick = Assets.randomInt(4);
      }
      tokenCounts[pick] = LevelData.levelCounts[level][i];
    }
    // The colour with the most tokens is the answer; ties go to the later colour.
    maxSlot = 0;
    // Example: counts {3, 5, 5, 2} make colour 2 the answer.
    for (int i = 0; i < 4; i++) {
      if (tokenCounts[i] >= tokenCounts[maxSlot]) {
        maxSlot = i;
        answerIndex = maxSlot;
      }
    }

    // Scatter the tokens over the board area.
    int maxX = limitX - originX;
    int maxY = limitY - originY;
    int x = 0;
    int y = 0;
    for (int color = 0; color < 4; color++) {
      for (int j = 0; j < tokenCounts[color]; j++) {
        boolean overlap = true;
        while (overlap) {
          x = Assets.randomInt(maxX);
          y = Assets.randomInt(maxY);
          overlap = false;
          // Reject a position too close to any token position so far.
          others:
          for (int m = 0; m <= color; m++) {
            for (int n = 0; n < tokenCounts[m]; n++) {
              // A spot is rejected only when it is closer than two-thirds of a token in both x and
              // y; for a 30-pixel token, that means under 20 pixels on each axis. If the board
              // cannot fit every token at this spacing, the loop never ends.
              if ((Math.abs(originX + x - tokenPositions[m][n][0])
                      < (2 * tokenSprite.getBoundsWidth(0) / 3))
                  && (Math.abs(originY + y - tokenPositions[m][n][1])
                      < (2 * tokenSprite.getBoundsHeight(0) / 3))) {
                overlap = true;
                break others;
              }
            }
          }
        }
        tokenPositions[color][j][0] = originX + x;
        tokenPositions[color][j][1] = originY + y;
      }
    }
  }

  /** Scores a pick: the correct colour raises the level, a wrong one lowers it. */
  public final void checkAnswer(int index) {
    // The level stays between 0 and levelCounts.length - 1. rightCount counts right picks and wrongCount
    // counts wrong ones.
    if (answerIndex == index) {
      // index is the chosen slot, 0..3. The bound uses the same levelCounts table that placeTokens
      // reads, so level always stays a valid row.
      if ((level + 1) < LevelData.levelCounts.length) {
        level++;
      }
      solved = true;
      rightCount++;
      GameCanvas.playMusic(GameCanvas.bingoSound);
    } else {
      if (level > 0) level--;
      solved = false;
      wrongCount++;
      GameCanvas.playMusic(GameCanvas.wrongSound);
    }
  }
}
