/*
 * Runs a pipe-tracing puzzle in which columns are joined by short horizontal pipes, a marker
 * starts above one column, and the player picks the column where it will come out. paint drives a
 * state machine: 0 is the countdown, 1 starts the timer and level, 2 is choosing, 100 animates the
 * marker, 4 shows the result and 5 is the end dialog. Each frame reads the inherited key flags and
 * then clears them. startLevel builds a grid with generateGrid and traces it to store the answer.
 * checkAnswer moves the level up or down, and drawPipes renders the grid that the animation also
 * walks. loadResources must run before startLevel because it sizes the grid.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class StageSevenScreen extends Assets {
   /**
    * Indexed by level: level 0 gets 3 columns and 2 pipes, and level 8 gets 5 columns and 20
    * pipes; startLevel clamps level to these nine entries.
    */
   private static int[] columnsByLevel = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5};
   private static int[] pipesByLevel = new int[]{2, 4, 6, 6, 9, 12, 12, 16, 20};
   private Sprite pipeSprite;
   private int columnWidth;
   private int rowHeight;
   private int rowCount;
   private int topMargin;
   private int columnCount;
   private int pipeSteps;
   private int startRow;
   /**
    * grid[slot][row] holds a pipe in the gap between column slot and slot+1: 0 is none, 1 leads
    * from column slot+1 left to slot, and 2 leads from column slot right to slot+1.
    */
   private int[][] grid;
   private int animState;
   /**
    * Column the animated marker is in, starting at startRow and changed each time it crosses a
    * pipe.
    */
   private int currentRow;
   /**
    * Horizontal step per frame while crossing a pipe, plus or minus half a column width.
    */
   private int offsetY;
   private int stepY;
   private int stepCount2;
   /**
    * Row of the pipe being crossed, used to snap posY when the crossing ends.
    */
   private int targetRow;
   private int posX;
   private int posY;

   public StageSevenScreen(GameCanvas canvas) {
      super(canvas);
   }

   public final void loadResources() {
      super.loadResources();
      boardSprite = new Sprite(ResourceLoader.getInstance().readResource("gameBG.ajo"), 0, true);
      this.pipeSprite = new Sprite(ResourceLoader.getInstance().readResource("ingenius7.ajo"), 0, true);
      this.columnWidth = this.pipeSprite.getBoundsWidth(1);
      // Rows are spaced two pixels more than a pipe image. With a board 120 high, topMargin is 20,
      // and a pipe 18 high gives rowHeight 20 and rowCount (120-20)/20 = 5.
      this.rowHeight = this.pipeSprite.getBoundsHeight(1) + 2;
      int boardHeight = this.pipeSprite.getBoundsHeight(0);
      this.topMargin = boardHeight / 6;
      this.rowCount = (boardHeight - this.topMargin) / this.rowHeight;
      // Eight slots are allocated whatever the level; only the first columnCount-1 are used.
      this.grid = new int[columnsByLevel.length - 1][this.rowCount];
   }

   /**
    * Returns -1 in every state; in state 5 the left soft key ends the stage first and then falls
    * through to the default return.
    */
   public final int update() {
      switch(state) {
      case 5:
         if(keySoftLeft) {
            this.finishStage();
         }
      default:
         return -1;
      }
   }

   public final void paint(Graphics graphics) {
      switch(state) {
      case 0:
         GameCanvas.drawGrid(graphics);
         GameCanvas.drawStatusBar(graphics);
         drawDialogBox(graphics);
         // Stays in state 0 until the countdown drawing reports -1.
         if(this.drawCountdown(graphics) == -1) {
            state = 1;
         }
         break;
      case 1:
         GameCanvas.drawGrid(graphics);
         GameCanvas.drawStatusBar(graphics);
         drawDialogBox(graphics);
         durationMs = 60999L;
         startTime = System.currentTimeMillis();
         state = 2;
         this.startLevel();
         break;
      case 2:
         if(this.isCountdownDone()) {
            if(isTimedOut()) {
               state = 5;
               GameCanvas.drawGrid(graphics);
               break;
            }

            drawFinished(graphics);
            break;
         }

         GameCanvas.drawGrid(graphics);
         GameCanvas.drawStatusBar(graphics);
         drawDialogBox(graphics);
         drawTimer(graphics);
         this.drawPipes(graphics);
         GameCanvas.drawSoftKeys(graphics, 4);
         // Left and right move the selected column and wrap at either end, so left from column 0
         // goes to columnCount-1.
         if(keyNum4 || keyLeft) {
            --stepCount;
            if(stepCount < 0) {
               stepCount = this.columnCount - 1;
            }
         }

         if(keyNum6 || keyRight) {
            ++stepCount;
            if(stepCount > this.columnCount - 1) {
               stepCount = 0;
            }
         }

         // Fire scores the choice at once, then plays the marker animation from the start column
         // before the result is shown.
         if(keyFire || keyNum5) {
            this.checkAnswer(stepCount);
            state = 100;
            this.currentRow = this.startRow;
            this.offsetY = 0;
         }
         break;
      case 4:
         if(this.isCountdownDone()) {
            if(isTimedOut()) {
               state = 5;
               GameCanvas.drawGrid(graphics);
               break;
            }

            drawFinished(graphics);
            break;
         }

         GameCanvas.drawGrid(graphics);
         GameCanvas.drawStatusBar(graphics);
         drawDialogBox(graphics);
         drawTimer(graphics);
         drawIcon(graphics, solved);
         // The result stays up until fire, 5 or the left soft key is pressed, or until 3000 ms
         // have passed since the animation finished; then a new grid is built at whatever level
         // checkAnswer left.
         if(!keyFire && !keyNum5 && !keySoftLeft && System.currentTimeMillis() - lastMoveTime <= 3000L) {
            break;
         }

         solved = false;
         stepCount = 0;
         this.startLevel();
         state = 2;
         break;
      case 5:
         GameCanvas.drawGrid(graphics);
         drawResultDialog(graphics);
         GameCanvas.drawSoftKeys(graphics, 1);
         break;
      case 100: {
         GameCanvas.drawGrid(graphics);
         GameCanvas.drawStatusBar(graphics);
         drawDialogBox(graphics);
         drawTimer(graphics);
         int pipeHeight = this.pipeSprite.getBoundsHeight(0);
         // This is the same grid top that drawPipes computes, so the marker's row lines up with
         // the drawn pipes.
         int gridTop = GameCanvas.barSprite.getBoundsHeight(0) + 20 + (this.boardSprite.getBoundsHeight(0) >> 1) - (pipeHeight >> 1) + this.topMargin;
         // Integer division maps any y inside a row's height to that row's index.
         int row = (this.posY - gridTop) / this.rowHeight;
         boolean finished = false;
         switch(this.animState) {
         case 0:
            // drop the marker down to the top of the grid
            this.posY += 15;
            if(this.posY - gridTop >= 0) {
               this.animState = 1;
               this.posY = gridTop;
            }
            break;
         case 1:
            if(row >= 0 && row < this.rowCount) {
               // This checks the left pipe before the right one, in the same order startLevel
               // traces the trail, so the animation ends in the column stored in answerIndex.
               if(this.currentRow - 1 >= 0 && this.grid[this.currentRow - 1][row] == 1) {
                  --this.currentRow;
                  this.posY = gridTop + row * this.rowHeight + 2;
                  // Two steps of half a column width carry the marker one column across, while
                  // stepY moves it down inside the row.
                  this.offsetY = -this.columnWidth / 2;
                  this.stepY = this.rowHeight / 2 - 1;
                  this.animState = 2;
                  this.targetRow = row;
                  this.stepCount2 = 0;
                  break;
               }

               if(this.currentRow < this.columnCount - 1 && this.grid[this.currentRow][row] == 2) {
                  ++this.currentRow;
                  this.posY = gridTop + row * this.rowHeight + 2;
                  this.offsetY = this.columnWidth / 2;
                  this.stepY = this.rowHeight / 2 - 1;
                  this.animState = 2;
                  this.targetRow = row;
                  this.stepCount2 = 0;
                  break;
               }
            }

            // With no pipe in this row the marker falls 15 pixels per frame. Once past the board's
            // bottom it is placed where drawPipes draws the column markers, and the animation
            // ends.
            this.posY += 15;
            int bottom = GameCanvas.barSprite.getBoundsHeight(0) + this.boardSprite.getBoundsHeight(0) + 8;
            if(this.posY >= bottom) {
               this.posY = bottom + this.pipeSprite.getBoundsHeight(9) / 2;
               this.animState = 3;
            }
            break;
         case 2:
            // slide across a pipe to the neighbouring column
            if(this.stepCount2++ < 2) {
               this.posX += this.offsetY;
               this.posY += this.stepY;
            } else {
               // If the crossing hasn't carried the marker into the next row, it is snapped to
               // that row's top so case 1 doesn't take the same pipe again.
               if(this.targetRow == row) {
                  this.posY = gridTop + (row + 1) * this.rowHeight;
               }

               this.animState = 1;
            }
            break;
         case 3:
            // Ending one frame after the marker reaches the bottom draws it in its final place
            // before the sound plays and the state changes.
            finished = true;
            break;
         default:
            break;
         }

         this.drawPipes(graphics);
         if(finished) {
            if(solved) {
               GameCanvas.playMusic(GameCanvas.bingoSound);
            } else {
               GameCanvas.playMusic(GameCanvas.wrongSound);
            }

            state = 4;
            // Starts the 3000 ms display window checked in state 4.
            lastMoveTime = System.currentTimeMillis();
         }
         break;
      }
      default:
         break;
      }

      // Clearing the key flags after every frame means a press is acted on only once.
      resetKeys();
   }

   public final void releaseResources() {
      super.releaseResources();
      boardSprite = null;
      this.pipeSprite = null;
   }

   private void drawPipes(Graphics graphics) {
      int pipeHeight = this.pipeSprite.getBoundsHeight(0);
      // Centers the columns on a 240-pixel width. Subtraction binds tighter than the shift, so 3
      // columns 40 wide give (240-80)/2 = 80, with columns at 80, 120 and 160.
      int columnX = 240 - (this.columnCount - 1) * this.columnWidth >> 1;
      int columnY = GameCanvas.barSprite.getBoundsHeight(0) + 20 + (this.boardSprite.getBoundsHeight(0) >> 1);
      int pipeX = columnX;
      int gridTop = columnY - (pipeHeight >> 1) + this.topMargin;
      int markerY = GameCanvas.barSprite.getBoundsHeight(0) + this.boardSprite.getBoundsHeight(0) + this.pipeSprite.getBoundsHeight(9) / 2 + 8;

      for(int column = 0; column < this.columnCount; ++column) {
         this.pipeSprite.drawFrame(graphics, 0, 0L, columnX, columnY, 0, false);
         // Frame 8 marks the selected column and frame 7 the others, in a row below the board.
         this.pipeSprite.drawFrame(graphics, stepCount == column ? 8 : 7, 0L, columnX, markerY, 0, false);
         columnX += this.columnWidth;
      }

      for(int slot = 0; slot < this.columnCount - 1; ++slot) {
         int pipeY = gridTop;

         for(int row = 0; row < this.rowCount; ++row) {
            int pipe = this.grid[slot][row];
            if(pipe != 0) {
               // Pipe value 1 is drawn with frame 2 and value 2 with frame 1.
               this.pipeSprite.drawFrame(graphics, pipe == 1 ? 2 : 1, 0L, pipeX, pipeY, 0, false);
            }

            pipeY += this.rowHeight;
         }

         pipeX += this.columnWidth;
      }

      // The marker is drawn last so it sits above the pipes.
      this.pipeSprite.drawFrame(graphics, 3, 0L, this.posX, this.posY, 0, false);
   }

   private void startLevel() {
      // Clamps level to the last table entry before indexing.
      if(level > columnsByLevel.length - 1) {
         level = columnsByLevel.length - 1;
      }

      this.columnCount = columnsByLevel[level];
      this.pipeSteps = pipesByLevel[level];
      // startRow is a column index; the marker drops in above this column.
      this.startRow = randomInt(this.columnCount);
      int attempts = 0;

      // Regenerates until generateGrid returns true, which fails only when a new pipe has
      // conflicting neighbours on both sides; attempts counts loop passes for the log line.
      while(!this.generateGrid()) {
         this.generateGrid();
         ++attempts;
      }

      System.out.println((new StringBuffer()).append("generatePipe() time:").append(attempts).toString());
      // follow the pipes from the start column to find where the trail ends
      int column = this.startRow;

      for(int row = 0; row < this.rowCount; ++row) {
         // The left pipe is checked before the right one, as in the animation, and at most one
         // pipe is taken per row.
         if(column - 1 >= 0 && this.grid[column - 1][row] == 1) {
            --column;
         } else if(column < this.columnCount - 1 && this.grid[column][row] == 2) {
            ++column;
         }
      }

      // The trail's end column, compared against the player's choice in checkAnswer.
      this.answerIndex = column;
      // posX uses the same centering as drawPipes to place the marker at the start column, and
      // posY starts at the top of the board area, above the grid.
      this.posX = (240 - (this.columnCount - 1) * this.columnWidth >> 1) + this.startRow * this.columnWidth;
      this.posY = GameCanvas.barSprite.getBoundsHeight(0) + 20;
      this.animState = 0;
   }

   private boolean generateGrid() {
      // Clears all eight slots, so pipes left from a level with more columns leave nothing behind.
      for(int slot = 0; slot < this.grid.length; ++slot) {
         for(int row = 0; row < this.rowCount; ++row) {
            this.grid[slot][row] = 0;
         }
      }

      // Counts placed pipes per slot so that a full slot is passed over.
      int[] pipesPerSlot = new int[this.grid.length];
      int firstRow = randomInt(this.rowCount);
      int firstPipe = randomInt(2) + 1;
      // the first pipe always touches the start column
      if(this.startRow == 0) {
         this.grid[this.startRow][firstRow] = firstPipe;
         ++pipesPerSlot[this.startRow];
      } else if(this.startRow == this.columnCount - 1) {
         this.grid[this.startRow - 1][firstRow] = firstPipe;
         ++pipesPerSlot[this.startRow - 1];
      } else {
         // If randomInt(2) yields 0 or 1, side picks the slot to the left of or at the start
         // column.
         int side = randomInt(2) - 1;
         this.grid[this.startRow + side][firstRow] = firstPipe;
         ++pipesPerSlot[this.startRow + side];
      }

      // The first pipe counts toward pipeSteps, so pipeSteps-1 more are placed; when a full slot
      // is chosen, the loop retries without using up a pipe.
      int remaining = this.pipeSteps - 1;

      while(remaining != 0) {
         int slot = randomInt(this.columnCount - 1);
         int freeCells = this.rowCount - pipesPerSlot[slot];
         if(freeCells > 0) {
            // place the pipe in the n-th free cell of this slot
            int skip = randomInt(freeCells) + 1;

            for(int row = 0; skip != 0; ++row) {
               if(this.grid[slot][row] == 0) {
                  if(skip - 1 == 0) {
                     // A neighbouring pipe in the same row forces the new pipe's value: a 1 on the
                     // left makes it 1, and a 2 on the right makes it 2. Both at once reject the
                     // whole grid, so startLevel generates again.
                     boolean leftConflict = false;
                     boolean rightConflict = false;
                     if(slot - 1 >= 0) {
                        leftConflict = this.grid[slot - 1][row] == 1;
                     }

                     // The bound is columnCount-1 so that only slots this level uses are checked.
                     if(slot + 1 < this.columnCount - 1) {
                        rightConflict = this.grid[slot + 1][row] == 2;
                     }

                     if(leftConflict && rightConflict) {
                        return false;
                     }

                     if(leftConflict) {
                        this.grid[slot][row] = 1;
                     } else if(rightConflict) {
                        this.grid[slot][row] = 2;
                     } else {
                        this.grid[slot][row] = randomInt(2) + 1;
                     }
                  }

                  --skip;
               }
            }

            ++pipesPerSlot[slot];
            --remaining;
         }
      }

      return true;
   }

   public final void checkAnswer(int column) {
      // Compares the traced answer with the column selected in stepCount.
      solved = this.answerIndex == stepCount;
      // A right answer raises the level by one, capped at 8, and adds to rightCount; a wrong one
      // lowers it, floored at 0, and adds to wrongCount.
      if(solved) {
         ++level;
         if(level > columnsByLevel.length - 1) {
            level = columnsByLevel.length - 1;
         }

         ++rightCount;
         return;
      }

      --level;
      if(level < 0) {
         level = 0;
      }

      ++wrongCount;
   }
}
