/*
 * Shared base for stage screens: it keeps the level, the right and wrong counts, a static timer
 * made of startTime and durationMs, a static state byte and static key flags, and it loads the
 * common sprites. Subclasses override update, paint and checkAnswer, which do nothing here. They
 * call loadResources before drawing and finishStage when a stage ends. isCountdownDone folds
 * canvas pauses into startTime, so the timer skips paused time. finishStage hands control back to
 * the canvas, either for the next quick-play round or for a new game.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Assets {
	public GameCanvas gameMain;
	public int level;
	public boolean solved;
	public int answerIndex;
	public int stepCount;
	public int rightCount;
	public int wrongCount;
	/**
	 * Static, so constructing any screen resets the timer for all screens.
	 */
	public static long startTime;
	public static long durationMs;
	public long pausedTime;
	public long lastMoveTime;
	/**
	 * Static phase of the current screen's state machine, reset to 0 by the constructor.
	 */
	public static byte state;
	private static Random random;
	public Sprite boardSprite;
	private Sprite countdownSprite;
	private NumberFont countdown;
	private Sprite dogIconSprite;
	public Sprite selectorSprite;
	private Sprite fontSprite;
	public static Sprite dialogSprite;
	private Sprite timerSprite;
	public static boolean keyUp;
	public static boolean keyDown;
	public static boolean keyLeft;
	public static boolean keyRight;
	public static boolean keyNum1;
	public static boolean keyNum2;
	public static boolean keyNum3;
	public static boolean keyNum4;
	public static boolean keyFire;
	public static boolean keyNum6;
	public static boolean keyNum7;
	public static boolean keyNum8;
	public static boolean keyNum9;
	public static boolean keyNum5;
	public static boolean keySoftLeft;

	public Assets(GameCanvas canvas) {
		this.gameMain = canvas;
		startTime = 0L;
		durationMs = 0L;
		state = 0;
		random = new Random();
		solved = false;
		answerIndex = 0;
		stepCount = 0;
		rightCount = 0;
		wrongCount = 0;
		level = 0;
	}

	public int update() {
		return -1;
	}

	/**
	 * A lastPauseTime other than -1 holds the moment a pause began. The pause's length shifts
	 * startTime forward, and -1 marks it as used. The method returns true once unpaused time
	 * reaches durationMs.
	 */
	public final boolean isCountdownDone() {
		if (gameMain.lastPauseTime != -1L) {
			gameMain.lastPauseTime = System.currentTimeMillis() - gameMain.lastPauseTime;
			startTime += gameMain.lastPauseTime;
			pausedTime += gameMain.lastPauseTime;
			gameMain.lastPauseTime = -1L;
		}

		if (System.currentTimeMillis() - startTime >= durationMs) {
			return true;
		}

		return false;
	}

	public final void drawTimer(Graphics graphics) {
		try {
			long remaining;
			// Whole seconds left, truncated: a durationMs of 60999 with 500 ms gone gives 60, and
			// the first 999 ms past the end still read 0.
			if ((remaining = (durationMs - (System.currentTimeMillis() - startTime)) / 1000L) >= 0L
					&& remaining <= 99L) {
				drawNumber(graphics, fontSprite, (int) remaining, 223 - fontSprite.getBoundsWidth(0), 8, 0);
			}
		} catch (Exception Err) {
			Err.printStackTrace();
		}
	}

	/**
	 * Draws digits from the units digit leftwards, stepping x back by the cell width plus one
	 * pixel; 60 puts 0 at x and 6 one step to its left.
	 */
	public static void drawNumber(Graphics graphics, Sprite sprite, int value, int x, int y, int cell) {
		int length = new StringBuffer().append("").append(value).toString().length();

		for (int pos = 0; pos < length; ++pos) {
			sprite.drawFrame(graphics, value % 10, System.currentTimeMillis(), x, y, 0, true);
			value /= 10;
			x -= sprite.getBoundsWidth(cell) + 1;
		}

	}

	public void paint(Graphics graphics) {
	}

	public final void drawDialogBox(Graphics graphics) {
		// A white rectangle inset 5 pixels inside the board frame's bounds, centred on (120,137),
		// goes under the frame drawn at that point.
		graphics.setColor(16777215);
		graphics.fillRect(120 - boardSprite.getBoundsWidth(0) / 2 + 5,
				137 - boardSprite.getBoundsHeight(0) / 2 + 5, boardSprite.getBoundsWidth(0) - 10,
				boardSprite.getBoundsHeight(0) - 10);
		boardSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 120, 137, 0, true);
	}

	public static void resetKeys() {
		keyUp = false;
		keyDown = false;
		keyLeft = false;
		keyRight = false;
		keyNum1 = false;
		keyNum2 = false;
		keyNum3 = false;
		keyNum4 = false;
		keyFire = false;
		keyNum6 = false;
		keyNum7 = false;
		keyNum8 = false;
		keyNum9 = false;
		keyNum5 = false;
		keySoftLeft = false;
	}

	/**
	 * tickLoading after each of the six sprites advances the canvas's loading progress once per
	 * sprite.
	 */
	public void loadResources() {
		countdownSprite = new Sprite(ResourceLoader.getInstance().readResource("123.ajo"), 0, true);
		countdown = new NumberFont(countdownSprite);
		gameMain.tickLoading();
		dogIconSprite = new Sprite(ResourceLoader.getInstance().readResource("gou.ajo"), 0, true);
		gameMain.tickLoading();
		selectorSprite = new Sprite(ResourceLoader.getInstance().readResource("xuankuang.ajo"), 0, true);
		gameMain.tickLoading();
		fontSprite = new Sprite(ResourceLoader.getInstance().readResource("led_font.ajo"), 0, true);
		gameMain.tickLoading();
		dialogSprite = new Sprite(ResourceLoader.getInstance().readResource("duihuakuang.ajo"), 0, true);
		gameMain.tickLoading();
		timerSprite = new Sprite(ResourceLoader.getInstance().readResource("time.ajo"), 0, true);
		gameMain.tickLoading();
	}

	public final void drawResultDialog(Graphics graphics) {
		dialogSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 5, 32, 0, true);
		graphics.setColor(16705921);
		// The 160 by 140 panel starts past the dialog's border cells. Both text lines centre on
		// left+80, with the first one line height plus spacing above the second.
		int left = 5 + dialogSprite.getCellWidth(1);
		int top = 32 + dialogSprite.getCellHeight(0);
		graphics.fillRect(left, top, 160, 140);
		gameMain.teacherSprite.drawFrame(graphics, 1, System.currentTimeMillis(), 180, 297, 0, true);
		gameMain.headerFont.drawText(graphics, new StringBuffer().append(gameMain.texts[49]).append(rightCount).toString(),
				left + 80, top + 70 - gameMain.headerFont.lineHeight - gameMain.headerFont.spacing, 3);
		gameMain.headerFont.drawText(graphics, new StringBuffer().append(gameMain.texts[50]).append(wrongCount).toString(),
				left + 80, top + 70, 3);
	}

	/**
	 * Releases resources first, through any override. In quick play the counts are saved into
	 * cardStats. Indexes 1 to 3 start the next card with command 41 plus its type, and once the
	 * index reaches 4, quick play ends and phase becomes 2.
	 */
	public final void finishStage() {
		releaseResources();
		if (gameMain.quickPlayActive) {
			gameMain.cardStats[gameMain.quickPlayIndex][0] = rightCount;
			gameMain.cardStats[gameMain.quickPlayIndex][1] = wrongCount;
			gameMain.saveProgress();
			gameMain.disposeScreen();
			if (++gameMain.quickPlayIndex < 4) {
				gameMain.handleCommand(41 + gameMain.cardTypes[gameMain.quickPlayIndex]);
			} else {
				gameMain.quickPlayActive = false;
				gameMain.quickPlayIndex = 0;
				gameMain.phase = 2;
			}
		} else {
			gameMain.newGame();
		}

	}

	public void drawOverlay(Graphics graphics) {
	}

	/**
	 * dialogSprite is static, so this clears it for every screen.
	 */
	public void releaseResources() {
		countdownSprite = null;
		countdown = null;
		dogIconSprite = null;
		selectorSprite = null;
		fontSprite = null;
		dialogSprite = null;
		timerSprite = null;
	}

	public final int drawCountdown(Graphics graphics) {
		return countdown.draw(graphics, 0, System.currentTimeMillis(), 120, 160, 0, false);
	}

	public final void drawIcon(Graphics graphics, boolean on) {
		dogIconSprite.drawFrame(graphics, on ? 1 : 0, System.currentTimeMillis(), 120, 160, 0, true);
	}

	public void checkAnswer(int step) {
	}

	/**
	 * Gives 0 to bound-1 for a positive bound and 0 for a bound of 0; the Random is created on
	 * first use if needed.
	 */
	public static int randomInt(int bound) {
		if (random == null) {
			random = new Random();
		}
		return bound == 0 ? 0 : Math.abs(random.nextInt()) % bound;
	}

	/**
	 * Odd draws drop by one, so bound 5 gives 0, 2 or 4; bound must be positive.
	 */
	public static int randomEven(int bound) {
		if (random == null) {
			random = new Random();
		}

		int result;
		if ((result = Math.abs(random.nextInt()) % bound) % 2 != 0) {
			--result;
		}

		return result;
	}

	/**
	 * Redraws until the value reaches min, giving min to bound inclusive; min must not exceed
	 * bound or the method never returns.
	 */
	public static int randomAtLeast(int min, int bound) {
		if (random == null) {
			random = new Random();
		}

		int value;
		while ((value = randomInt(bound + 1)) < min) {
		}

		return value;
	}

	/**
	 * True once more than 2000 ms have passed beyond the end of durationMs.
	 */
	public static boolean isTimedOut() {
		return System.currentTimeMillis() - startTime - durationMs > 2000L;
	}

	public final void drawFinished(Graphics graphics) {
		gameMain.drawBackground(graphics);
		gameMain.drawStatusBar(graphics);
		timerSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 120, 160, 0, true);
	}
}
