package game;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/** Keeps each drawRGB call: x, y, width, height and the colour of its first pixel. */
final class RecordingGraphics extends Graphics {
    final List<int[]> drawn = new ArrayList<int[]>();

    /**
     * Each call adds one entry, so drawn.size() counts the drawRGB calls made.
     */
    public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean alpha) {
        drawn.add(new int[] {x, y, width, height, rgb[offset]});
    }
}
