package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.ingenius.Mid;

public final class GameCanvas extends Canvas {
    private Assets screen;
    public static GameScreen dialog = null;
    private static byte state = 0;
    private static byte scene = 0;
    public static byte phase = 0;
    private static byte savedPhase;
    private static Image splashImage;
    private static int splashX;
    private static int splashY;
    private static int splashHeight;
    private static long lastTickTime;
    private static int initStep = 0;
    private static boolean firstDialog = true;
    public static String[] texts;
    public static KeyEventQueue keyInput = new KeyEventQueue("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static BitmapFont mainFont;
    public static BitmapFont headerFont;
    private static BitmapFont altFont;
    public Image frameImage;
    private static Image backgroundImage;
    public static Sprite splashSprite;
    private static int bgmTrack;
    public static int bingoSound;
    public static int wrongSound;
    public static Sprite uiSprite;
    public static Sprite barSprite;
    public static Sprite tileSprite;
    private static Sprite cardSprite;
    public static Sprite teacherSprite;
    private static Sprite numberSprite;
    private static int loadProgress = 0;
    private static int loadTotal = 0;
    private static boolean loading = false;
    private static byte flags = 0;
    public static short[][] menuItems = {{2, 1, 3, 17, 6, 18, 19}, {21, 20}, new short[0], {5, 4}, Mid.indexes,
            {23, 24}, {25, 26}, {8, 9, 10}, new short[0], new short[0], new short[0], {30, 5, 6, 31},
            {41, 42, 43, 44, 45, 46, 47, 48}};
    private static short[] currentItems;
    private byte[] undoBuffer = new byte[100];
    private int undoIndex = -1;
    private int[] viewRect = new int[4];
    private int savedMode = -1;
    private int savedScore = -1;
    private boolean assetsLoaded = false;
    private Board board;
    private boolean introDone = false;
    private int[] highScores;
    public static long lastPauseTime = -1L;
    private boolean canvasReady = false;
    private static long elapsedTime = 0L;
    private static int levelIndex;
    private static int[][] quickPlayTable = {{0, 5}, {1, 4}, {2, 3}, {6, 7}};
    public static int[] cardTypes = new int[4];
    public static int[][] cardStats = new int[4][2];
    public static int quickPlayIndex;
    public static boolean quickPlayActive;
    private boolean pendingConfirm = false;
    private int cheatIndex = 0;
    private boolean cheatUnlocked = false;
    private char[] cheatCode = {'9', '7', '1', '0', '3'};
    public static boolean running = false;
    public static boolean frameRendered = false;
    public static int accumulatedTime;
    public static long lastFrameTime;
    private static long lastPaintTime = -1L;

    public GameCanvas() {
        setFullScreenMode(true);
        initStep = 0;
        phase = 0;
        state = 0;
        scene = 0;
        savedMode = -1;
        savedScore = -1;
    }

    public final void tickLoading() {
        if (loading) {
            repaint();
            serviceRepaints();
            loadProgress++;
            lastPaintTime = System.currentTimeMillis();
        }
    }

    private void loadSplash() {
        loading = true;
        loadTotal = 2;
        loadProgress = 0;
        tickLoading();
        splashImage = ResourceLoader.loadImage("zed.png");
        splashHeight = splashImage.getHeight();
        splashX = 120 - (splashImage.getWidth() >> 1);
        splashY = 160 - (splashHeight >> 1);
        tickLoading();
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }
        loading = false;
    }

    private void loadGameAssets() {
        loading = true;
        loadTotal = 13;
        loadProgress = 0;
        tickLoading();
        DataInputStream input = Mid.openRecord("ingsg");

        try {
            savedMode = input.readByte();

            for (int i = 0; i < cardTypes.length; i++) {
                cardTypes[i] = input.readByte();
                cardStats[i][0] = input.readInt();
                cardStats[i][1] = input.readInt();
            }

            savedScore = input.readInt();
        } catch (Exception e) {
            savedMode = -1;
            savedScore = 0;
            saveProgress();
        }

        tickLoading();
        String[] files =
                new String[]{"font.ajo", "font1.ajo", "UI01.ajo", "bar.ajo", "teacher33.ajo", "BG.mid",
                        "Bingo.mid", "Wrong.mid"};
        tickLoading();
        headerFont = new BitmapFont(ResourceLoader.getInstance().readResource(files[0]), 1);
        tickLoading();
        mainFont = new BitmapFont(ResourceLoader.getInstance().readResource(files[0]), 0);
        tickLoading();
        altFont = new BitmapFont(ResourceLoader.getInstance().readResource(files[1]), 0);
        tickLoading();
        bgmTrack = SoundPlayer.getInstance().register(files[5]);
        tickLoading();
        bingoSound = SoundPlayer.getInstance().register(files[6]);
        tickLoading();
        wrongSound = SoundPlayer.getInstance().register(files[7]);
        tickLoading();
        uiSprite = new Sprite(ResourceLoader.getInstance().readResource(files[2]), 0, true);
        tickLoading();
        barSprite = new Sprite(ResourceLoader.getInstance().readResource(files[3]), 0, true);
        tickLoading();
        teacherSprite = new Sprite(ResourceLoader.getInstance().readResource(files[4]), 0, true);
        tickLoading();
        numberSprite = new Sprite(ResourceLoader.getInstance().readResource("num.ajo"), 0, true);
        tickLoading();
        tileSprite = new Sprite(ResourceLoader.getInstance().readResource("ingenius01.ajo"), 0, true);
        tickLoading();
        loadProgress = loadTotal;
        tickLoading();

        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }

        loading = false;
    }

    public static void releaseSprites() {
        mainFont = null;
        headerFont = null;
        altFont = null;
        uiSprite = null;
        barSprite = null;
        teacherSprite = null;
        numberSprite = null;
        tileSprite = null;
        System.gc();
    }

    private void loadMainAssets() {
        if (assetsLoaded) {
            return;
        }
        SoundPlayer.getInstance().stop();
        loading = true;
        quickPlayActive = false;
        loadTotal = 7;
        loadProgress = 0;
        tickLoading();
        tickLoading();
        splashSprite = new Sprite(ResourceLoader.getInstance().readResource("splash.ajo"), 0, true);
        tickLoading();
        frameImage = ResourceLoader.loadImage("f.png");
        tickLoading();
        backgroundImage = ResourceLoader.loadImage("m_bg.png");
        tickLoading();
        cardSprite = new Sprite(
                ResourceLoader.getInstance().readResource("ingenius02.ajo"), 0, true);
        tickLoading();
        board = new Board();
        loadProgress = loadTotal;
        tickLoading();
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }

        assetsLoaded = true;
        loading = false;
    }

    public final void releaseMenuAssets() {
        splashSprite = null;
        frameImage = null;
        cardSprite = null;
        System.gc();
        assetsLoaded = false;
    }

    public final void disposeScreen() {
        if (screen != null) {
            screen.releaseResources();
            screen = null;
        }

        System.gc();
        introDone = false;
    }

    private static void loadLanguage(int index) {
        Mid.countryIndex = index;
        Mid.saveState();
        texts = loadTextTable(new StringBuffer().append("lang")
                .append(Mid.languageCodes[Mid.countryIndex]).append(".dat").toString());
    }

    private static String[] loadTextTable(String name) {
        try {
            byte[] data = ResourceLoader.getInstance().readResource(name);
            Vector lines = new Vector();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();

            for (int read = 0; (read = input.read()) != -1; ) {
                line.write(read);
                if (read == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }
            if (line.size() > 0) {
                lines.addElement(new String(line.toByteArray(), "UTF-8"));
            }

            String[] result = new String[lines.size()];

            for (int i = 0; i < lines.size(); i++) {
                result[i] = (String) lines.elementAt(i);
                if (result[i].endsWith("\r\n")) {
                    result[i] = result[i].substring(0, result[i].length() - 2);
                }

                result[i] = replaceAll(result[i], "^", "\n");
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public final void saveProgress() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(buffer)).writeByte(savedMode);

            for (int i = 0; i < cardTypes.length; i++) {
                output.writeByte(cardTypes[i]);
                output.writeInt(cardStats[i][0]);
                output.writeInt(cardStats[i][1]);
            }

            output.writeInt(savedScore);
            Mid.writeRecord("ingsg", buffer);
            output.close();
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHighScores(int score) {
        this.highScores = new int[5];

        try {
            DataInputStream input = Mid.openRecord("ingsr");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            if (input != null) {
                for (int i = 0; i < this.highScores.length; i++) {
                    this.highScores[i] = input.readInt();
                    if (score > this.highScores[i]) {
                        int previous = this.highScores[i];
                        this.highScores[i] = score;
                        score = previous;
                    }

                    output.writeInt(this.highScores[i]);
                }

                Mid.writeRecord("ingsr", buffer);
            }

            output.close();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        if (board != null) {
            board.direction = -1;
        }
        if (Mid.soundEnabled && state == 1 && !loading) {
            playTrack(bgmTrack, -1);
        }
        Assets.resetKeys();
        keyInput.reset();
        GameScreen.pendingAction = -1;
    }

    public final void hideNotify() {
        if (board != null) {
            board.direction = -1;
        }
        if (Mid.soundEnabled) {
            SoundPlayer.getInstance().stop();
        }
        Assets.resetKeys();
        if (state == 2 && phase == 0) {
            if (Assets.state != 0 && Assets.state != 5 && Assets.state != 1) {
                if (lastPauseTime == -1L) {
                    lastPauseTime = lastPaintTime;
                }
                savedPhase = phase;
                phase = 1;
                setState((byte) 11, (byte) 1, 0);
            }
        }
        keyInput.reset();
        GameScreen.pendingAction = -1;
    }

    public final void paint(Graphics graphics) {
        if (isWide(this.getWidth(), this.getHeight())) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (mainFont != null && texts != null) {
                mainFont.drawText(graphics, texts[67], 10, 10, this.getWidth() - 10, this.getHeight() - 10, 0);
            }
        } else {
            // A long gap between frames means the app was suspended without a notification
            if (System.currentTimeMillis() - lastPaintTime > 3000L
                    && lastPaintTime != -1L
                    && !loading) {
                hideNotify();
                showNotify();
            }
            lastPaintTime = System.currentTimeMillis();
            if (!running) {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, 240, 320);
            } else if (loading) {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, 240, 320);
                drawGrid(graphics);
                if (teacherSprite != null) {
                    teacherSprite.drawFrame(graphics, 4, System.currentTimeMillis(), 120, 213, 0, true);
                }

                graphics.setColor(-26368);
                graphics.fillRect(4, 314, 232, 4);
                graphics.setColor(-16777216);
                graphics.fillRect(5, 315, 230, 2);
                graphics.setColor(-26368);
                graphics.fillRect(5, 315, loadProgress * 230 / loadTotal, 2);
            } else {
                if (dialog != null) {
                    dialog.paint(graphics);
                } else {
                    switch (state) {
                        case 0:
                            canvasReady = false;
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 240, 320);
                            switch (initStep) {
                                case 0:
                                    graphics.setColor(1118481);
                                    graphics.fillRect(0, 0, 240, 320);
                                    break;
                                case 1:
                                    graphics.drawImage(splashImage, splashX, splashY, 20);
                                    break;
                                case 2:
                                    graphics.setColor(1118481);
                                    graphics.fillRect(0, 0, 240, 320);
                                    break;
                                default:
                                    break;
                            }
                            canvasReady = true;
                            break;
                        case 1:
                            if (scene == 0) {
                                drawBackground(graphics);
                            } else if (scene == 12) {
                                drawBackground(graphics);
                                teacherSprite.drawFrame(graphics, 3, System.currentTimeMillis(), 48, 297,
                                        0, true);
                            } else {
                                drawGrid(graphics);
                                drawStatusBar(graphics);
                            }
                            graphics.setClip(0, 0, 240, 320);
                            if (scene == 4) {
                                mainFont.drawText(graphics, Mid.languageLabels[Mid.countryIndex],
                                        120, 7, 17);
                            } else if (scene != 0 && scene != 12) {
                                mainFont.drawText(graphics, texts[scene], 0, 0, 240,
                                        barSprite.getBoundsHeight(0), 17);
                            }
                            drawBoard(graphics, board);
                            drawSoftKeys(graphics, flags);
                            break;
                        case 2:
                            switch (phase) {
                                case 0:
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 240, 320);
                                    screen.paint(graphics);
                                    break;
                                case 1:
                                    drawGrid(graphics);
                                    drawStatusBar(graphics);
                                    drawBoard(graphics, board);
                                    drawSoftKeys(graphics, flags);
                                    break;
                                case 2:
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 240, 320);
                                    drawGrid(graphics);
                                    drawStatusBar(graphics);
                                    int total = 0;

                                    for (int i = 0; i < 4; i++) {
                                        total += cardStats[i][0];
                                    }

                                    int mood = total > 10 ? 2 : (total > 5 ? 1 : 0);
                                    teacherSprite.drawFrame(graphics, mood, System.currentTimeMillis(), 180,
                                            297, 0, true);
                                    int chartTop = barSprite.getBoundsHeight(0) + 20;
                                    int available = 297 - chartTop - 20 - teacherSprite.getBoundsHeight(mood);
                                    int chartHeight = available - tileSprite.getBoundsHeight(0);
                                    graphics.setColor(0);
                                    graphics.drawLine(20, chartTop, 20, chartTop + chartHeight);
                                    graphics.drawLine(20, chartTop, 15, chartTop + 10);
                                    graphics.drawLine(20, chartTop, 25, chartTop + 10);
                                    graphics.drawLine(20, chartTop + chartHeight, 220, chartTop + chartHeight);
                                    int color = 0;

                                    for (int i = 0; i < 4; i++) {
                                        int value;
                                        if ((value = cardStats[i][0]) > 20) {
                                            value = 20;
                                        }

                                        switch (i) {
                                            case 0:
                                                color = 16724838;
                                                break;
                                            case 1:
                                                color = 16737843;
                                                break;
                                            case 2:
                                                color = 8563234;
                                                break;
                                            case 3:
                                                color = 3381708;
                                                break;
                                            default:
                                                break;
                                        }

                                        int columnX = 20 + 200 * ((i << 1) + 1) / 9;
                                        int barTop = chartTop + chartHeight - chartHeight * value / 20;
                                        graphics.setColor(color);
                                        graphics.fillRect(columnX + (tileSprite.getBoundsWidth(0) - 22) / 2, barTop, 22,
                                                chartHeight * value / 20);
                                        Assets.drawNumber(graphics, numberSprite, value * 100 / 20, columnX + 11,
                                                barTop - numberSprite.getBoundsHeight(0), 9);
                                        numberSprite.drawFrame(graphics, 10, System.currentTimeMillis(),
                                                columnX + 11 + numberSprite.getBoundsWidth(10),
                                                barTop - numberSprite.getBoundsHeight(0), 0, true);
                                        tileSprite.drawFrame(graphics, cardTypes[i],
                                                System.currentTimeMillis(), columnX, chartTop + chartHeight + 20, 0,
                                                true);
                                    }

                                    drawSoftKeys(graphics, 1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static void drawBackground(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    public static void drawGrid(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        int i;
        for (i = 0; i <= 21; i++) {
            graphics.setColor(255 + i * -2, 251 + i * -2, 251 + i * -2);
            graphics.fillRect(0, i << 4, 240, 16);
        }

        for (i = 0; i < 320; i++) {
            graphics.setColor(14862022);
            if (i % 10 == 0) {
                graphics.drawLine(0, i, 240, i);
            }
        }
    }

    public static void drawStatusBar(Graphics graphics) {
        barSprite.drawFrame(graphics, 0, System.currentTimeMillis(), 0, 0, 0, true);
        if (state == 2 && dialog == null) {
            String title = texts[41 + levelIndex];
            if (phase == 2) {
                title = texts[69];
            } else if (phase == 1) {
                if (scene == 5) {
                    title = texts[5];
                } else if (scene == 6) {
                    title = texts[6];
                } else {
                    title = texts[11];
                }
            } else if (Assets.state != 0 && Assets.state != 1) {
                barSprite.drawFrame(graphics, 1, System.currentTimeMillis(), 0, 0, 0, true);
            }

            mainFont.drawText(graphics, title, 2, 0, 240, barSprite.getBoundsHeight(0), 6);
        }
    }

    public static void drawSoftKeys(Graphics graphics, int keys) {
        mainFont.setMode(0);
        if ((keys & 1) == 1) {
            uiSprite
                    .drawFrame(graphics, 0, System.currentTimeMillis(), 2, 320 - uiSprite.getBoundsHeight(0) - 1, 0, true);
        }

        if ((keys & 2) == 2) {
            uiSprite
                    .drawFrame(graphics, 1, System.currentTimeMillis(), 240 - uiSprite.getBoundsWidth(1) - 1,
                            320 - uiSprite.getBoundsHeight(1) - 1, 0, true);
        } else if ((keys & 4) == 4) {
            uiSprite
                    .drawFrame(graphics, 2, System.currentTimeMillis(), 240 - uiSprite.getBoundsWidth(2) - 1,
                            320 - uiSprite.getBoundsHeight(2) - 1, 0, true);
        } else if ((keys & 8) == 8) {
            mainFont.drawText(graphics, texts[35], 238, 308, 10);
        }
    }

    private void drawBoard(Graphics graphics, Board menu) {
        int rowY = menu.getScrollOffset();

        for (int row = menu.firstVisible; row <= menu.lastVisible; row++) {
            graphics.setClip(Board.viewLeft, 26 + Board.margin + 3, Board.viewWidth,
                    248 - Board.margin + 3);
            boolean selected = menu.scrollable && row == menu.index;

            switch (board.listStyle) {
                case 0:
                    graphics.setClip(0, 0, 240, 320);
                    if (selected) {
                        uiSprite.drawFrame(graphics, 3, System.currentTimeMillis(), 10, rowY, 0, true);
                    } else {
                        uiSprite.drawFrame(graphics, 4, System.currentTimeMillis(), 10, rowY, 0, true);
                    }
                    mainFont.setMode(1);
                    if (scene == 4) {
                        mainFont.drawText(graphics, Mid.languageNames[currentItems[row]],
                                10 + uiSprite.getBoundsWidth(3) / 2, rowY + 3, 17);
                    } else {
                        mainFont.drawText(graphics, texts[currentItems[row]],
                                10 + uiSprite.getBoundsWidth(3) / 2, rowY + 3, 17);
                    }
                    break;
                case 3:
                    mainFont.drawText(graphics, new StringBuffer().append(row + 1).append(".   ")
                            .append(highScores[row]).toString(), 24, rowY, 20);
                    graphics.setColor(286331153);
                    graphics.drawLine(24, rowY + Board.itemSizes[row] + 2, 216,
                            rowY + Board.itemSizes[row] + 2);
                    break;
                case 4:
                    graphics.setClip(0, 0, 240, 320);
                    int tileX = (240 - (tileSprite.getBoundsWidth(0) << 2) - 60) / 2
                            + row % 4 * (tileSprite.getBoundsWidth(0) + 20);
                    int tileY = 106 + (row > 3 ? tileSprite.getBoundsWidth(0) + 11 : 0);
                    if (selected) {
                        tileSprite.drawFrame(graphics, row + 8, System.currentTimeMillis(), tileX, tileY, 0,
                                true);
                        cardSprite.drawFrame(graphics, row, System.currentTimeMillis(), 120, 200, 0, false);
                    } else {
                        tileSprite.drawFrame(graphics, row, System.currentTimeMillis(), tileX, tileY, 0, true);
                    }
                    break;
                default:
                    break;
            }

            rowY += Board.itemStep(row);
        }

        menu.paint(graphics);
    }

    public static void clearHeader(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(4, y, 231, 15);
        graphics.setColor(0);
        graphics.fillRect(4, y, 231, 15);
    }

    public static boolean isWide(int width, int height) {
        if (width > height) {
            return true;
        } else {
            return false;
        }
    }

    private static void tick(int step) {
        lastTickTime = elapsedTime;
        initStep++;
    }

    private void setState(byte newScene, byte newFlags, int listStyle) {
        if (keyInput != null) {
            keyInput.reset();
        }
        if (newScene == 0) {
            undoIndex = -1;
        }
        if (newScene != scene && (newFlags & 4) == 4) {
            pushUndo();
        }
        scene = newScene;
        flags = newFlags;
        applyScene();
        int length = currentItems.length;
        int rowHeight = uiSprite.getBoundsHeight(3);
        int[] heights = new int[length];

        for (int i = 0; i < length; i++) {
            if (i == 5 && length == 7 && listStyle == 1) {
                heights[i] = rowHeight / 4;
            } else {
                heights[i] = rowHeight;
            }
        }

        board.initItems(listStyle, viewRect, heights, 3, true, 0);
    }

    private void restoreUndo(int unused, boolean reset) {
        if (!reset) {
            int offset = undoIndex * 10;
            scene = undoBuffer[offset];
            offset++;
            flags = undoBuffer[offset];
            offset++;
            board.index = readIntBytes(undoBuffer, offset);
            offset += 4;
            board.scrollY = readIntBytes(undoBuffer, offset);
            undoIndex--;
            applyScene();
            board
                    .initUniform(0, viewRect, currentItems.length, uiSprite.getBoundsHeight(3), 3, true, 0,
                            board.index, board.scrollY);
        } else {
            setState((byte) 0, (byte) 1, 0);
        }
    }

    private void applyScene() {
        switch (scene) {
            case 4:
                currentItems = Mid.indexes;
                break;
            default:
                currentItems = menuItems[scene];
        }

        switch (scene) {
            case 0:
                viewRect[0] = 0;
                viewRect[1] = 86;
                viewRect[2] = 10 + uiSprite.getBoundsWidth(3) + 10;
                viewRect[3] = 211;
                break;
            case 12:
                viewRect[0] = 0;
                viewRect[1] = 0;
                viewRect[2] = 240;
                viewRect[3] = 320;
                break;
            default:
                viewRect[0] = 0;
                viewRect[1] = 26;
                viewRect[2] = 240;
                viewRect[3] = 271;
        }
    }

    // Each undo entry takes 10 bytes: scene, flags, focus index and last index.
    private void pushUndo() {
        if (undoIndex >= 9) {
            return;
        }

        undoIndex++;
        int offset = undoIndex * 10;
        undoBuffer[offset] = scene;
        offset++;
        undoBuffer[offset] = flags;
        offset++;
        writeIntBytes(undoBuffer, offset, board.index);
        offset += 4;
        writeIntBytes(undoBuffer, offset, board.scrollY);
    }

    private static void writeIntBytes(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16 & 255);
        buffer[offset + 2] = (byte) (value >> 8 & 255);
        buffer[offset + 3] = (byte) value;
    }

    private static int readIntBytes(byte[] buffer, int offset) {
        return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255)
                << 8 | buffer[offset + 3] & 255;
    }

    public static void playMusic(int track) {
        if (Mid.soundEnabled) {
            SoundPlayer.getInstance().play(track, 1);
        }
    }

    private static void playTrack(int track, int loops) {
        if (Mid.soundEnabled) {
            SoundPlayer.getInstance().play(track, -1);
        }
    }

    private void startLevel(int level) {
        undoIndex = -1;
        releaseMenuAssets();
        if (!introDone) {
            loading = true;
            SoundPlayer.getInstance().stop();
            loadTotal = 15;
            loadProgress = 0;
            tickLoading();
            screen.loadResources();
            loadProgress = loadTotal;
            tickLoading();
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }

            introDone = true;
            loading = false;
        }

        levelIndex = level;
        state = 2;
        phase = 0;
        GameScreen.runLoop(7, 4, texts[74 + levelIndex].toCharArray(), "".toCharArray(), altFont,
                this, 1);
    }

    public final void keyPressed(int keyCode) {
        keyInput.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyInput.keyReleased(keyCode);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    private void handleKey(char key) {
        if (scene == 12) {
            board.onKeyPress(key, elapsedTime);
        } else {
            board.onKeyRelease(key, elapsedTime);
        }

        switch (key) {
            case '\u0000':
            case '\u0002':
            case '5':
                if (board.listStyle != 1 && board.listStyle != 3) {
                    handleCommand(currentItems[board.index]);
                }
                break;
            case '\u0001':
                switch (state) {
                    case 1:
                        if (undoIndex >= 0) {
                            restoreUndo(0, pendingConfirm);
                            pendingConfirm = false;
                        }
                        break;
                    case 2:
                        switch (phase) {
                            case 1:
                                if (undoIndex >= 0) {
                                    restoreUndo(0, false);
                                }
                            default:
                                return;
                        }
                }
                break;
            case '\u0003':
            case '4':
                return;
            case '\u0004':
            case '6':
                return;
            case '\u0005':
            case '2':
                return;
            case '\u0006':
            case '8':
                return;
        }

    }

    private void setSoundEnabled(boolean enabled) {
        if (enabled) {
            Mid.soundEnabled = true;
            if (state != 2) {
                playTrack(bgmTrack, -1);
            }
        } else {
            Mid.soundEnabled = false;
            SoundPlayer.getInstance().stop();
        }

        if (firstDialog) {
            GameScreen.runLoop(8, 5, "".toCharArray(), "".toCharArray(), altFont, this, 4);
            GameScreen.runLoop(6, 3, texts[70].toCharArray(), "".toCharArray(), altFont, this, 4);
            firstDialog = false;
        }

        if (enabled) {
            if (undoIndex < 0) {
                setState((byte) 0, (byte) 1, 0);
            } else {
                restoreUndo(0, false);
            }
        } else if (undoIndex >= 0) {
            restoreUndo(0, false);
        } else {
            setState((byte) 0, (byte) 1, 0);
        }

    }

    public final void handleCommand(int command) {
        if (scene == 4) {
            loadLanguage(board.index);
            if (undoIndex < 0) {
                setState((byte) 5, (byte) 1, 0);
            } else {
                restoreUndo(0, false);
            }

        } else {
            switch (command) {
                case 1:
                    startQuickPlay();
                    return;
                case 2:
                    setState((byte) 12, (byte) 5, 4);
                    return;
                case 3:
                    setState((byte) 3, (byte) 5, 0);
                    return;
                case 4:
                    setState((byte) 4, (byte) 5, 0);
                    return;
                case 5:
                    setState((byte) 5, (byte) 5, 0);
                    return;
                case 6:
                    setState((byte) 6, (byte) 5, 0);
                    return;
                case 7:
                    setState((byte) 7, (byte) 5, 0);
                    return;
                case 10:
                    updateHighScores(-1);
                    setState((byte) 10, (byte) 4, 3);
                    return;
                case 17:
                    int choice;
                    pushUndo();

                    try {
                        if ((choice =
                                GameScreen.runLoop(1, 1, texts[Mid.moreGamesText].toCharArray(),
                                        texts[17].toCharArray(), altFont, this, 3)) == 1) {
                            launchUrl();
                            return;
                        }
                    } catch (Exception e) {
                    }

                    restoreUndo(0, true);
                    return;
                case 18:
                    GameScreen.runLoop(0, 1, new StringBuffer().append(texts[0]).append("V.")
                                    .append(Mid.version).append(texts[29]).toString().toCharArray(),
                            texts[18].toCharArray(), altFont, this, 4);
                    return;
                case 19:
                    if ((choice =
                            GameScreen.runLoop(1, 1, texts[40].toCharArray(), texts[19].toCharArray(),
                                    altFont, this, 3)) == 1) {
                        GameScreen
                                .runLoop(8, 5, "".toCharArray(), "".toCharArray(), altFont, this, 4);
                        running = false;
                    } else {
                        setState((byte) 0, (byte) 1, 0);
                    }
                    return;
                case 20:
                    savedScore = -1;
                    savedMode = -1;
                    startLevel(levelIndex);
                    return;
                case 21:
                    return;
                case 22:
                default:
                    break;
                case 23:
                    setSoundEnabled(true);
                    return;
                case 24:
                    setSoundEnabled(false);
                    return;
                case 25:
                    GameScreen
                            .runLoop(0, 1, texts[27].toCharArray(), texts[25].toCharArray(), altFont,
                                    this, 4);
                    return;
                case 26:
                    GameScreen
                            .runLoop(0, 1, texts[28].toCharArray(), texts[26].toCharArray(), altFont,
                                    this, 4);
                    return;
                case 30:
                    phase = savedPhase;
                    return;
                case 31:
                    if ((choice =
                            GameScreen.runLoop(1, 1, texts[68].toCharArray(), texts[31].toCharArray(),
                                    altFont, this, 3)) == 1) {
                        newGame();
                        return;
                    }
                    break;
                case 41:
                    screen = new StageOneScreen(this);
                    startLevel(command - 41);
                    return;
                case 42:
                    screen = new StageTwoScreen(this);
                    startLevel(command - 41);
                    return;
                case 43:
                    screen = new StageThreeScreen(this);
                    startLevel(command - 41);
                    return;
                case 44:
                    screen = new StageFourScreen(this);
                    startLevel(command - 41);
                    return;
                case 45:
                    screen = new CakeGameScreen(this);
                    startLevel(command - 41);
                    return;
                case 46:
                    screen = new StageSixScreen(this);
                    startLevel(command - 41);
                    return;
                case 47:
                    screen = new StageSevenScreen(this);
                    startLevel(command - 41);
                    return;
                case 48:
                    screen = new StageEightScreen(this);
                    startLevel(command - 41);
            }

        }
    }

    private void startQuickPlay() {
        quickPlayActive = true;

        int i;
        for (i = 0; i < cardTypes.length; i++) {
            cardTypes[i] = -1;
            cardStats[i][0] = 0;
            cardStats[i][1] = 0;
        }

        for (i = 0; i < cardTypes.length; i++) {
            cardTypes[i] = quickPlayTable[i][Assets.randomInt(2)];
            System.out.println(new StringBuffer().append("quickPlayGameType:i=").append(cardTypes[i])
                    .toString());
        }

        quickPlayIndex = 0;
        handleCommand(41 + cardTypes[quickPlayIndex]);
    }

    public final void newGame() {
        lastPauseTime = -1L;
        Assets.startTime = 0L;
        Assets.durationMs = 0L;
        saveProgress();
        disposeScreen();
        loadMainAssets();
        state = 1;
        phase = 0;
        pendingConfirm = true;
        setState((byte) 0, (byte) 1, 0);
        if (Mid.soundEnabled) {
            playTrack(bgmTrack, -1);
        }
    }

    public final void runGameLoop() {
        keyInput.reset();
        lastFrameTime = System.currentTimeMillis();
        accumulatedTime = 0;
        running = true;

        while (running) {
            frameRendered = false;

            // Fixed 80 ms logic steps
            for (accumulatedTime = (int) (accumulatedTime + getFrameDelta());
                 accumulatedTime >= 80 && running;
                 accumulatedTime -= 80) {
                frameRendered = true;
                elapsedTime += 80L;
                if (isWide(getWidth(), getHeight())) {
                    if (texts == null) {
                        if (Mid.countryIndex == -1) {
                            Mid.countryIndex = 0;
                            loadLanguage(0);
                            Mid.countryIndex = -1;
                        } else {
                            loadLanguage(Mid.countryIndex);
                        }
                    }

                    if (mainFont == null) {
                        mainFont = new BitmapFont(ResourceLoader.getInstance().readResource("font.ajo"), 0);
                    }

                    if (state == 2) {
                        hideNotify();
                    }
                } else {
                    char key;
                    if (keyInput != null) {
                        while (keyInput.hasPending) {
                            key = keyInput.poll();
                            switch (keyInput.eventType) {
                                case 0:
                                    if (!cheatUnlocked && Mid.cheatEnabled) {
                                        if (key == cheatCode[cheatIndex]) {
                                            cheatIndex++;
                                            if (cheatIndex == cheatCode.length) {
                                                cheatUnlocked = true;
                                                cheatIndex = 0;
                                            }
                                        } else {
                                            cheatIndex = 0;
                                        }
                                    }

                                    switch (state) {
                                        case 0:
                                            initStep = 2;
                                            break;
                                        case 1:
                                            handleKey(key);
                                            break;
                                        case 2:
                                            if (phase == 1) {
                                                handleKey(key);
                                                break;
                                            }

                                            switch (phase) {
                                                case 0:
                                                    switch (key) {
                                                        case '\u0000':
                                                            Assets.keySoftLeft = true;
                                                            break;
                                                        case '\u0001':
                                                            if ((Assets.state != 2 && Assets.state != 30)
                                                                    || (screen.isCountdownDone() && !Assets.isTimedOut())) {
                                                                break;
                                                            }

                                                            Assets.resetKeys();
                                                            savedPhase = phase;
                                                            phase = 1;
                                                            lastPauseTime = System.currentTimeMillis();
                                                            setState((byte) 11, (byte) 1, 0);
                                                            break;
                                                        case '\u0002':
                                                            Assets.keyFire = true;
                                                            break;
                                                        case '\u0003':
                                                            Assets.keyLeft = true;
                                                            break;
                                                        case '\u0004':
                                                            Assets.keyRight = true;
                                                            break;
                                                        case '\u0005':
                                                            Assets.keyUp = true;
                                                            break;
                                                        case '\u0006':
                                                            Assets.keyDown = true;
                                                            break;
                                                        case '1':
                                                            Assets.keyNum1 = true;
                                                            break;
                                                        case '2':
                                                            Assets.keyNum2 = true;
                                                            break;
                                                        case '3':
                                                            Assets.keyNum3 = true;
                                                            break;
                                                        case '4':
                                                            Assets.keyNum4 = true;
                                                            break;
                                                        case '5':
                                                            Assets.keyNum5 = true;
                                                            break;
                                                        case '6':
                                                            Assets.keyNum6 = true;
                                                            break;
                                                        case '7':
                                                            Assets.keyNum7 = true;
                                                            break;
                                                        case '8':
                                                            Assets.keyNum8 = true;
                                                            break;
                                                        case '9':
                                                            Assets.keyNum9 = true;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    if (key == '\u0000') {
                                                        newGame();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyInput.eventType = -100;
                                    break;
                                case 1:
                                    switch (state) {
                                        case 1:
                                            board.stop();
                                            break;
                                        case 2:
                                            switch (phase) {
                                                case 0:
                                                    Assets.resetKeys();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyInput.eventType = -100;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    switch (state) {
                        case 0:
                            switch (initStep) {
                                case 0:
                                    loadSplash();
                                    tick(1);
                                    break;
                                case 1:
                                    if (canvasReady && elapsedTime - lastTickTime > 3000L) {
                                        tick(1);
                                    }
                                    break;
                                case 2:
                                    splashImage = null;
                                    System.gc();
                                    loadGameAssets();
                                    loadMainAssets();
                                    if (Mid.countryIndex != -1) {
                                        loadLanguage(Mid.countryIndex);
                                        setState((byte) 5, (byte) 1, 0);
                                    } else {
                                        Mid.countryIndex = 0;
                                        loadLanguage(0);
                                        setState((byte) 4, (byte) 1, 0);
                                    }
                                    state = 1;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            board.update(elapsedTime);
                            break;
                        case 2:
                            switch (phase) {
                                case 0:
                                    if (screen != null) {
                                        screen.update();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            if (frameRendered && running) {
                repaint();
                serviceRepaints();
            }

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        keyInput.reset();
    }

    static long getFrameDelta() {
        long now = System.currentTimeMillis();
        long delta = now - lastFrameTime;
        lastFrameTime = now;
        return delta < 160L ? delta : 160L;
    }

    private static String replaceAll(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        } else {
            int length;
            if ((length = target.length()) == 0) {
                return text;
            } else {
                StringBuffer buffer = new StringBuffer();

                for (int index = text.indexOf(target); index != -1; index = text.indexOf(target)) {
                    if (index != 0) {
                        buffer.append(new StringBuffer()
                                .append(text.substring(0, index - length + target.length())).append(replacement)
                                .toString());
                    } else {
                        buffer.append(replacement);
                    }

                    text = text.substring(index + length);
                }

                buffer.append(text);
                return buffer.toString();
            }
        }
    }

    public static String[] splitString(String text, char separator) {
        Vector parts = new Vector();

        int start;
        int end;
        for (start = 0; (end = text.indexOf('^', start)) >= 0; start = end + 1) {
            String part;
            if ((part = text.substring(start, end)).equals("")) {
                part = null;
            }

            parts.addElement(part);
        }

        String last;
        if ((last = text.substring(start, text.length())).equals("")) {
            last = null;
        }

        parts.addElement(last);
        String[] result = new String[parts.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    private static void launchUrl() {
        if (Mid.soundEnabled) {
            SoundPlayer.getInstance().stop();
        }

        try {
            Mid.instance.platformRequest(Mid.mgInfoUrl);
        } catch (Exception e) {
        }

        running = false;
        frameRendered = false;
        Mid.instance.exit();
    }
}
