package game;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import z.playw.ingenius.Mid;

/**
 * Starts the MIDlet in MicroEmulator's headless runner, in this JVM, and presses its keys as a
 * player does.
 */
final class Phone {
    /**
     * Key codes the canvas gets in keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;

    /** properties: lines of the jad that the MIDlet reads, "name: value". */
    static void start(String... properties) throws Exception {
        // The jad only carries properties; it is deleted when the JVM exits.
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder("MIDlet-Name: Program\nMIDlet-Version: 1.0.0\n");
        for (String line : properties) {
            text.append(line).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // A resizable 240 by 320 device lets LandscapeTest turn the screen; the system class
        // loader gives the MIDlet the same classes, and so the same static fields, as the tests
        // read.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", jad.getAbsolutePath(), "z.playw.ingenius.Mid"});
        // Waits until the MIDlet exists and shows its GameCanvas.
        waitFor("the canvas", () -> Mid.instance != null
                && Display.getDisplay(Mid.instance).getCurrent() instanceof GameCanvas, 10000);
        canvas = (GameCanvas) Display.getDisplay(Mid.instance).getCurrent();
    }

    /** Holds the key for 150 ms, so that the 80 ms logic step sees it. */
    static void press(int key) {
        canvas.keyPressed(key);
        sleep(150);
        canvas.keyReleased(key);
        // The pause after release keeps two presses in a row from merging into one hold.
        sleep(100);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds always passes; a
        // timeout fails the test through AssertionError.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the canvas (or a static one of its class), whatever its access. */
    static Object field(String name) {
        return field(canvas, name);
    }

    /** A field of owner's class, whatever its access. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the owner's own class, not those of a
            // superclass.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int scene() {
        return ((Byte) field("scene")).intValue();
    }

    static int state() {
        return ((Byte) field("state")).intValue();
    }

    static Board board() {
        return (Board) field("board");
    }

    /** The command under the menu cursor. */
    static int focused() {
        // currentItems maps board positions to commands.
        return ((short[]) field("currentItems"))[board().index];
    }

    static Assets stage() {
        return (Assets) field("screen");
    }

    /** The mode of the open dialog, or -1. */
    static int dialogMode() {
        GameScreen dialog = GameCanvas.dialog;
        return dialog == null ? -1 : (Integer) field(dialog, "mode");
    }

    static boolean inMenu(int scene) {
        // State 1 is a menu; an open dialog makes inMenu false.
        return state() == 1 && scene() == scene && GameCanvas.dialog == null;
    }

    /** From the start: English (where the language list shows), sound off, the start-up dialogs. */
    static void toMainMenu() throws Exception {
        waitFor("the language list or the sound menu", () -> inMenu(4) || inMenu(5), 15000);
        if (inMenu(4)) {
            press(FIRE);
        }
        soundMenu(false);
    }

    /** In the first sound menu: chooses on or off, then passes the start-up dialogs to the main menu. */
    static void soundMenu(boolean on) {
        waitFor("the sound menu", () -> inMenu(5), 5000);
        if (!on) {
            // On is the first item, so one DOWN selects off.
            press(DOWN);
        }
        press(FIRE);
        // The start prompt is dialog mode 6.
        waitFor("the start prompt", () -> dialogMode() == 6, 8000);
        press(FIRE);
        waitFor("the main menu", () -> inMenu(0), 5000);
    }

    /** Moves the menu cursor to the item of this command and fires it. */
    static void choose(int command) {
        // At most ten DOWN presses; an item further down fails with "no menu item".
        for (int i = 0; i < 10 && focused() != command; i++) {
            press(DOWN);
        }
        if (focused() != command) {
            throw new AssertionError("no menu item " + command);
        }
        press(FIRE);
    }

    /** A fresh start to a running round of stage n (0..7). */
    static Assets startStage(int n) throws Exception {
        start();
        toMainMenu();
        return playStage(n);
    }

    /** Moves a cursor that RIGHT steps on by one, wrapping after count places, to target, and fires. */
    static void select(Assets stage, int target, int count) {
        // The target is wrapped into 0..count-1, so with count 4, target 6 stops at 2 and -1 at 3;
        // at most 2 * count presses.
        for (int i = 0; i < 2 * count && stage.stepCount != (target % count + count) % count; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Selects target and waits for the checked pick. */
    static void pick(Assets stage, int target, int count) {
        select(stage, target, count);
        // Assets.state 4 means the pick has been checked.
        waitFor("the checked pick", () -> Assets.state == 4, 10000);
    }

    /** Runs out the 60 s: the finished image, then the result dialog, which the left soft key leaves. */
    static void endRound() {
        // Moving startTime back 61 s makes the 60 s round run out.
        Assets.startTime -= 61000;
        waitFor("the result dialog", () -> Assets.state == 5, 5000);
        press(SOFT_LEFT);
    }

    /** Ends the round and goes back to the main menu. */
    static void finish() {
        endRound();
        waitFor("the main menu", () -> inMenu(0), 10000);
    }

    /** The int after three length-prefixed strings and a long: the saved language. */
    static int savedLanguage() throws Exception {
        DataInputStream in = Mid.openRecord("ingud");
        for (int i = 0; i < 3; i++) {
            // Each string is preceded by its length in one byte.
            in.skipBytes(in.readByte());
        }
        in.readLong();
        return in.readInt();
    }

    /** From the main menu, through Select game, to a running round of stage n (0..7). */
    static Assets playStage(int n) {
        choose(2);
        waitFor("the game grid", () -> inMenu(12), 3000);
        // The grid is four wide: RIGHT reaches column n % 4, then DOWN reaches the row.
        for (int i = 0; i < 8 && board().index % 4 != n % 4; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < 2 && board().index != n; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the instructions", () -> GameCanvas.dialog != null, 10000);
        press(FIRE);
        // Assets.state 2 or 30 counts as a running round.
        waitFor("a running round", () -> GameCanvas.dialog == null && (Assets.state == 2 || Assets.state == 30), 10000);
        return stage();
    }
}
