/*
 * A sliding puzzle on a square grid. layoutLevel places the goal cell (startX, startY), one or two
 * blocking cells in targets, and the dog at curX, curY. In state 2 the player queues up to ten
 * direction moves with the first four buttons and runs them with the fifth. checkAnswer then
 * slides the dog through each move, records every visited cell in trail, and updates solved, level
 * and the counts. State 100 replays trail one cell per paint, and state 4 shows the outcome before
 * a fresh puzzle. paint drives every phase through the shared Assets.state, on a 60-second timer
 * that ends in the result dialog.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class StageEightScreen extends Assets {
    private Sprite dogSprite;
    /**
     * frameWidth and frameHeight are the bounds of dog frame 0, the board, and are used to centre
     * it and the grid.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Index into trail of the cell the dog is drawn on during playback.
     */
    private int frameIndex = 0;
    /**
     * The dog's cell on the previous playback frame, compared with the new cell to choose facing.
     */
    private int prevX;
    private int prevY;
    /**
     * facing is added to the dog frame: 0 down, 1 sideways, 2 up. moveFlag goes to drawFrame and
     * is 2 for leftward moves, which reuse the sideways frame.
     */
    private int facing = 0;
    private int moveFlag = 0;
    /**
     * Both tables are indexed by level, which checkAnswer keeps in 0..3. Grids are square, so
     * gridWidth always equals gridHeight.
     */
    private static int[] gridSizes = { 3, 4, 4, 5 };
    private static int[] targetCounts = { 1, 1, 1, 2 };
    private int gridWidth;
    private int gridHeight;
    private int cellWidth;
    private int cellHeight;
    private int offsetX;
    private int offsetY;
    private int targetTotal;
    /**
     * Each row holds the column, then the row, of a blocking cell; only the first targetTotal rows
     * are read.
     */
    private int[][] targets = new int[2][2];
    /**
     * The goal cell checkAnswer compares the dog's end cell with; layoutLevel moves it in from an
     * edge.
     */
    private int startX;
    private int startY;
    private int curX;
    private int curY;
    /**
     * Code of the last move layoutLevel gave the goal, or -1 before the first. It picks the turn
     * used for the second blocking cell.
     */
    private int direction;
    private int trailLength = 0;
    /**
     * Row-major cells visited during a run, one byte each. Ten moves on a 5-wide grid add at most
     * 10 × 5 = 50 entries.
     */
    private byte[] trail = new byte[75];
    /**
     * Direction codes 0 left, 1 right, 2 up, 3 down, as checkAnswer reads them.
     */
    private byte[] moves = new byte[10];
    private int moveCount;

    public StageEightScreen(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * The dog sheet's frame 0 fixes the board size that layoutLevel and drawBoard work from.
     */
    public final void loadResources() {
        super.loadResources();
        dogSprite = new Sprite(ResourceLoader.getInstance().readResource("dog.ajo"), 0, true);
        frameWidth = dogSprite.getBoundsWidth(0);
        frameHeight = dogSprite.getBoundsHeight(0);
    }

    /**
     * Only state 5 takes input here. A key press there leaves the stage through finishStage.
     */
    public final int update() {
        switch (Assets.state) {
            case 5:
                if (Assets.keySoftLeft) {
                    finishStage();
                }
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Runs one step of the state machine per call: 0 countdown, 1 timer start, 2 input, 100
     * playback, 4 outcome, 5 result dialog. Keys are cleared at the end, so each press counts for
     * one paint only.
     */
    public final void paint(Graphics graphics) {
        switch (Assets.state) {
            case 0:
                gameMain.drawBackground(graphics);
                gameMain.drawStatusBar(graphics);
                if (drawCountdown(graphics) == -1) {
                    Assets.state = 1;
                }
                break;
            case 1:
                gameMain.drawBackground(graphics);
                gameMain.drawStatusBar(graphics);
                // 60999 ms makes the first timer reading 60, since drawTimer truncates 60999 /
                // 1000 to 60.
                Assets.durationMs = 60999L;
                Assets.startTime = System.currentTimeMillis();
                Assets.state = 2;
                layoutLevel();
                break;
            case 2:
                {
                    // Once time is up, drawFinished shows for 2 s beyond the end and then state 5
                    // takes over; states 4 and 100 open with the same check.
                    if (isCountdownDone()) {
                        if (Assets.isTimedOut()) {
                            Assets.state = 5;
                            gameMain.drawBackground(graphics);
                            break;
                        }
                        drawFinished(graphics);
                        break;
                    }
                    gameMain.drawBackground(graphics);
                    gameMain.drawStatusBar(graphics);
                    drawBoard(graphics);
                    drawTimer(graphics);
                    drawButtons(graphics);
                    gameMain.drawSoftKeys(graphics, 4);
                    // Left and right cycle the selection through buttons 0 to 4, wrapping from 0
                    // to 4 and from 4 to 0.
                    if (Assets.keyNum4 || Assets.keyLeft) {
                        stepCount--;
                        if (stepCount < 0) {
                            stepCount = 4;
                        }
                    }
                    if (Assets.keyNum6 || Assets.keyRight) {
                        stepCount++;
                        if (stepCount > 4) {
                            stepCount = 0;
                        }
                    }
                    if (!Assets.keyFire && !Assets.keyNum5) {
                        break;
                    }
                    if (stepCount == 4) {
                        // checkAnswer settles solved and the level before the animation starts.
                        checkAnswer(stepCount);
                        Assets.state = 100;
                        lastMoveTime = System.currentTimeMillis();
                        frameIndex = 0;
                        // prev starts on the dog's cell, which is also trail[0], so the first
                        // playback frame keeps the current facing.
                        prevX = curX;
                        prevY = curY;
                        break;
                    }
                    // Buttons 0 to 3 queue their index as a direction code; presses beyond ten
                    // moves are dropped.
                    byte move = (byte) stepCount;
                    if (moveCount < 10) {
                        moves[moveCount++] = move;
                    }
                    break;
                }
            case 4:
                if (isCountdownDone()) {
                    if (Assets.isTimedOut()) {
                        Assets.state = 5;
                        gameMain.drawBackground(graphics);
                        break;
                    }
                    drawFinished(graphics);
                    break;
                }
                gameMain.drawBackground(graphics);
                gameMain.drawStatusBar(graphics);
                drawBoard(graphics);
                drawTimer(graphics);
                drawButtons(graphics);
                drawIcon(graphics, solved);
                // Waits for fire, 5 or the left soft key, or until 3 s after the run began; a
                // playback longer than that passes straight on.
                if (!Assets.keyFire && !Assets.keyNum5 && !Assets.keySoftLeft && System.currentTimeMillis() - lastMoveTime <= 3000L) {
                    break;
                }
                solved = false;
                stepCount = 0;
                // The new puzzle uses the level already adjusted by checkAnswer.
                layoutLevel();
                Assets.state = 2;
                break;
            case 5:
                gameMain.drawBackground(graphics);
                drawResultDialog(graphics);
                gameMain.drawSoftKeys(graphics, 1);
                break;
            case 100:
                if (isCountdownDone()) {
                    if (Assets.isTimedOut()) {
                        Assets.state = 5;
                        gameMain.drawBackground(graphics);
                        break;
                    }
                    drawFinished(graphics);
                    break;
                }
                gameMain.drawBackground(graphics);
                gameMain.drawStatusBar(graphics);
                drawBoard(graphics);
                drawTimer(graphics);
                drawButtons(graphics);
                // Advances one trail cell per paint. At the end frameIndex rests on the last cell,
                // or on -1 with an empty trail, and the sound played follows solved.
                frameIndex++;
                if (frameIndex >= trailLength) {
                    frameIndex = trailLength - 1;
                    Assets.state = 4;
                    if (solved) {
                        gameMain.playMusic(gameMain.bingoSound);
                        break;
                    }
                    gameMain.playMusic(gameMain.wrongSound);
                }
                break;
            default:
                break;
        }
        Assets.resetKeys();
    }

    public final void releaseResources() {
        super.releaseResources();
    }

    /**
     * Frames of the dog sheet are grouped by grid size: a gridWidth of 3, 4 or 5 uses frames 1–5,
     * 6–10 or 11–15. Within a group these are the dog by facing (1–3), a blocking cell (4) and the
     * goal (5). Path cells use 16–18, buttons 19–23 and move icons 24–27.
     */
    private void drawBoard(Graphics graphics) {
        // Subtraction binds before the shift, so this is (240 - frameWidth) / 2, centring the
        // board on the 240-pixel width.
        int left = 240 - frameWidth >> 1;
        int barY = gameMain.barSprite.getBoundsHeight(0);
        dogSprite.drawFrame(graphics, 0, 0L, left, barY, 0, false);
        // Centre of cell (0,0); cell (c,r) is drawn at baseX + c*cellWidth and baseY +
        // r*cellHeight.
        int baseX = left + offsetX + (cellWidth >> 1);
        int baseY = barY + offsetY + (cellHeight >> 1);
        int startPxX = baseX + startX * cellWidth;
        int startPxY = baseY + startY * cellHeight;
        dogSprite.drawFrame(graphics, 5 + 5 * (gridWidth - 3), 0L, startPxX, startPxY, 0, false);
        for (int index = 0; index < targetTotal; index++) {
            int tx = baseX + targets[index][0] * cellWidth;
            int ty = baseY + targets[index][1] * cellHeight;
            dogSprite.drawFrame(graphics, 4 + 5 * (gridWidth - 3), 0L, tx, ty, 0, false);
        }
        // During playback, cells before frameIndex are drawn as path and the dog sits on
        // trail[frameIndex]. With no moves queued the trail is empty and the dog stays put.
        if (Assets.state == 100 && trailLength > 0) {
            int steps = frameIndex;
            for (int index = 0; index < steps; index++) {
                int col = trail[index] % gridWidth;
                int row = trail[index] / gridWidth;
                int px = baseX + col * cellWidth;
                int py = baseY + row * cellHeight;
                dogSprite.drawFrame(graphics, 16 + (gridWidth - 3), 0L, px, py, moveFlag, false);
            }
            curX = trail[steps] % gridWidth;
            curY = trail[steps] / gridHeight;
            // A step down sets facing 0, a step up sets 2, a step right sets 1, and a step left
            // sets 1 with moveFlag 2; no step keeps both.
            if (curX == prevX) {
                if (curY > prevY) {
                    facing = 0;
                    moveFlag = 0;
                } else if (curY < prevY) {
                    facing = 2;
                    moveFlag = 0;
                }
            } else if (curY == prevY) {
                if (curX > prevX) {
                    facing = 1;
                    moveFlag = 0;
                } else if (curX < prevX) {
                    facing = 1;
                    moveFlag = 2;
                }
            }
            prevX = curX;
            prevY = curY;
        }
        int curPxX = baseX + curX * cellWidth;
        int curPxY = baseY + curY * cellHeight;
        dogSprite.drawFrame(graphics, 1 + 5 * (gridWidth - 3) + facing, 0L, curPxX, curPxY, moveFlag, false);
        // Frame 42's bounds size the move icons, laid along the board's bottom from 9 pixels in
        // and spaced 2 pixels apart.
        int cellW = dogSprite.getBoundsWidth(42);
        int cellH = dogSprite.getBoundsHeight(42);
        left += 9;
        int movesY = barY + (frameHeight - 5 - 3 - cellH);
        for (int moveIndex = 0; moveIndex < moveCount; moveIndex++) {
            dogSprite.drawFrame(graphics, 24 + moves[moveIndex], 0L, left, movesY, 0, false);
            left += cellW + 2;
        }
    }

    /**
     * Five buttons sit selectorSprite frame 3's width plus 5 pixels apart. Each gets a selector
     * frame shifted up and left by half that width, plus a dog-sheet icon, and frame 4 marks the
     * button at stepCount.
     */
    private void drawButtons(Graphics graphics) {
        int halfWidth = selectorSprite.getBoundsWidth(3) >> 1;
        int firstX = (240 - (selectorSprite.getBoundsWidth(3) << 2) - 15) / 2;
        int baseY = 295 - selectorSprite.getBoundsHeight(3);
        for (int index = 0; index < 5; index++) {
            selectorSprite.drawFrame(graphics, 0, System.currentTimeMillis(), firstX + index * (selectorSprite.getBoundsWidth(3) + 5) - halfWidth, baseY - halfWidth, 0, true);
            dogSprite.drawFrame(graphics, index + 19, 0L, firstX + index * (selectorSprite.getBoundsWidth(3) + 5), baseY, 0, false);
            if (index == stepCount) {
                selectorSprite.drawFrame(graphics, 4, 0L, firstX + index * (selectorSprite.getBoundsWidth(3) + 5) - halfWidth, baseY - halfWidth, 0, false);
            }
        }
    }

    /**
     * Sizes the grid, puts the goal on an edge, walks it inward while placing blocking cells
     * beside it, and then puts the dog where no single slide reaches the goal.
     */
    private void layoutLevel() {
        targetTotal = targetCounts[level];
        gridWidth = gridHeight = gridSizes[level];
        // The grid uses frame 0 less 12 by 10 pixels. A 150-pixel frame with gridWidth 4 would
        // give cellWidth 34 and offsetX (150 - 136) >> 1 = 7.
        cellWidth = (dogSprite.getBoundsWidth(0) - 12) / gridWidth;
        cellHeight = (dogSprite.getBoundsHeight(0) - 10) / gridHeight;
        offsetX = frameWidth - cellWidth * gridWidth >> 1;
        offsetY = frameHeight - cellHeight * gridHeight >> 1;
        int cells;
        int index = Assets.randomInt(cells = gridWidth * gridHeight);
        this.startX = index % gridWidth;
        this.startY = index / gridWidth;
        int wrapCol;
        // Redraws while the cell is off every edge (not the left column, top row, right column or
        // bottom row), so the goal starts on the border; wrapCol is 0 exactly on the right column.
        for (wrapCol = (index + 1) % gridWidth; this.startX != 0 && index >= gridWidth && wrapCol != 0 && this.startY != gridHeight - 1; wrapCol = (index + 1) % gridWidth) {
            index = Assets.randomInt(cells);
            this.startX = index % gridWidth;
            this.startY = index / gridWidth;
        }
        // Corners take the first match in this order: left passes 0, top 2, right 1, bottom 3.
        if (this.startX == 0) {
            placeStart(0);
        } else if (index < gridWidth) {
            placeStart(2);
        } else if (wrapCol == 0) {
            placeStart(1);
        } else if (this.startY == gridHeight - 1) {
            placeStart(3);
        }
        // Fixed before the walk below moves startX and startY, so the dog's distance check
        // measures from this edge cell.
        int startIndex = this.startY * gridWidth + this.startX;
        this.direction = -1;
        // The first blocking cell comes from tryStep on the goal's edge. On level 3 the second
        // turns 90 degrees from the last move: left turns up, right down, up right and down left.
        // Its blocking cell goes on the side the goal was moving toward.
        for (int target = 0; target < targetTotal; target++) {
            if (this.direction == -1) {
                if (!tryStep(startX, startY, 2, target) && !tryStep(startX, startY, 1, target) && !tryStep(startX, startY, 3, target)) {
                    tryStep(startX, startY, 0, target);
                }
            } else {
                int cy = startY;
                int cx = startX;
                switch (direction) {
                    case 0:
                        if (cy != 0) {
                            // randomInt(cy - 1) is 0 when cy is 1, so the step is then -1;
                            // otherwise the goal rises 1 to cy - 1 rows before clampCount.
                            int delta = clampCount(cy, -(Assets.randomInt(cy - 1) + 1), gridHeight);
                            direction = 0;
                            if (cx != 0) {
                                int cell = cy * gridWidth + cx - 1;
                                targets[target][0] = cell % gridWidth;
                                targets[target][1] = cell / gridWidth;
                            }
                            setPosition(cx, cy, 0, delta);
                        }
                        break;
                    case 1:
                        if (cy != gridHeight - 1) {
                            int delta = clampCount(cy, Assets.randomInt(gridHeight - 2 - cy) + 1, gridHeight);
                            direction = 1;
                            if (cx != gridWidth - 1) {
                                int cell = cy * gridWidth + cx + 1;
                                targets[target][0] = cell % gridWidth;
                                targets[target][1] = cell / gridWidth;
                            }
                            setPosition(cx, cy, 0, delta);
                        }
                        break;
                    case 2:
                        if (cx != gridWidth - 1) {
                            int delta = clampCount(cx, Assets.randomInt(gridWidth - 2 - cx) + 1, gridWidth);
                            direction = 2;
                            if (cy != gridHeight - 1) {
                                int cell = (cy - 1) * gridWidth + cx;
                                targets[target][0] = cell % gridWidth;
                                targets[target][1] = cell / gridWidth;
                            }
                            setPosition(cx, cy, delta, 0);
                        }
                        break;
                    case 3:
                        if (cx != 0) {
                            int delta = clampCount(cx, -(Assets.randomInt(cx - 1) + 1), gridWidth);
                            direction = 3;
                            if (cy != gridHeight - 1) {
                                int cell = (cy + 1) * gridWidth + cx;
                                targets[target][0] = cell % gridWidth;
                                targets[target][1] = cell / gridWidth;
                            }
                            setPosition(cx, cy, delta, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Redraws until the cell is at least cells / 3 away in row-major index from the edge start
        // (5 on a 4 by 4 grid), is not blocking, and shares neither row nor column with the goal.
        int candidate = Assets.randomInt(cells);
        while (true) {
            if (Math.abs(startIndex - candidate) >= cells / 3 && !isTarget(candidate)) {
                int col = candidate % gridWidth;
                int row = candidate / gridWidth;
                if (col != startX && row != startY) {
                    curX = candidate % gridWidth;
                    curY = candidate / gridHeight;
                    // A new puzzle clears the queued moves and the trail.
                    moveCount = 0;
                    trailLength = 0;
                    facing = 0;
                    moveFlag = 0;
                    return;
                }
            }
            candidate = Assets.randomInt(cells);
        }
    }

    /**
     * Keeps the goal at least targetTotal cells from both ends of its edge by redrawing the free
     * coordinate. A height of 3 with one blocking cell leaves only row 1, and a height of 5 with
     * two leaves only row 2.
     */
    private void placeStart(int edge) {
        switch (edge) {
            case 0:
            case 1:
                while (gridHeight - startY <= targetTotal || startY < targetTotal) {
                    startY = Assets.randomInt(gridHeight);
                }
                break;
            case 2:
            case 3:
                while (gridWidth - startX <= targetTotal || startX < targetTotal) {
                    startX = Assets.randomInt(gridWidth);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when (x,y) lies on the edge its direction leaves: 0 moves left from the right
     * column, 1 right from the left column, 2 up from the bottom row, 3 down from the top row. The
     * blocking cell goes below the start for 0 and 1, or right of it for 2 and 3, when that stays
     * on the grid. A false result sends the caller to the next direction from wherever setPosition
     * left the goal.
     */
    private boolean tryStep(int x, int y, int dir, int idx) {
        switch (dir) {
            case 0:
                if (x == gridWidth - 1) {
                    // Moves 1 to gridWidth - 1 columns left, before clampCount.
                    int delta = clampCount(x, -(Assets.randomInt(gridWidth - 1) + 1), gridWidth);
                    direction = 0;
                    if (y != gridHeight - 1) {
                        int cell = (y + 1) * gridWidth + x;
                        targets[idx][0] = cell % gridWidth;
                        targets[idx][1] = cell / gridWidth;
                    }
                    return setPosition(x, y, delta, 0);
                }
                break;
            case 1:
                if (x == 0) {
                    int delta = clampCount(x, Assets.randomInt(gridWidth - 1) + 1, gridWidth);
                    direction = 1;
                    if (y != gridHeight - 1) {
                        int cell = (y + 1) * gridWidth + x;
                        targets[idx][0] = cell % gridWidth;
                        targets[idx][1] = cell / gridWidth;
                    }
                    return setPosition(x, y, delta, 0);
                }
                break;
            case 2:
                if (y == gridHeight - 1) {
                    int delta = clampCount(y, -(Assets.randomInt(gridHeight - 1) + 1), gridHeight);
                    direction = 2;
                    if (x != gridWidth - 1) {
                        int cell = y * gridWidth + x + 1;
                        targets[idx][0] = cell % gridWidth;
                        targets[idx][1] = cell / gridWidth;
                    }
                    return setPosition(x, y, 0, delta);
                }
                break;
            case 3:
                if (y == 0) {
                    int delta = clampCount(y, Assets.randomInt(gridHeight - 1) + 1, gridHeight);
                    direction = 3;
                    if (x != gridWidth - 1) {
                        int cell = y * gridWidth + x + 1;
                        targets[idx][0] = cell % gridWidth;
                        targets[idx][1] = cell / gridWidth;
                    }
                    return setPosition(x, y, 0, delta);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only 5-wide grids are adjusted. A step that would land on the last index loses one, and one
     * that would land on 0 gains one. From pos 4, a step of -4 becomes -3 and lands on 1.
     */
    private static int clampCount(int pos, int delta, int size) {
        if (pos + delta == size - 1 && size > 4) {
            --delta;
        }
        if (pos + delta == 0 && size > 4) {
            ++delta;
        }
        return delta;
    }

    /**
     * Stores the new goal cell even when it returns false. It returns true only when the goal
     * moved and now lies off every border row and column.
     */
    private boolean setPosition(int x, int y, int dx, int dy) {
        int nx = x + dx;
        int ny = y + dy;
        startX = nx;
        startY = ny;
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (nx == 0 || ny == 0) {
            return false;
        }
        if (nx == gridWidth - 1 || ny == gridHeight - 1) {
            return false;
        }
        return true;
    }

    /**
     * Compares the first targetTotal pairs as row-major indexes.
     */
    private boolean isTarget(int cell) {
        for (int index = 0; index < targetTotal; index++) {
            if (targets[index][1] * gridWidth + targets[index][0] == cell) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each queued move slides the dog a cell at a time from where the last move ended. On a 3 by 3
     * grid with nothing in the way, a right move from cell 6 appends 6, 7 and 8, then stays on 8
     * and stops. Reaching the goal skips the remaining moves.
     */
    public final void checkAnswer(int step) {
        int endCell = curY * gridWidth + curX;
        int targetCell = startY * gridWidth + startX;
        for (int moveIndex = 0; moveIndex < moveCount; moveIndex++) {
            int pos = endCell;
            byte dir = moves[moveIndex];
            boolean stop = false;
            int last = pos;
            // Each move's starting cell is recorded, so a move that cannot go anywhere still adds
            // one trail entry.
            trail[trailLength++] = (byte) pos;
            while (!stop) {
                stop = isTarget(pos);
                int next = pos;
                switch (dir) {
                    case 0:
                        // Left is refused when pos - 1 would wrap to the previous row's last
                        // column, and right when pos + 1 starts a new row. Up and down are refused
                        // when they would leave the grid.
                        next = pos - 1 >= 0 && (pos - 1) % gridWidth != gridWidth - 1 ? pos - 1 : pos;
                        break;
                    case 1:
                        next = (pos + 1) % gridWidth != 0 ? pos + 1 : pos;
                        break;
                    case 2:
                        next = pos - gridWidth >= 0 ? pos - gridWidth : pos;
                        break;
                    case 3:
                        next = pos + gridWidth < gridWidth * gridHeight ? pos + gridWidth : pos;
                    default:
                        break;
                }
                // A blocking cell ahead ends the slide with pos on the cell before it.
                if (isTarget(next)) {
                    break;
                }
                pos = next;
                // A step that did not move means a wall, which ends the slide without adding to
                // trail.
                if (last != pos && !stop) {
                    trail[trailLength++] = (byte) pos;
                } else {
                    stop = true;
                }
                last = pos;
                int col = pos % gridWidth;
                int row = pos / gridWidth;
                // Reaching the goal stops the slide at once. So does reaching column 0 moving
                // left, row 0 moving up, or the last row moving down.
                if ((col == 0 && dir == 0) || (col == gridWidth * gridHeight - 1 && dir == 1) || (row == gridHeight - 1 && dir == 3) || (row == 0 && dir == 2) || pos == startX + gridWidth * startY) {
                    stop = true;
                }
            }
            endCell = pos;
            if (pos == targetCell) {
                break;
            }
        }
        // A win raises the level to at most 3 and counts in rightCount. A loss lowers it to no less
        // than 0 and counts in wrongCount; both counts appear in the result dialog.
        solved = endCell == targetCell;
        if (solved) {
            if (++level > 3) {
                level = 3;
            }
            super.rightCount++;
            return;
        }
        if (--level < 0) {
            level = 0;
        }
        wrongCount++;
    }
}
