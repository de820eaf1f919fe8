package game;

import javax.microedition.lcdui.Graphics;

public final class Board {
   public static int margin = 9;
   private int arrowOffset = 2;
   public int listStyle;
   public static int viewLeft;
   private static int viewTop;
   public static int viewWidth;
   private static int viewHeight;
   public static int[] itemSizes;
   private static int contentLength;
   private static int itemGap;
   private int mode;
   public int direction = -1;
   private long lastTime;
   public boolean scrollable;
   public int index;
   public int firstVisible;
   public int lastVisible;
   public int scrollY = -1;

   public final void initUniform(int listStyle, int[] bounds, int itemCount, int itemSize, int gap, boolean fitItems, int scrollMode, int startIndex, int startScroll) {
      int[] sizes = new int[itemCount];

      for(int i = 0; i < sizes.length; ++i) {
         sizes[i] = itemSize;
      }

      this.layout(listStyle, bounds, sizes, 3, true, 0, startIndex, startScroll);
   }

   public final void initItems(int listStyle, int[] bounds, int[] sizes, int gap, boolean fitItems, int scrollMode) {
      this.layout(listStyle, bounds, sizes, 3, true, 0, 0, -1);
   }

   private void layout(int listStyle, int[] bounds, int[] sizes, int gap, boolean fitItems, int scrollMode, int startIndex, int startScroll) {
      this.listStyle = listStyle;
      viewLeft = bounds[0];
      viewTop = bounds[1] + margin;
      viewWidth = bounds[2];
      viewHeight = bounds[3] - (margin << 1);
      itemSizes = sizes;
      itemGap = gap;
      this.mode = scrollMode;
      this.scrollable = true;
      if(this.mode == 1) {
         this.scrollable = true;
      }

      this.index = startIndex;
      this.firstVisible = 0;
      this.scrollY = startScroll;
      contentLength = contentLengthUpTo(sizes.length - 1, true);
      // true while every item has the same size
      boolean uniform = true;
      int firstSize = sizes[0];

      for(int i = 1; i < sizes.length && uniform; ++i) {
         if(firstSize != sizes[i]) {
            uniform = false;
         }
      }

      if(contentLength <= viewHeight) {
         this.scrollY = viewTop + (viewHeight - contentLength >> 1);
      } else {
         if(fitItems && uniform) {
            // shrink the view to a whole number of items and center it
            int fitting = viewHeight / (sizes[0] + gap);
            int fittedHeight = fitting * (sizes[0] + gap);
            if(fittedHeight + sizes[0] <= viewHeight) {
               fittedHeight += sizes[0];
            } else {
               fittedHeight -= gap;
            }

            viewTop += viewHeight - fittedHeight >> 1;
            viewHeight = fittedHeight;
         }

         if(this.scrollY == -1) {
            this.scrollY = viewTop - contentLengthUpTo(this.firstVisible - 1, true);
         }
      }

      this.computeVisible();
   }

   private void computeVisible() {
      this.firstVisible = -1;
      this.lastVisible = itemSizes.length - 1;
      int pos = this.scrollY;

      for(int i = 0; i < itemSizes.length; ++i) {
         if(this.firstVisible == -1 && pos + itemSizes[i] > viewTop) {
            this.firstVisible = i;
         }

         if(pos >= viewTop + viewHeight) {
            this.lastVisible = i - 1;
            return;
         }

         pos += itemSizes[i] + itemGap;
      }

   }

   private static int contentLengthUpTo(int last, boolean includeTrailingGap) {
      int length = 0;

      for(int i = 0; i <= last && i < itemSizes.length; ++i) {
         length += itemSizes[i];
         if(i < itemSizes.length - 1 && (i < last || includeTrailingGap)) {
            length += itemGap;
         }
      }

      return length;
   }

   public final void update(long time) {
      if(this.direction == -1) {
         return;
      }

      if(this.mode == 0 && time - this.lastTime > 400L) {
         this.moveTo(time, this.direction);
      } else if(this.mode == 1) {
         this.moveTo(time, this.direction);
      }

   }

   private void moveTo(long time, int newDirection) {
      this.lastTime = time;
      this.direction = newDirection;
      if(this.mode == 0) {
         if(this.direction == 0) {
            if(this.index < itemSizes.length - 1) {
               ++this.index;
            }

            if(contentLength > viewHeight && this.index >= this.lastVisible) {
               this.lastVisible = this.index + 1;
               if(this.lastVisible > itemSizes.length - 1) {
                  this.lastVisible = itemSizes.length - 1;
               }
            } else if(this.index < this.lastVisible - 1 || this.scrollY + contentLengthUpTo(this.lastVisible, false) <= viewTop + viewHeight) {
               return;
            }

            this.scrollY = viewTop + viewHeight - contentLengthUpTo(this.lastVisible, false);
            int before = contentLengthUpTo(this.index - 1, true);
            if(this.scrollY + before < viewTop) {
               this.scrollY = viewTop - before;
            }

            if(this.scrollY > viewTop) {
               this.scrollY = viewTop;
            }
         } else if(this.direction == 1) {
            if(this.index > 0) {
               --this.index;
            }

            if(contentLength > viewHeight && this.index <= this.firstVisible) {
               this.firstVisible = this.index - 1;
               if(this.firstVisible < 0) {
                  this.firstVisible = 0;
               }
            } else if(this.index != this.firstVisible + 1 || this.scrollY + contentLengthUpTo(this.firstVisible - 1, false) >= viewTop) {
               return;
            }

            this.scrollY = viewTop - contentLengthUpTo(this.firstVisible - 1, true);
            int through = contentLengthUpTo(this.index, false);
            if(this.scrollY + through > viewTop + viewHeight) {
               this.scrollY = viewTop + viewHeight - through;
            }

            if(this.scrollY + contentLength < viewTop + viewHeight) {
               this.scrollY = viewTop;
            }
         }
      } else if(this.mode == 1 && contentLength > viewHeight) {
         if(this.direction == 0) {
            this.scrollY -= 2;
            if(this.scrollY + contentLength < viewTop + viewHeight) {
               this.scrollY = viewTop + viewHeight - contentLength;
            }
         } else if(this.direction == 1) {
            this.scrollY += 2;
            if(this.scrollY > viewTop) {
               this.scrollY = viewTop;
            }
         }
      }

      this.computeVisible();
   }

   public final void onKeyPress(char key, long time) {
      switch(key) {
      case '\u0003':
      case '4':
         this.moveTo(time, 1);
         return;
      case '\u0004':
      case '6':
         this.moveTo(time, 0);
         return;
      case '\u0005':
      case '2':
         if(this.index >= itemSizes.length / 2) {
            this.index -= 4;
            return;
         }
         break;
      case '\u0006':
      case '8':
         if(this.index < itemSizes.length / 2) {
            this.index += 4;
         }
         break;
      default:
         break;
      }

   }

   public final void onKeyRelease(char key, long time) {
      this.direction = -1;
      switch(key) {
      case '\u0005':
      case '2':
         this.moveTo(time, 1);
         return;
      case '\u0006':
      case '8':
         this.moveTo(time, 0);
         break;
      default:
         break;
      }

   }

   public final void stop() {
      this.direction = -1;
   }

   public final int getScrollOffset() {
      int pos = this.scrollY;

      for(int i = 0; i < this.firstVisible; ++i) {
         pos += itemSizes[i] + itemGap;
      }

      return pos;
   }

   public static int itemStep(int item) {
      return itemSizes[item] + itemGap;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      if(this.firstVisible > 0) {
         GameCanvas.uiSprite.drawFrame(graphics, 5, System.currentTimeMillis(), viewLeft + (viewWidth >> 1) - GameCanvas.uiSprite.getBoundsWidth(5) / 2, viewTop - 3 - margin + this.arrowOffset, 0, true);
      }

      if(this.lastVisible < itemSizes.length - 1) {
         GameCanvas.uiSprite.drawFrame(graphics, 6, System.currentTimeMillis(), viewLeft + (viewWidth >> 1) - GameCanvas.uiSprite.getBoundsWidth(5) / 2, viewTop - 3 + viewHeight + this.arrowOffset, 0, true);
      }

   }
}
