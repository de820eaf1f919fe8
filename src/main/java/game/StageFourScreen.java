/*
 * A timed odd-one-out round on a 4x4 board, driven by paint through the shared Assets.state. State
 * 0 runs the intro countdown. State 1 centres the board, starts a 60999 ms timer and deals with
 * shuffleBoard. State 2 moves the cursor stepCount (row * 4 + column, 0..15) and scores a pick.
 * State 4 shows the verdict and deals again after a key or 3 seconds. State 5 shows the results
 * until update sees the left soft key and calls finishStage. shuffleBoard records answerIndex,
 * which checkAnswer compares with the cursor; key flags are reset after every paint, so a press
 * acts for one frame.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Odd-one-out screen: a 4x4 grid of pieces in which one piece belongs to a group that appears only
 * once; picking that piece raises the level, a wrong pick lowers it by one.
 */
public final class StageFourScreen extends Assets {

  /**
   * The piece frame for each cell, indexed [row][column]; -1 marks an empty cell, which drawTiles
   * skips.
   */
  private int[][] tiles = new int[4][4];
  private int boardX = 0;
  /**
   * Holds the four group offsets in a fresh random order on each deal, so group i of the level
   * shape draws its frames from a random one of the four blocks.
   */
  private int[] tileBases = new int[tileBaseOffsets.length];
  /**
   * The first frame of each of four groups, 16 frames apart; a piece's frame is its group base
   * plus Assets.randomEven(16).
   */
  private static int[] tileBaseOffsets = {0, 16, 32, 48};
  private Sprite pieceSprite;

  /** Creates StageFourScreen. */
  public StageFourScreen(GameCanvas canvas) {
    super(canvas);
  }

  /** Loads StageFourScreen resources. */
  public final void loadResources() {
    super.loadResources();
    boardSprite =
        new Sprite(ResourceLoader.getInstance().readResource("gameBG.ajo"), 0, true);
    super.gameMain.tickLoading();
    pieceSprite =
        new Sprite(ResourceLoader.getInstance().readResource("pc.ajo"), 0, true);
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

  /** Draws StageFourScreen state. */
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
        // Centres four pieces and three 10-pixel gaps in a 240-pixel width, then adds half a piece
        // width. For a 40-pixel piece: (240 - (160 + 30)) / 2 + 20 = 45.
        boardX =
            ((240
                        - ((pieceSprite.getBoundsWidth(0) * 4) + (10 * 3)))
                    / 2)
                + (pieceSprite.getBoundsWidth(0) / 2);
        // State 1 lasts a single frame: it starts the timer, deals the first board and hands over
        // to state 2.
        Assets.durationMs = 60999;
        Assets.startTime = System.currentTimeMillis();
        Assets.state = 2;
        shuffleBoard();
        break;
      case 2:
        // When isCountdownDone reports true, the round goes to the result state 5 if isTimedOut
        // also holds; otherwise the finished screen is drawn and input is ignored.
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
        drawCursor(g);
        drawTiles(g);
        GameCanvas.drawSoftKeys(g, 4);

        // Diagonal keys move one row and one column at once, and are refused at the board's edges.
        // From cell 5 (row 1, column 1) key 1 goes to 0; from cell 4 it is refused because column
        // 0 has no left neighbour.
        if (Assets.keyNum1) {
          if (((stepCount - 5) >= 0) && ((stepCount % 4) != 0)) {
            stepCount -= 5;
          }
        }

        if (Assets.keyNum3) {
          // Up-right is refused in the last column, where (stepCount + 1) % 4 == 0, e.g. cell 7.
          if (((stepCount - 3) >= 0) && (((stepCount + 1) % 4) != 0)) {
            stepCount -= 3;
          }
        }

        if (Assets.keyNum7) {
          if (((stepCount + 3) <= 15) && ((stepCount % 4) != 0)) {
            stepCount += 3;
          }
        }

        if (Assets.keyNum9) {
          if (((stepCount + 5) <= 15) && (((stepCount + 1) % 4) != 0)) {
            stepCount += 5;
          }
        }

        // Up and down stop at the top and bottom rows instead of wrapping.
        if (Assets.keyNum2 || Assets.keyUp) {
          if ((stepCount - 4) >= 0) {
            stepCount -= 4;
          }
        }

        // Left wraps within the row: from column 0 it jumps to column 3 of the same row, e.g. 4 to
        // 7.
        if (Assets.keyNum4 || Assets.keyLeft) {
          if (stepCount % 4 == 0) {
            stepCount += 3;
          } else {
            if (--stepCount < 0) {
              stepCount = 0;
            }
          }
        }

        // Right wraps within the row: from column 3 it goes back to column 0, e.g. 7 to 4.
        if (Assets.keyNum6 || Assets.keyRight) {
          if ((stepCount + 1) % 4 == 0) {
            stepCount -= 3;
          } else {
            if (++stepCount > 15) {
              stepCount = 15;
            }
          }
        }

        if (Assets.keyNum8 || Assets.keyDown) {
          if ((stepCount + 4) <= 15) {
            stepCount += 4;
          }
        }

        // A pick is scored at once, and state 4 stops cursor movement; lastMoveTime starts the
        // 3-second verdict delay.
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
        drawCursor(g);
        drawTiles(g);
        drawTimer(g);
        drawIcon(g, solved);

        // The next board comes after a key or after 3000 ms. The cursor returns to cell 0 and
        // solved is cleared before the deal.
        if (Assets.keyFire || Assets.keyNum5 || Assets.keySoftLeft
            || ((System.currentTimeMillis() - lastMoveTime) > 3000L)) {
          solved = false;
          stepCount = 0;
          shuffleBoard();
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

  /** Draws the selection marker over the current cell. */
  public final void drawCursor(Graphics g) {
    // Puts the selector over the cursor cell. For a 40-pixel piece and a 50-pixel selector, row 0
    // gives y = 80 - 40 - 5 = 35.
    int x = boardX
        + ((stepCount % 4) * (pieceSprite.getBoundsWidth(0) + 10))
        - (selectorSprite.getBoundsWidth(4) / 2);
    int y =
        80
            - pieceSprite.getBoundsHeight(0)
            - ((selectorSprite.getBoundsHeight(4) - pieceSprite.getBoundsHeight(0)) / 2)
            + ((stepCount / 4) * (pieceSprite.getBoundsHeight(0) + 10));
    selectorSprite.drawFrame(
        g, 4, System.currentTimeMillis(), x, y, 0, true);
  }

  /**
   * During the verdict (state 4), the cursor cell is drawn with the frame after its piece frame;
   * every other non-empty cell uses its own frame.
   */
  private void drawTiles(Graphics g) {
    for (int y = 0; y < tiles.length; y++) {
      for (int x = 0; x < tiles[y].length; x++) {
        if (tiles[y][x] != -1) {
          if ((stepCount == ((y * 4) + x)) && (Assets.state == 4)) {
            pieceSprite.drawFrame(g, tiles[y][x] + 1, System.currentTimeMillis(),
                boardX + (x * (pieceSprite.getBoundsWidth(0) + 10)),
                80 + (y * (pieceSprite.getBoundsWidth(0) + 10)),
                0, true);
          } else {
            pieceSprite.drawFrame(g, tiles[y][x], System.currentTimeMillis(),
                boardX + (x * (pieceSprite.getBoundsWidth(0) + 10)),
                80 + (y * (pieceSprite.getBoundsWidth(0) + 10)),
                0, true);
          }
        }
      }
    }
  }

  /** Releases StageFourScreen resources. */
  public final void releaseResources() {
    super.releaseResources();
    pieceSprite = null;
    boardSprite = null;
  }

  /**
   * Clears the board, shuffles the group offsets and places the pieces. levelShapes[level] gives
   * the number of pieces in each group. It may have at most four entries, or tileBases[i] is out
   * of range, and the counts must sum to at most 16, or the search for a free cell never ends.
   */
  private void shuffleBoard() {
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 4; x++) {
        tiles[y][x] = -1;
      }
    }

    for (int i = 0; i < tileBases.length; i++) {
      tileBases[i] = -1;
    }

    int[] candidate = LevelData.levelShapes[level];

    for (int i = 0; i < tileBases.length; i++) {
      // Draws random slots until a free one is found, so every offset lands in exactly one slot.
      int pick = Assets.randomInt(tileBases.length);
      while (tileBases[pick] != -1) {
        pick = Assets.randomInt(tileBases.length);
      }
      tileBases[pick] = tileBaseOffsets[i];
    }

    for (int i = 0; i < candidate.length; i++) {
      for (int j = 0; j < candidate[i]; j++) {
        int ty = Assets.randomInt(4);
        int tx = Assets.randomInt(4);
        while (tiles[ty][tx] != -1) {
          ty = Assets.randomInt(4);
          tx = Assets.randomInt(4);
        }
        tiles[ty][tx] = tileBases[i] + Assets.randomEven(16);
        // A group placed only once marks the cell the player has to pick.
        if (candidate[i] == 1) {
          // If several groups have one piece, the last one placed is the answer. If none has,
          // answerIndex keeps its old value.
          answerIndex = (ty * 4) + tx;
          System.out.println("answer:" + answerIndex);
        }
      }
    }
  }

  /** Scores a pick: a correct cell raises the level, a wrong one lowers it. */
  public final void checkAnswer(int index) {
    // index is the cursor cell (row * 4 + column); it is compared with the answerIndex chosen by
    // the last shuffleBoard.
    if (answerIndex == index) {
      // The level stays between 0 and levelCounts.length - 1. rightCount counts right picks and wrongCount
      // counts wrong ones.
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
