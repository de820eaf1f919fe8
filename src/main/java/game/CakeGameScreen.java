/*
 * Runs a timed missing-number puzzle: one to three numbers sit on a cake beside a target sum, and
 * the player picks, from four choice boxes, the value that makes the numbers add up to the target.
 * update and paint share the inherited state field: paint's state 0 draws until drawCountdown
 * returns -1, state 1 starts a 60999 ms timer, state 2 takes left, right and fire input, state 4
 * shows the outcome, and state 5 shows the result until update sees the left soft key. setLevel
 * fills a pool of set indices for a level, buildRound draws one set's numbers, target and choices,
 * and moveCursor scores a pick and moves the level up or down. All three tables are indexed
 * [level][set], so pickOptions, sumRanges and shapeRanges need the same count of sets at each
 * level (6, 6, 5, 5, 4, 3).
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CakeGameScreen extends Assets {
	/**
	 * Correct answers needed to clear each level, indexed by level; its length also sets
	 * levelLimit.
	 */
	private static int[] levelSizes = {
		3, 3, 3, 3, 3, 2
	};

	/**
	 * Per level and set, one {low, high} pair for each number shown, so a set shows one, two or
	 * three numbers; slotIndex and digitStyle hold three entries, so no set may list more than
	 * three pairs.
	 */
	private static int[][][][] pickOptions = {
		{
			{
				{ 1, 5 }
			},
			{
				{ 6, 10 }
			},
			{
				{ 10, 15 }
			},
			{
				{ 20, 30 }
			},
			{
				{ 30, 70 }
			},
			{
				{ 35, 70 }
			}
		},
		{
			{
				{ 20, 50 }
			},
			{
				{ 32, 48 }
			},
			{
				{ 27, 69 }
			},
			{
				{ 41, 78 }
			},
			{
				{ 75, 120 }
			},
			{
				{ 90, 145 }
			}
		},
		{
			{
				{ 5, 8 },
				{ 4, 6 }
			},
			{
				{ 2, 10 },
				{ 5, 9 }
			},
			{
				{ 11, 20 },
				{ 10, 15 }
			},
			{
				{ 26, 38 },
				{ 17, 22 }
			},
			{
				{ 42, 51 },
				{ 22, 30 }
			}
		},
		{
			{
				{ 5, 10 },
				{ 2, 6 },
				{ 1, 7 }
			},
			{
				{ 1, 10 },
				{ 5, 9 },
				{ 11, 20 }
			},
			{
				{ 15, 20 },
				{ 21, 32 },
				{ 32, 41 }
			},
			{
				{ 30, 40 },
				{ 10, 20 },
				{ 5, 9 }
			},
			{
				{ 1, 9 },
				{ 40, 57 },
				{ 21, 34 }
			}
		},
		{
			{
				{ 110, 115 },
				{ 70, 87 },
				{ 5, 9 }
			},
			{
				{ 7, 33 },
				{ 61, 91 },
				{ 277, 342 }
			},
			{
				{ 2, 50 },
				{ 35, 102 },
				{ 111, 127 }
			},
			{
				{ 137, 180 },
				{ 190, 215 },
				{ 66, 99 }
			}
		},
		{
			{
				{ 210, 222 },
				{ 230, 333 },
				{ 312, 340 }
			},
			{
				{ 197, 203 },
				{ 204, 214 },
				{ 300, 322 }
			},
			{
				{ 111, 233 },
				{ 77, 88 },
				{ 96, 116 }
			}
		}
	};

	/**
	 * Per level and set, the {low, high} bounds the target sum is drawn from.
	 */
	private static int[][][] sumRanges = {
		{
			{ 5, 10 },
			{ 10, 20 },
			{ 20, 30 },
			{ 40, 60 },
			{ 75, 110 },
			{ 85, 115 }
		},
		{
			{ 55, 72 },
			{ 67, 72 },
			{ 80, 100 },
			{ 85, 105 },
			{ 125, 150 },
			{ 157, 189 }
		},
		{
			{ 17, 28 },
			{ 22, 30 },
			{ 47, 62 },
			{ 67, 77 },
			{ 87, 101 }
		},
		{
			{ 30, 55 },
			{ 50, 80 },
			{ 99, 115 },
			{ 82, 103 },
			{ 120, 135 }
		},
		{
			{ 260, 280 },
			{ 499, 699 },
			{ 305, 345 },
			{ 555, 580 }
		},
		{
			{ 1000, 1100 },
			{ 808, 1025 },
			{ 440, 533 }
		}
	};

	/**
	 * Per level and set, three {lowPercent, highPercent} pairs, each giving the percentage of the
	 * answer used to make one wrong choice.
	 */
	private static int[][][] shapeRanges = {
		{
			{ 210, 229, 110, 160, 229, 250 },
			{ 90, 160, 110, 180, 200, 220 },
			{ 110, 170, 210, 250, 170, 190 },
			{ 210, 229, 120, 190, 229, 250 },
			{ 190, 200, 140, 190, 180, 229 },
			{ 200, 240, 140, 180, 270, 280 }
		},
		{
			{ 180, 190, 50, 90, 80, 90 },
			{ 180, 190, 130, 170, 100, 200 },
			{ 210, 260, 30, 90, 120, 180 },
			{ 130, 190, 70, 90, 110, 170 },
			{ 130, 190, 70, 90, 80, 120 },
			{ 229, 290, 70, 120, 120, 180 }
		},
		{
			{ 140, 190, 40, 60, 30, 70 },
			{ 250, 280, 80, 90, 40, 50 },
			{ 110, 150, 20, 40, 10, 30 },
			{ 90, 150, 30, 70, 10, 30 },
			{ 90, 150, 30, 80, 10, 40 }
		},
		{
			{ 101, 172, 4, 62, 1, 3 },
			{ 50, 50, 60, 70, 80, 90 },
			{ 110, 190, 20, 180, 90, 190 },
			{ 120, 180, 20, 180, 70, 120 },
			{ 70, 90, 10, 60, 120, 190 }
		},
		{
			{ 50, 50, 60, 70, 110, 190 },
			{ 50, 50, 120, 170, 80, 90 },
			{ 120, 190, 60, 70, 80, 90 },
			{ 50, 50, 60, 70, 80, 90 }
		},
		{
			{ 50, 50, 60, 70, 80, 90 },
			{ 50, 50, 60, 70, 80, 90 },
			{ 50, 90, 10, 40, 90, 120 }
		}
	};

    private int currentSet = 0;  
    private int currentLevel = 0; 
    private Vector numbers; 
    private int correctIndex = 0;  

    private Sprite numberSprite;
    private Sprite cakeSprite;
    private Vector choices;
    private int levelCount = 0;  
    /**
     * Set indices of the current level still in the pool; setLevel refills it and rounds draw from
     * it.
     */
    private Vector remaining;
    private int targetSum = 0;  
    /**
     * Correct answers so far in the current level; reaching levelCount moves up a level.
     */
    private int stepIndex = 0; 
    private int originX;
    private int levelLimit = levelSizes.length;
    /**
     * Slot (0 to 2) each number is drawn in, kept distinct by buildRound.
     */
    private int[] slotIndex = new int[3];
    /**
     * Per number, 0 or 1, added to cake frame 2 to pick the backing frame.
     */
    private int[] digitStyle = new int[3];
    
	public CakeGameScreen(GameCanvas c) {
		super(c);
	}
	
	/**
	 * Only the sprites this screen created are dropped; the parent releases its own first.
	 */
	public final void releaseResources() {
		super.releaseResources();
		boardSprite = null;
		cakeSprite = null;
		numberSprite = null;
	}
	
	/**
	 * tickLoading runs after each of the first two sprites, so loading progress moves between
	 * reads.
	 */
	public final void loadResources() {
		super.loadResources();
		numberSprite = new Sprite(ResourceLoader.getInstance().readResource("number.ajo"), 0, true);
		super.gameMain.tickLoading();
		cakeSprite = new Sprite(ResourceLoader.getInstance().readResource("cake.ajo"), 0, true);
		super.gameMain.tickLoading();
		new NumberFont(cakeSprite);
		boardSprite = new Sprite(ResourceLoader.getInstance().readResource("gameBG.ajo"),0,true);
	}
	

	public final int update() {
		switch (state) {
		    // Starts at level 0 and builds the first round from a random set in the fresh pool.
		    case 1: // Start screen
			setLevel(0);
			buildRound(((Integer)remaining.elementAt(Assets.randomAtLeast(0,remaining.size()-1))).intValue());
			break;
		    // The result screen stays until the left soft key is read.
		    case 5: // Game over
			if(keySoftLeft) {
				finishStage();
			}
			break;
		}
		return -1;
	}

	public final void paint(Graphics g) {
		switch (state) {
		    case 0:
			gameMain.drawGrid(g);
			gameMain.drawStatusBar(g);
			drawDialogBox(g);
			if(drawCountdown(g) == -1) {
				state = 1;
			}
			break;
		    case 1:
			gameMain.drawGrid(g);
			gameMain.drawStatusBar(g);
			drawDialogBox(g);
			// Centres four choice boxes with 10 px gaps on a 240 px screen; a box 50 px wide gives
			// (240 - (200 + 30)) / 2 = 5.
			originX = (240 - ((selectorSprite.getBoundsWidth(0)*4) + 10*3))/2;
			durationMs = 60999L;
			startTime = System.currentTimeMillis();
			state = 2; // Switch state to running
			break;
		    case 2:
			// Once the inherited countdown check passes, a timeout moves to the result state and
			// anything else draws the finished view instead of the board.
			if (isCountdownDone()) {
				if (isTimedOut()) {
					state = 5;
					gameMain.drawGrid(g);
					break;
				}
				drawFinished(g);
				break;
			}
			gameMain.drawGrid(g);
			gameMain.drawStatusBar(g);
			drawDialogBox(g);
			drawTimer(g);
			drawChoices(g);
			drawNumbers(g);
			gameMain.drawSoftKeys(g, 4);
			// The cursor wraps over the four choices, so left from 0 lands on 3 and right from 3
			// lands on 0.
			if (keyNum4 || keyLeft) { 
				stepCount--;
				if (stepCount < 0) {
					stepCount = 3;
				}
			}
			if (keyNum6 || keyRight) { 
				stepCount++;
				if (stepCount > 3) {
					stepCount = 0;
				}
			}
			// The pick is scored at once and the time kept so state 4 can end its pause after 3000
			// ms.
			if (keyFire || keyNum5) {
				moveCursor(stepCount); 
				state = 4; 
				lastMoveTime = System.currentTimeMillis();
			}
			break;
		    case 4:
			if (isCountdownDone()) {
				if (isTimedOut()) {
					state = 5;
					gameMain.drawGrid(g);
					break;
				}
				drawFinished(g);
				break;
			}
			gameMain.drawGrid(g);
			gameMain.drawStatusBar(g);
			drawDialogBox(g);
			drawTimer(g);
			drawChoices(g);
			drawNumbers(g);
			drawIcon(g, solved); 
			// The next round is built before returning to state 2, so moveCursor's level change is
			// already in place.
			if (keyFire || keyNum5 || keySoftLeft || (System.currentTimeMillis() - lastMoveTime) > 3000L) { // dismiss on a key press or once the pause has elapsed
				solved = false; 
				stepCount = 0;
				buildRound(((Integer)remaining.elementAt(Assets.randomInt(remaining.size()))).intValue());
				state = 2;
			}
			break;
		    case 5:
			gameMain.drawGrid(g);
			drawResultDialog(g); 
			gameMain.drawSoftKeys(g, 1); 
			break;
		}
		// Runs after every state branch, clearing the key flags read above.
		resetKeys();
	}
	

	/**
	 * Animated cursor frame over the box at stepCount, using the same spacing as drawChoices.
	 */
	public final void drawCursor(Graphics g) {
		selectorSprite.drawFrame(g, 4, System.currentTimeMillis(), originX + stepCount*(selectorSprite.getBoundsWidth(3) + 10), (295 - selectorSprite.getBoundsHeight(3)), 0, true);					
	}

	/**
	 * Each box's x is originX plus i times (box width + 10); boxes rest on y = 295 with the cake
	 * icon and value centred in them.
	 */
	private void drawChoices(Graphics g) {
		for (int i = 0; i < choices.size(); i++) {
			if(state == 2) {
				selectorSprite.drawFrame(g, 0, System.currentTimeMillis(), originX + i*(selectorSprite.getBoundsWidth(3) + 10), (295 - selectorSprite.getBoundsHeight(3)), 0, true);
			} else {
				selectorSprite.drawFrame(g, 0, System.currentTimeMillis(), originX + i*(selectorSprite.getBoundsWidth(3) + 10), (295 - selectorSprite.getBoundsHeight(3)), 0, true);
				// While the outcome shows, the correct box gets frame 1 and the player's pick, if
				// different, frame 2.
				if(state == 4) {
					if(answerIndex == i) {
						selectorSprite.drawFrame(g, 1, System.currentTimeMillis(), originX + i*(selectorSprite.getBoundsWidth(3) + 10), (295 - selectorSprite.getBoundsHeight(3)), 0, true);
					} else if(stepCount == i) {
						selectorSprite.drawFrame(g, 2, System.currentTimeMillis(), originX + i*(selectorSprite.getBoundsWidth(3) + 10), (295 - selectorSprite.getBoundsHeight(3)), 0, true);
					}
				}
			}
			cakeSprite.drawFrame(g, 5, 0, originX + i*(selectorSprite.getBoundsWidth(3) + 10) + selectorSprite.getBoundsWidth(3)/2 - cakeSprite.getBoundsWidth(5)/2, (295 - selectorSprite.getBoundsHeight(3)/2) - cakeSprite.getBoundsHeight(5)/2, 0, true);
			gameMain.headerFont.drawText(g, ((Integer)choices.elementAt(i)).toString(), originX + i*(selectorSprite.getBoundsWidth(3) + 10) + selectorSprite.getBoundsWidth(3)/2, (295 - selectorSprite.getBoundsHeight(3)/2), 3);
		}
		drawCursor(g);
	}
	
	/**
	 * Draw the numbers
	 *
	 * @param g graphics context
	 */
	private void drawNumbers(Graphics g) {
		// Frames are laid out from the top: below the status bar comes the cake, then the number
		// slots half a cake lower.
		int top_pad = gameMain.barSprite.getBoundsHeight(0) + 5;
		cakeSprite.drawFrame(g, 1, 0, (240 - cakeSprite.getBoundsWidth(0))>>1, top_pad+1, 0, true);
		top_pad += cakeSprite.getBoundsHeight(0)/2;  
		int shape_pad = cakeSprite.getBoundsWidth(2)+1;
		// Three slots of shape_pad width are centred on x = 120, the middle of the screen.
		int left_start = 120 - (shape_pad*3)/2;
		for (int i = 0; i < numbers.size(); i++) {
			// Drawing goes by slotIndex, not by i, so the numbers appear in the shuffled slot
			// order.
			cakeSprite.drawFrame(g, 2+digitStyle[i], 0, left_start + slotIndex[i]*shape_pad, top_pad, 0, true);
			cakeSprite.drawFrame(g, 4, 0, left_start + slotIndex[i]*shape_pad, top_pad, 0, true);
			Assets.drawNumber(g, numberSprite, ((Integer)numbers.elementAt(i)).intValue(), 
				left_start + slotIndex[i]*shape_pad + cakeSprite.getBoundsWidth(4)/2 - (numbers.size()*numberSprite.getBoundsWidth(0))/2 + 10, top_pad + cakeSprite.getBoundsHeight(4) - numberSprite.getBoundsHeight(0), 0);
		}
		// The target sum sits three quarters down the board, over cake frame 6.
		top_pad = gameMain.barSprite.getBoundsHeight(0) + 5 + (boardSprite.getBoundsHeight(0)*3)/4;
		cakeSprite.drawFrame(g, 6, 0, 120 - cakeSprite.getBoundsWidth(6)/2, top_pad - cakeSprite.getBoundsHeight(6)/2, 0, true);
		Assets.drawNumber(g, numberSprite, this.targetSum, 123, top_pad-5, 0);
	}
	
    /**
     * Evaluate the selected choice and advance or step back the level
     * @param pos selected choice index
     */
    public final void moveCursor(int pos) {
	// A wrong pick restarts the level at level 0, and above it drops one level with stepIndex one
	// short of levelCount.
	solved = (pos == correctIndex);
	if (!solved) {
	    wrongCount++;
		    if(currentLevel == 0) {
			    stepIndex = 0;
			    removeIfFirst(currentSet, remaining);
			    if(remaining.size() <= 0) {
				    setLevel(currentLevel);
			    }
		    } else {
			    // Example: a miss at level 2 returns to level 1 with stepIndex 2 of 3, so one
			    // correct answer climbs back to level 2.
			    currentLevel--;
			    setLevel(currentLevel); 
			    stepIndex = levelCount - 1; 
		    }
		    gameMain.playMusic(gameMain.wrongSound);
	} else {
	    rightCount++; 
	    stepIndex++;  
	    // Within the level, the played set leaves the pool only when it is at the head of the
	    // list; an empty pool is refilled.
	    if(stepIndex < levelCount) {
		    removeIfFirst(currentSet, remaining); 
		    if(remaining.size() <= 0) {
			    setLevel(currentLevel);
		    }
	    } else {
		    stepIndex = 0; 
		    // After the last level (levelLimit - 1) play wraps to level 0; setLevel also gives a
		    // fresh pool.
		    if(currentLevel < levelLimit - 1) {
			    currentLevel++;
			    setLevel(currentLevel); 
		    } else {
			    setLevel(0);  
		    }
	    }
	    gameMain.playMusic(gameMain.bingoSound);
	}
    }

    private void setLevel(int level) {
	    currentLevel = level; 
	    levelCount = levelSizes[level];  
	    remaining = new Vector(); 
	    // The pool holds every set index of the level, 0 up to the count of shapeRanges rows.
	    for(int i = 0; i < CakeGameScreen.shapeRanges[level].length; i++) {
		    remaining.addElement(new Integer(i));
	    }
    }
    /**
     * Build the numbers, target sum and answer choices of a round
     *
     * @param set index of the set within the current level
     */ 
    private void buildRound(int set) {
	currentSet = set; 
	int cumulativeTotal = 0; 
	numbers = new Vector();
	int availablePositions = 0;
	    for(int i = 0; i < CakeGameScreen.pickOptions[currentLevel][currentSet].length; i++) {
		int styleIndex = Assets.randomInt(2);
		// Each number comes from its pickOptions pair, with the upper bound lowered by one before
		// the randomAtLeast call.
		int thisNumber = Assets.randomAtLeast(CakeGameScreen.pickOptions[currentLevel][currentSet][i][0], CakeGameScreen.pickOptions[currentLevel][currentSet][i][1] - 1);
		numbers.addElement(new Integer(thisNumber));
		// Slots are re-drawn until the availablePositions bitmask shows a free one, so no two
		// numbers share a slot.
		int position = 0;
		while((availablePositions & (1<<(position = Assets.randomInt(3)))) != 0);
		availablePositions |= 1<<position; 
		slotIndex[i] = position;
		digitStyle[i] = styleIndex;
		cumulativeTotal += thisNumber;
	    }
	int thisTotal = Assets.randomAtLeast(CakeGameScreen.sumRanges[currentLevel][currentSet][0], CakeGameScreen.sumRanges[currentLevel][currentSet][1]);
	int maxSum = thisTotal;  
	// The target must differ from the numbers' total by at least 4; otherwise it is re-drawn as
	// the lower-range draw plus randomInt(10).
	while(thisTotal == cumulativeTotal || Math.abs(thisTotal - cumulativeTotal ) < 4) {
		thisTotal = maxSum + Assets.randomInt(10);
	}
	// From here cumulativeTotal holds the answer: for the number 3 and target 9 it is 6.
	cumulativeTotal = thisTotal - cumulativeTotal;  
	// With six entries per shapeRanges row this gives randomInt(4); insertElementAt later needs a
	// position no greater than the three wrong choices.
	correctIndex = Assets.randomInt(CakeGameScreen.shapeRanges[currentLevel][currentSet].length/2 + 1);  
	choices = new Vector(); 
	    // Each pass builds one wrong choice from a percentage pair, e.g. answer 6 at 150 % gives
	    // 9.
	    for(int i = 0; i < CakeGameScreen.shapeRanges[currentLevel][currentSet].length/2; i++) {
		int lowerMult = CakeGameScreen.shapeRanges[currentLevel][currentSet][i<<1]; 
		int upperMult = CakeGameScreen.shapeRanges[currentLevel][currentSet][(i<<1)  + 1];
		// Bounds are scaled by 100 and the draw divided back, giving a whole percentage within the
		// pair.
		int multiplier = Assets.randomAtLeast(lowerMult*100, upperMult*100)/100;
		// 100 % would reproduce the answer itself.
		while(multiplier == 100) { // Not allowed
			multiplier = Assets.randomAtLeast(lowerMult*100, upperMult*100)/100;
		}
		boolean foundValue = false;
		// Up to 50 draws look for a value not already among the choices.
		for(int j = 0; j < 50; j++) {
			if(!containsValue((cumulativeTotal*multiplier)/100, choices)) {
				foundValue = true;
				break;
			}
			multiplier = Assets.randomAtLeast(lowerMult*100, upperMult*100)/100;
		}
		// If none was found, 100 to 199 % is tried for answers above 5 and 200 to 299 % for
		// smaller ones, where low percentages round back to the same values.
		if(cumulativeTotal > 5) {
			while(!foundValue && containsValue((cumulativeTotal*multiplier)/100, choices)) {
				multiplier = 100 + Assets.randomInt(100);
			}
		} else {
			while(!foundValue && containsValue((cumulativeTotal*multiplier)/100, choices)) {
				multiplier = 200 + Assets.randomInt(100);
			}
		}
		// Rounding can still land on the correct answer, as with 120 % of 4 giving 4, so 300
		// points are added, again while the value is already among the choices.
		while((cumulativeTotal*multiplier)/100 == cumulativeTotal || containsValue((cumulativeTotal*multiplier)/100, choices)) {
			multiplier += 300;
		}
		choices.addElement(new Integer((cumulativeTotal*multiplier)/100));
	}
	// The answer goes in at correctIndex, shifting later wrong choices right, and answerIndex
	// records it for highlighting.
	choices.insertElementAt(new Integer(cumulativeTotal), correctIndex);
	this.targetSum = thisTotal;
	answerIndex = correctIndex;
	}

    /**
     * Linear scan over Integer elements; an empty list gives false.
     */
    private static boolean containsValue(int value, Vector list) {
    	boolean result = false;
    	for(int i = 0; i < list.size(); i++) {
    		if(value == ((Integer)list.elementAt(i)).intValue()) {
    			result = true;
    		}
    	}
    	return result;
    }


    /**
     * Removes only a head element equal to number; anywhere else, or in an empty list, nothing
     * changes.
     */
    private static void removeIfFirst(int number, Vector list) {
    	if(0 < list.size() && number == ((Integer)list.elementAt(0)).intValue()) {
    		list.removeElementAt(0);
    	}	
    }
}
