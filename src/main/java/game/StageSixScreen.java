/*
 * A timed memory round on a 3x3 grid, driven by paint through Assets.state with the same states as
 * the other stages. setupRound puts valueCount distinct random numbers, or letter indices, into
 * random cells and sorts them. cells[i] stores the rank of the value shown in cell i, so the cell
 * holding rank 0 has the smallest value. While state2 is 0 the values are visible; a fire key or 3
 * seconds hides them. After that, each fire calls checkAnswer, which advances matched while the
 * cells are picked in rank order. level2 is this screen's own difficulty, 0..8, and selects the
 * size and the value range.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Memory-order screen: numbers or letters are shown in a 3x3 grid and then hidden; the player picks
 * the cells in ascending order. A complete sequence raises the level, a wrong pick lowers it.
 */
public final class StageSixScreen extends Assets {

  /**
   * Indexed by value when useLetters is 1. The letter values come from randomInt(100) *
   * levelRanges[level2][2] / 100, at most 25 / 100 of the draw, so they stay below 26 if
   * randomInt(100) returns 0..99.
   */
  private static String[] letters =
      {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
          "S", "T", "U", "V", "W", "X", "Y", "Z"};
  /**
   * The remaining time at the moment setupRound ran; paint subtracts the current remaining time
   * from it to get the milliseconds since the deal.
   */
  private long deadline = -1;
  /**
   * 0 while all values are shown, 1 once they are hidden and picks are scored.
   */
  private int state2 = 0;
  /**
   * A value above 1 lets setupRound choose letters instead of numbers; this happens from level2 2
   * onward.
   */
  private static int[] levelRepeats = {1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
  /**
   * The number of values per round. Since level2 wraps after 8, only sizes 2 to 9 are used, and 9
   * fills the grid.
   */
  private static int[] levelSizes = {2, 3, 4, 5, 6, 7, 8, 9, 9, 9, 9, 9, 9, 9};
  /**
   * For each cell, the rank (index into the sorted values) it shows, or -1 when empty.
   */
  private int[] cells = new int[9];
  /**
   * Per level2, entry 1 scales number draws and entry 2 scales letter draws. For example, level2 0
   * gives numbers randomInt(100) * 99 / 100.
   */
  private static int[][] levelRanges = {
      {1, 99, 25},
      {1, 90, 24},
      {1, 85, 23},
      {1, 80, 22},
      {1, 75, 18},
      {1, 70, 16},
      {1, 65, 16},
      {1, 60, 11},
      {1, 50, 11}
  };
  private int[] values;
  private int useLetters = 0;
  private int level2 = 0;
  private int valueCount = 2;
  /**
   * The count of values picked in ascending order so far, and therefore also the rank expected
   * next.
   */
  private int matched;

  /** Creates StageSixScreen. */
  public StageSixScreen(GameCanvas canvas) {
    super(canvas);
  }

  /** Loads StageSixScreen resources. */
  public final void loadResources() {
    super.loadResources();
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

  /** Draws StageSixScreen state. */
  public final void paint(Graphics g) {
    switch (Assets.state) {
      case 0:
        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        if (drawCountdown(g) == -1) {
          Assets.state = 1;
        }
        break;
      case 1:
        GameCanvas.drawGrid(g);
        GameCanvas.drawStatusBar(g);
        Assets.durationMs = 60999;
        Assets.startTime = System.currentTimeMillis();
        Assets.state = 2;
        setupRound();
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
        drawTimer(g);
        drawGrid(g);
        GameCanvas.drawSoftKeys(g, 4);

        // Left wraps within the row, e.g. cell 3 to cell 5.
        if (Assets.keyNum4 || Assets.keyLeft) {
          if (stepCount % 3 == 0) {
            stepCount += 2;
          } else {
            if (--stepCount < 0) {
              stepCount = 0;
            }
          }
        }
        // Right wraps within the row, e.g. cell 5 to cell 3.
        if (Assets.keyNum6 || Assets.keyRight) {
          if ((stepCount + 1) % 3 == 0) {
            stepCount -= 2;
          } else {
            if (++stepCount > 8) {
              stepCount = 0;
            }
          }
        }
        // Up wraps to the bottom row of the same column: 1 - 3 = -2, and -2 + 9 = 7.
        if (Assets.keyNum2 || Assets.keyUp) {
          stepCount -= 3;
          if (stepCount < 0) {
            stepCount += (3 + (3 * 2));
          }
        }
        // Down wraps to the top row of the same column: 7 + 3 = 10, and 10 % 3 = 1.
        if (Assets.keyNum8 || Assets.keyDown) {
          stepCount += 3;
          if (stepCount > 8) {
            stepCount = stepCount % 3;
          }
        }

        // While the values are shown, fire only hides them; after that, each fire scores the
        // cursor cell.
        if (Assets.keyFire || Assets.keyNum5) {
          if (state2 == 0) {
            state2 = 1;
          } else {
            checkAnswer(stepCount);
          }
        }
        // Hide the values once they have been shown for a while.
        if ((deadline - (Assets.durationMs - (System.currentTimeMillis() - Assets.startTime))) >
            3000L) {
          // deadline is the remaining time at the deal, and the bracket is the remaining time now,
          // so their difference is the time since the deal. For example, 50000 - 46500 = 3500 >
          // 3000, so the values are hidden.
          if (state2 == 0) {
            state2 = 1;
          }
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
        drawTimer(g);
        drawGrid(g);
        drawIcon(g, solved);

        // After a key or 3000 ms, a new round is set up at this screen's current level2 and the
        // cursor returns to cell 0.
        if (Assets.keyFire || Assets.keyNum5 || Assets.keySoftLeft
            || ((System.currentTimeMillis() - lastMoveTime) > 3000L)) {
          solved = false;
          stepCount = 0;
          setupRound();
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

  /**
   * Lays out three columns of selector frames, offset = width + 25 apart. For a 40-pixel frame,
   * startX = 120 - 60 - 25 = 35 and the columns fall at 35, 100 and 165. Text is placed half a
   * frame width right of and below each cell's corner.
   */
  private void drawGrid(Graphics g) {
    int startX = ((120
            - (selectorSprite.getBoundsWidth(3) * 3) / 2)
        - 25);
    int startY = (160
            - (selectorSprite.getBoundsHeight(3) * 3) / 2);
    int offset = 25 + selectorSprite.getBoundsWidth(3);
    int textWidth = selectorSprite.getBoundsWidth(3);
    if (Assets.state == 2) {
      if (state2 == 0) {
        for (int i = 0; i < 9; i++) {
          if (cells[i] >= 0) {
            selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
                startX + ((i % 3)) * (offset), startY + (i / 3 * offset),
                0, true);
            String value = ((useLetters == 0)) ? (values[cells[i]] + "") : letters[values[cells[i]]];
            GameCanvas.headerFont.drawText(g, value,
                (startX + (i % 3 * offset) + (textWidth / 2)),
                (startY + (i / 3 * offset) + (textWidth / 2)),
                3);
          } else {
            selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
                startX + ((i % 3)) * (offset), startY + (i / 3 * offset),
                0, true);
          }
        }
      } else {
        // Only values already picked in order stay visible.
        for (int i = 0; i < 9; i++) {
          // Values whose rank is below matched have already been picked in order, so they are
          // shown again while all others stay hidden.
          if ((cells[i] >= 0) && cells[i] < matched) {
            selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
                startX + ((i % 3)) * (offset), startY + (i / 3 * offset),
                0, true);
            String value = ((useLetters == 0)) ? (values[cells[i]] + "") : letters[values[cells[i]]];
            GameCanvas.headerFont.drawText(g, value,
                (startX + (i % 3 * offset) + (textWidth / 2)),
                (startY + (i / 3 * offset) + (textWidth / 2)),
                3);
          } else {
            selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
                startX + ((i % 3)) * (offset), startY + (i / 3 * offset),
                0, true);
          }
        }
        // The cursor frame is drawn only while values are hidden, that is, while picks are being
        // scored.
        selectorSprite.drawFrame(g, 4, System.currentTimeMillis(),
            startX + ((stepCount % 3)) * (offset), startY + (stepCount / 3 * offset),
            0, true);
      }
    } else {
      // Outside state 2 (during the verdict) every value is revealed again.
      for (int i = 0; i < 9; i++) {
        if (cells[i] >= 0) {
          selectorSprite.drawFrame(g, 0, System.currentTimeMillis(),
              startX + ((i % 3)) * (offset), startY + (i / 3 * offset), 0,
              true);
          String value = ((useLetters == 0)) ? (values[cells[i]] + "") : letters[values[cells[i]]];
          GameCanvas.headerFont.drawText(g, value,
              (startX + (i % 3 * offset) + (textWidth / 2)),
              (startY + (i / 3 * offset) + (textWidth / 2)),
              3);
        } else {
          selectorSprite.drawFrame(g, 3, System.currentTimeMillis(),
              startX + ((i % 3)) * (offset), startY + (i / 3 * offset), 0,
              true);
        }
      }
    }
  }

  /** Releases StageSixScreen resources. */
  public final void releaseResources() {
    super.releaseResources();
  }

  /**
   * Resets matched and state2 for a new round, then fills the grid. level2 must be 0..8 for
   * levelRanges; it can be no higher because checkAnswer wraps it.
   */
  private void setupRound() {
    matched = 0;
    state2 = 0;
    valueCount = levelSizes[level2];
    values = new int[valueCount];
    useLetters = 0;
    if (levelRepeats[level2] > 1) {
      // Letters are used when randomInt(100) > 49.
      useLetters = ((Assets.randomInt(100) > 49)) ? 1 : 0;
    }
    for (int i = 0; i < cells.length; i++) {
      cells[i] = -1;
    }
    for (int i = 0; i < values.length; i++) {
      values[i] = -1;
    }
    int r = 0;
    // Put each value index into a free cell and give it a distinct random value.
    for (int i = 0; i < valueCount; i++) {
      // The first draw is replaced inside the loop, which redraws until an empty cell is found;
      // because valueCount is at most 9, a free cell always exists.
      int j = Assets.randomInt(9);
      boolean pick = true;
      while (pick) {
        j = Assets.randomInt(9);
        pick = false;
        if ((-1 != cells[j])) {
          pick = true;
        }
      }
      cells[j] = i;

      pick = true;
      // Redraws until r differs from every stored value; the unset -1 entries never match because
      // r is not negative. The range must offer at least valueCount values: for example, the
      // letter range 11 at level2 7 gives 0..10 for 9 values.
      while (pick) {
        if (useLetters == 0) {
          r = Assets.randomInt(100);
          r = (r * (levelRanges[level2][1]) / 100);
        } else {
          r = Assets.randomInt(100);
          r = (r * (levelRanges[level2][2]) / 100);
        }
        pick = false;
        for (j = 0; j < values.length; j++) {
          if (values[j] == r) {
            pick = true;
          }
        }
      }
      values[i] = r;
    }
    // The cells were given ranks before this sort, so after sorting, the cell holding rank k shows
    // the k-th smallest value.
    mergeSort(values, 0, values.length);
    deadline = Assets.durationMs - (System.currentTimeMillis() - Assets.startTime);
  }

  /** Checks the selected cell against the next value in ascending order. */
  public final void checkAnswer(int index) {
    // The cell under the cursor is right when it holds the rank equal to matched. An empty cell
    // (-1) or an already picked cell (a rank below matched) counts as wrong, resets matched and
    // ends the round.
    if (cells[stepCount] == matched) {
      matched++;
    } else {
      matched = 0;
      solved = false;
      Assets.state = 4;
      lastMoveTime = System.currentTimeMillis();
      // A wrong pick lowers level2 by one, but not below 0.
      level2--;
      if (level2 <= 0) {
        level2 = 0;
      }
      wrongCount++;
      GameCanvas.playMusic(GameCanvas.wrongSound);
    }

    // A complete sequence raises level2. After 8 it wraps to 0 instead of staying: 8 + 1 = 9,
    // which becomes 0.
    if (matched == values.length) {
      solved = true;
      Assets.state = 4;
      lastMoveTime = System.currentTimeMillis();
      level2++;
      if (level2 >= 9) {
        level2 = 0;
      }
      rightCount++;
      GameCanvas.playMusic(GameCanvas.bingoSound);
    }
  }

  /**
   * Sorts value[startIndex, endIndex) in ascending order. It sorts both halves, copies the slice
   * into a temporary array and merges it back; on equal values the right half goes first.
   */
  private static void mergeSort(int[] value, int startIndex, int endIndex) {
    // merge sorted halves of the current domain slice.
    if ((endIndex - startIndex) < 2) {
      return;
    }
    // Midpoint of the half-open range, e.g. 0 and 5 give 2, so the halves are [0,2) and [2,5).
    int middle = (startIndex + endIndex) >> 1;
    mergeSort(value, startIndex, middle);
    mergeSort(value, middle, endIndex);

    int[] left = new int[endIndex - startIndex];
    for (int i = 0; i < endIndex - startIndex; i++) {
      left[i] = value[i + startIndex];
    }

    int startLeft = 0;
    int endLeft = middle - startIndex;

    int startResult = startIndex;
    // endIndex and middle are rebased to positions inside the copied slice so they can index the
    // temporary array.
    endIndex -= startIndex;
    middle -= startIndex;
    while ((startLeft < endLeft) && (middle < endIndex)) {
      if ((left[startLeft] < left[middle])) {
        value[startResult++] = left[startLeft++];
      } else {
        value[startResult++] = left[middle++];
      }
    }
    while (startLeft < endLeft) {
      value[startResult++] = left[startLeft++];
    }
    while (middle < endIndex) {
      value[startResult++] = left[middle++];
    }
  }
}
