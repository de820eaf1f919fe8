package game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
	private int result = 0;
	private GameCanvas canvas;
	private int mode = 0;
	private int screenType = 0;
	private BitmapFont listRenderer;
	private long blinkCounter = 10;
	private char[] upperText = new char[0];
	private char[] lowerText = new char[0];
	private StringBuffer upperInput = new StringBuffer();
	private StringBuffer lowerInput = new StringBuffer();
	private short[][] rows;
	private char[] caption = new char[0];
	private int originX = 0;
	private int originY = 0;
	private int width = 0;
	private int height = 0;
	private int top = 0;
	private int bottom = 0;
	private int arrowWidth = 0;
	private int barThickness = 0;
	private int left = 0;
	private int fieldY = 0;
	private int fieldWidth = 0;
	private int visibleHeight = 0;
	private int lowerFieldY = 0;
	private int scrollOffset = 0;
	private int visibleRows = 0;
	private int flags;

	public static int pendingAction = -1;

	private boolean scrollable = false;
	private boolean inputUpper = true;
	private long upperStartTime = 0L;
	private long lowerStartTime = 0L;
	private boolean running;

	private GameScreen(int dialogId, int layout, char[] upperRawText, char[] lowerRawText, BitmapFont font, GameCanvas gameCanvas, int softKeys) {
		if (dialogId == 6) {
			upperStartTime = System.currentTimeMillis();
		}
		if (dialogId == 8) {
			lowerStartTime = System.currentTimeMillis();
		}

		mode = dialogId;
		screenType = layout;
		upperText = upperRawText;
		lowerText = new char[0];
		caption = lowerRawText;
		flags = softKeys;
		listRenderer = font;
		canvas = gameCanvas;
		scrollable = false;

		// Layout the dialog metrics based on the frame type.
		switch (screenType) {
		case 0:
			originX = 0;
			originY = 0;
			width = 240 - originX * 2;
			height = 320 - originY - 23;
			break;
		case 1:
		case 2:
			originX = 0;
			originY = 26;
			width = 240 - originX * 2;
			height = 320 - originY - 23 - 2;
			break;
		case 3:
			originX = 0;
			originY = 0;
			width = 240;
			height = 320;
			break;
		case 4:
			originX = 5 + Assets.dialogSprite.getCellWidth(1);
			originY = 32 + Assets.dialogSprite.getCellHeight(0);
			width = 160;
			height = 140;
			break;
		case 5:
			originX = 0;
			originY = 0;
			width = 240;
			height = 320;
			break;
		}

		top = originY + 2;
		bottom = originY + height - 2;
		barThickness = 5;
		arrowWidth = barThickness << 1;
		left = originX + 2;
		fieldY = top + barThickness + 2;
		fieldWidth = width - 2;
		visibleHeight = height - 2 - barThickness - font.lineHeight;

		rows = font.wrap(upperRawText, fieldWidth);
		int totalHeight = rows.length * (font.lineHeight + font.spacing) - font.spacing;
		pendingAction = -1;

		if (totalHeight > visibleHeight) {
			scrollable = true;
		}

		visibleRows = visibleHeight / (font.lineHeight + font.spacing);

		switch (screenType) {
		case 2:
			fieldY += (visibleHeight - totalHeight - 16 - 8) >> 1;
			lowerFieldY = fieldY + totalHeight + 8;
			break;
		}
	}

	public final void paint(Graphics graphics) {
		if (GameCanvas.isWide(canvas.getWidth(), canvas.getHeight())) {
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("This game does not support LandScape mode.", 0, 0, 0);
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		if (screenType == 0) {
			graphics.setColor(0xFF000000);
			graphics.fillRect(0, 0, 240, 320);
		} else if (screenType == 3) {
			GameCanvas.drawBackground(graphics);
			for (int i = 0; i < 8; i++) {
				int x = (240 - (GameCanvas.tileSprite.getBoundsWidth(0) << 2) - 60) / 2 + i % 4 * (GameCanvas.tileSprite.getBoundsWidth(0) + 20);
				int deltaY = (i > 3) ? GameCanvas.tileSprite.getBoundsWidth(0) + 11 : 0;
				GameCanvas.tileSprite.drawFrame(graphics, i, System.currentTimeMillis(), x, 106 + deltaY, 0, true);
			}
			GameCanvas.splashSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 80, 320 - listRenderer.lineHeight - listRenderer.spacing, 0, true);
		} else if (screenType == 4) {
			GameCanvas.drawGrid(graphics);
			Assets.dialogSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 5, 32, 0, true);
			graphics.setColor(0xFEE981);
			graphics.fillRect(5 + Assets.dialogSprite.getCellWidth(1), 32 + Assets.dialogSprite.getCellHeight(0), 160, 140);
			GameCanvas.teacherSprite.drawFrame(graphics, 2, System.currentTimeMillis(), 180, 297, 0, true);
		} else if (screenType == 5) {
			graphics.drawImage(canvas.frameImage, 120, 160, 3);
		} else {
			GameCanvas.drawGrid(graphics);
			GameCanvas.drawStatusBar(graphics);
		}

		if (caption != null && !caption.equals("")) {
			GameCanvas.mainFont.drawText(graphics, caption, 120, 7, Graphics.TOP | Graphics.HCENTER);
		}

		switch (mode) {
		case 3:
			listRenderer.drawText(graphics, upperText, left, fieldY, fieldWidth, visibleHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.drawRect(4, lowerFieldY, 231, 15);
			GameCanvas.keyInput.buffer = upperInput;
			listRenderer.drawText(graphics, GameCanvas.keyInput.buffer.toString(), 4, lowerFieldY, 232, 16, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 5:
			listRenderer.drawText(graphics, upperText, left, fieldY - 53, fieldWidth, visibleHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.drawRect(4, lowerFieldY - 53, 231, 15);
			if (inputUpper) {
				GameCanvas.keyInput.buffer = upperInput;
			}
			listRenderer.drawText(graphics, upperInput.toString(), 4, lowerFieldY - 53, 232, 16, Graphics.HCENTER | Graphics.VCENTER);
			if (!inputUpper) {
				GameCanvas.clearHeader(graphics, 4, lowerFieldY - 53, 231, 15);
			}

			listRenderer.drawText(graphics, lowerText, left, fieldY + 53, fieldWidth, visibleHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.drawRect(4, lowerFieldY + 53, 231, 15);
			if (!inputUpper) {
				GameCanvas.keyInput.buffer = lowerInput;
			}

			String maskedInput = "";
			for (int i = 0; i < lowerInput.length(); i++) {
				maskedInput += "X";
			}
			listRenderer.drawText(graphics, maskedInput, 4, lowerFieldY + 53, 232, 16, Graphics.HCENTER | Graphics.VCENTER);
			if (inputUpper) {
				GameCanvas.clearHeader(graphics, 4, lowerFieldY + 53, 231, 15);
			}
			break;
		case 6:
			if (blinkCounter % 20L >= 10L) {
				listRenderer.drawText(graphics, upperText, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
			}
			blinkCounter += 1L;
			break;
		case 0:
		case 1:
		case 2:
		case 7:
			if (scrollable) {
				graphics.setClip(left, fieldY, fieldWidth, visibleHeight);
				// only the rows inside the visible area are drawn, shifted by the scroll offset
				int firstRow = scrollOffset / (listRenderer.lineHeight + listRenderer.spacing);
				int lastRow = firstRow + visibleRows + 1;
				if (lastRow > rows.length) {
					lastRow = rows.length;
				}
				int rowY = fieldY - scrollOffset % (listRenderer.lineHeight + listRenderer.spacing) + listRenderer.lineHeight;
				int rowX = left + fieldWidth / 2;
				for (int row = firstRow; row < lastRow; row++) {
					if (rows[row][2] != 0) {
						listRenderer.drawRow(graphics, upperText, rowX, rowY, Graphics.HCENTER, rows[row]);
					}
					rowY += listRenderer.spacing + listRenderer.lineHeight;
				}
				graphics.setClip(0, 0, 240, 320);
				break;
			}
			listRenderer.drawText(graphics, upperText, left, fieldY, fieldWidth, visibleHeight, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
		if (scrollable) {
			graphics.setColor(0xFF000000);
			for (int i = 0; i < barThickness; i++) {
				int w = arrowWidth - i * 2;
				int x = (240 - w) >> 1;
				if (scrollOffset + 3 < (rows.length - visibleRows) * (listRenderer.lineHeight + listRenderer.spacing)) {
					graphics.drawLine(x, bottom - barThickness + i, x + w - 1, bottom - barThickness + i);
				}
				if (scrollOffset - 3 >= 0) {
					graphics.drawLine(x, top + barThickness - i - 1, x + w - 1, top + barThickness - i - 1);
				}
			}
		}
		if (mode != 6 && mode != 8) {
			GameCanvas.drawSoftKeys(graphics, flags);
		}
	}

	public static int runLoop(int dialogMode, int layoutMode, char[] upperText, char[] lowerText,
							  BitmapFont font, GameCanvas gameCanvas, int softKeys) {

		GameScreen dlg = GameCanvas.dialog = new GameScreen(dialogMode, layoutMode, upperText, lowerText, font, gameCanvas, softKeys);
		GameCanvas.keyInput.reset();
		GameCanvas.lastFrameTime = System.currentTimeMillis();
		GameCanvas.accumulatedTime = 0;
		dlg.running = true;
		while (dlg.running && GameCanvas.running) {
			GameCanvas.frameRendered = false;
			GameCanvas.accumulatedTime += GameCanvas.getFrameDelta();

			while (GameCanvas.accumulatedTime > 80 && dlg.running) {
				GameCanvas.frameRendered = true;

				if (!GameCanvas.isWide(dlg.canvas.getWidth(), dlg.canvas.getHeight())) {
					// modes 6 and 8 close by themselves after a fixed time
					if (dlg.mode == 6 && (System.currentTimeMillis() - dlg.upperStartTime) > 5000L) {
						dlg.running = false;
					} else if (dlg.mode == 8 && (System.currentTimeMillis() - dlg.lowerStartTime) > 3000L) {
						dlg.running = false;
					} else {
						if (GameCanvas.keyInput != null) {
							while (GameCanvas.keyInput.hasPending) {
								pendingAction = -1;
								char keyChar = GameCanvas.keyInput.poll();
								switch (GameCanvas.keyInput.eventType) {
								case 0:
									switch (keyChar) {
									case '\0':
									case '\u0002':
									case '5':
										switch (dlg.mode) {
										case 3:
											if ((dlg.flags & 1) == 1) {
												dlg.running = false;
											}
											break;
										case 5:
											if ((dlg.flags & 1) == 1 && dlg.inputUpper) {
												dlg.inputUpper = false;
												GameCanvas.keyInput.buffer = new StringBuffer();
											} else if ((dlg.flags & 1) == 1 && !dlg.inputUpper) {
												dlg.running = false;
											}
											break;
										case 1:
											dlg.result = 1;
											dlg.running = false;
											break;
										case 6:
											if (keyChar == '5' || keyChar == '\u0002') {
												dlg.running = false;
											}
											break;
										case 0:
										case 7:
											if ((dlg.flags & 1) == 1) {
												dlg.running = false;
											}
											break;
										default:
											break;
										}
										break;
									case '\u0001':
										switch (dlg.mode) {
										case 0:
										case 7:
											if ((dlg.flags & 4) == 4) {
												dlg.running = false;
											}
											break;
										case 1:
											dlg.result = 2;
											dlg.running = false;
											break;
										case 3:
											dlg.backspace(false);
											break;
										case 5:
											dlg.backspace(true);
											break;
										}
										break;
									case '\u0005':
									case '2':
										switch (dlg.mode) {
										case 5:
											if (!dlg.inputUpper) {
												dlg.inputUpper = true;
											}
											break;
										default:
											if (dlg.scrollable) {
												pendingAction = 1;
												dlg.scrollUp();
											}
											break;
										}
										break;
									case '\u0006':
									case '8':
										switch (dlg.mode) {
										case 5:
											if ((dlg.flags & 1) == 1 && dlg.inputUpper) {
												dlg.inputUpper = false;
												GameCanvas.keyInput.buffer = new StringBuffer();
											}
											break;
										default:
											if (dlg.scrollable) {
												pendingAction = 2;
												dlg.scrollDown();
											}
											break;
										}
										break;
									case '\t':
										switch (dlg.mode) {
										case 3:
											dlg.backspace(false);
											break;
										case 5:
											dlg.backspace(true);
											break;
										}
										break;
									}
									break;
								case 1:
									pendingAction = -1;
									break;
								default:
									break;
								}
							}
							GameCanvas.keyInput.eventType = -100;
						}

						if (dlg.scrollable) {
							if (pendingAction == 1) {
								dlg.scrollUp();
							} else if (pendingAction == 2) {
								dlg.scrollDown();
							}
						}

						switch (dlg.mode) {
						case 3:
						case 5:
							int minLength;
							if (dlg.inputUpper) {
								minLength = 2;
							} else {
								minLength = 4;
							}
							if (GameCanvas.keyInput.buffer.length() == 0) {
								dlg.flags = 4;
							} else if (GameCanvas.keyInput.buffer.length() < minLength) {
								dlg.flags = 8;
							} else if (GameCanvas.keyInput.buffer.length() >= minLength) {
								dlg.flags = 9;
							}
							break;
						}
					}
				}

				GameCanvas.accumulatedTime -= 80;
			}
			if (GameCanvas.frameRendered) {
				dlg.canvas.repaint();
				dlg.canvas.serviceRepaints();
			}
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		GameCanvas.keyInput.reset();
		int result = GameCanvas.dialog.result;
		GameCanvas.dialog = null;
		System.gc();
		return result;
	}

	private void backspace(boolean toggleCase) {
		if (GameCanvas.keyInput.buffer.length() > 0) {
			GameCanvas.keyInput.buffer.deleteCharAt(GameCanvas.keyInput.buffer.length() - 1);
		} else if (toggleCase && !inputUpper) {
			inputUpper = true;
		} else {
			running = false;
		}
	}

	private void scrollDown() {
		scrollOffset += 3;
		if (scrollOffset >= (rows.length - visibleRows) * (listRenderer.lineHeight + listRenderer.spacing)) {
			scrollOffset = (rows.length - visibleRows) * (listRenderer.lineHeight + listRenderer.spacing);
		}
	}

	private void scrollUp() {
		scrollOffset -= 3;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}
}
