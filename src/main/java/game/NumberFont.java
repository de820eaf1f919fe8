/*
 * Times a sprite animation from its first draw. The first time passed to draw is kept as the
 * start; each draw then passes the elapsed time to drawFrame and returns the frame it reports.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class NumberFont {
   private static int UNSET = -1;
   private long startTime;
   private Sprite sprite;
   private int frameIndex;

   public NumberFont(Sprite sprite) {
      this.sprite = sprite;
      this.startTime = UNSET;
   }

   public final int draw(Graphics graphics, int frame, long time, int x, int y, int anchor, boolean loop) {
      if(this.startTime == UNSET) {
         this.startTime = time;
      }

      this.frameIndex = this.sprite.drawFrame(graphics, frame, time - this.startTime, x, y, anchor, loop);
      return this.frameIndex;
   }
}
