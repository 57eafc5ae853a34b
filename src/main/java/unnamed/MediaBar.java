/*
 * Animation widget with a playback strip along its bottom: a row of outlined boxes, one per frame,
 * with the current one filled, plus the current frame's label. On pointer screens it also shows
 * back, play/pause and forward images at the left. paintCorners recomputes barY, the button x
 * positions and dotsStartX on every paint. onPointerPressed hit-tests against those stored values,
 * so presses map correctly only after a paint. Keys, game action 8 and taps all step, jump or
 * toggle, then refresh and repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MediaBar extends Animation {
  private String[] labels;
  private int color;
  private TextFont font;
  private int maxLabelWidth;
  private Image playImage;
  private Image pauseImage;
  private int playX;
  private int pauseWidth;
  private int playHeight;
  private Image backImage;
  private int backX;
  private int backWidth;
  private int backHeight;
  private Image forwardImage;
  private int forwardX;
  private int forwardWidth;
  private int forwardHeight;
  private int barY;
  private int barHeight;
  private int dotsStartX;

  /**
   * Bar height starts at box size plus row spacing. It grows so each loaded touch image fits with
   * 5 pixels to spare; e.g. box 8, spacing 4 and a 30-pixel-high back image give max(35, 12) = 35.
   */
  private MediaBar(int x, int y, ImageSet imageSet) {
    super(x, y, imageSet);
    this.font = UiSettings.smallFont;
    this.clickable = true;
    this.focused = true;
    this.barHeight = UiSettings.progressBoxSize + UiSettings.rowSpacingMod;
    if (Widget.display.hasPointerEvents()) {
      this.playImage = AppUtil.loadImage("/res/touchplay.png");
      this.pauseImage = AppUtil.loadImage("/res/touchpause.png");
      // Play and pause share one slot, so its size is taken only when both images loaded. Play
      // height and pause width define that slot.
      if (this.playImage != null && this.pauseImage != null) {
        this.playHeight = this.playImage.getHeight();
        this.pauseWidth = this.pauseImage.getWidth();
        this.barHeight = Math.max(this.playHeight + 5, this.barHeight);
      }

      this.backImage = AppUtil.loadImage("/res/touchback.png");
      if (this.backImage != null) {
        this.backWidth = this.backImage.getWidth();
        this.backHeight = this.backImage.getHeight();
        this.barHeight = Math.max(this.backHeight + 5, this.barHeight);
      }

      this.forwardImage = AppUtil.loadImage("/res/touchfwd.png");
      if (this.forwardImage != null) {
        this.forwardHeight = this.forwardImage.getHeight();
        this.forwardWidth = this.forwardImage.getWidth();
        this.barHeight = Math.max(this.forwardHeight + 5, this.barHeight);
      }
    }
  }

  /**
   * Stores the labels and records the widest one measured in the small font. Null clears both.
   */
  public final void setLabels(String[] labels) {
    this.labels = labels;
    this.maxLabelWidth = 0;
    if (labels != null) {
      for (int index = 0; index < labels.length; ++index) {
        this.maxLabelWidth = Math.max(this.maxLabelWidth, this.font.stringWidth(labels[index]));
      }
    }
  }

  public final void setColor(int barColor) {
    this.color = barColor;
  }

  protected final void paintCorners(Graphics graphics) {
    super.paintCorners(graphics);
    graphics.setColor(this.color);
    // barY is refreshed from the current height on each paint. The pointer handler reads it later,
    // so a resize takes effect at the next paint.
    this.barY = this.height - this.barHeight;
    if (this.frameCount > 1) {
      // Dots are right-aligned, one slot of 1.5 boxes per frame; e.g. width 240, 4 frames, box 8
      // gives 240 - 48 = 192, step 12, first box at 194.
      this.dotsStartX =
          this.width
              - this.frameCount * UiSettings.progressBoxSize * 3 / 2;
      int startX = this.dotsStartX;
      int startY = this.barY;
      int boxSize = UiSettings.progressBoxSize;
      int step = boxSize * 3 / 2;
      // each box is centred in a slot one and a half boxes wide
      int x1 = startX + (step - boxSize) / 2;
      graphics.setColor(this.color);

      for (int i = 0; i < this.frameCount; ++i) {
        // Only the current frame's box is filled. Every box gets an outline one pixel smaller so
        // it lies within the filled area.
        if (i == this.frameIndex) {
          if (UiSettings.roundProgressBoxes) {
            graphics.fillRoundRect(x1, startY, boxSize, boxSize, 8, 8);
          } else {
            graphics.fillRect(x1, startY, boxSize, boxSize);
          }
        }

        if (UiSettings.roundProgressBoxes) {
          graphics.drawRoundRect(x1, startY, boxSize - 1, boxSize - 1, 8, 8);
        } else {
          graphics.drawRect(x1, startY, boxSize - 1, boxSize - 1);
        }

        x1 += step;
      }
    }

    // The label draw is skipped when that flag is set. The index bounds check also covers label
    // arrays shorter than the frame count.
    if (!galveMex.UiConfig.serverDrawnHurrTimestamp) {
      int index = this.frameIndex;
      if (this.labels != null && index > -1 && index < this.labels.length) {
        graphics.setColor(this.color);
        this.font.drawText(graphics, this.labels[index], this.getWidth2(), 0, 24);
      }
    }

    if (Widget.display.hasPointerEvents()) {
      // Anchor 20 is Graphics.TOP | LEFT. Buttons run left to right with 5-pixel gaps; e.g. back
      // width 20 puts play at 30, and pause width 24 puts forward at 59.
      this.backX = 5;
      if (this.backImage != null) {
        graphics.drawImage(this.backImage, this.backX, this.barY, 20);
      }

      this.playX = this.backX + this.backWidth + 5;
      // The pause image is shown while playing and the play image while stopped.
      if (!this.stopped) {
        if (this.pauseImage != null) {
          graphics.drawImage(this.pauseImage, this.playX, this.barY, 20);
        }
      } else if (this.playImage != null) {
        graphics.drawImage(this.playImage, this.playX, this.barY, 20);
      }

      this.forwardX = this.playX + this.pauseWidth + 5;
      if (this.forwardImage != null) {
        graphics.drawImage(this.forwardImage, this.forwardX, this.barY, 20);
      }
    }
  }

  /**
   * Key codes 49, 51 and 53 are the characters '1', '3' and '5': step back, step forward and
   * toggle. Stepping stops playback first.
   */
  public final void handleKey(int key) {
    switch (key) {
      case 49:
        this.stop();
        this.previousFrame();
        this.refresh();
        Widget.display.repaint();
        break;
      case 51:
        this.stop();
        this.nextFrame();
        this.refresh();
        Widget.display.repaint();
        break;
      case 53:
        this.toggle();
        this.refresh();
        Widget.display.repaint();
        break;
      default:
        // Other keys are mapped to game actions, and only action 8 toggles playback.
        switch (Widget.display.getGameAction(key)) {
          case 8:
            this.toggle();
            this.refresh();
            Widget.display.repaint();
          default:
        }
    }
  }

  public final void onPointerPressed(int x, int y) {
    if (this.containsPoint(x, y)) {
      // Width of one dot slot, matching the step used when painting.
      int playheadX = UiSettings.progressBoxSize * 3 / 2;
      int realX = x - this.getAbsoluteX();
      int realY = y - this.getAbsoluteY();
      int index = 0;
      // Coordinates are made relative to the widget, and only presses at or below barY act.
      // Play/pause is tested before back, then forward, then the dots.
      if (realY >= this.barY) {
        if (realX >= this.playX && realX <= this.playX + this.pauseWidth) {
          this.toggle();
          this.refresh();
          Widget.display.repaint();
        } else if (realX >= this.backX && realX <= this.backX + this.backWidth) {
          this.stop();
          this.previousFrame();
          this.refresh();
          Widget.display.repaint();
        } else if (realX >= this.forwardX && realX <= this.forwardX + this.forwardWidth) {
          this.stop();
          this.nextFrame();
          this.refresh();
          Widget.display.repaint();
        } else {
          if (this.frameCount > 1 && realX >= this.dotsStartX) {
            // E.g. dotsStartX 192 and slot 12: a press at x 215 gives (215 - 192) / 12 = 1, so
            // frame 1 is selected.
            index = (realX - this.dotsStartX) / playheadX;
            if (index >= 0 && index < this.frameCount) {
              this.stop();
              this.setFrame(index);
              this.refresh();
              Widget.display.repaint();
            }
          }
        }
      }
    }
  }

  /**
   * Delegates to the private constructor at position 0, 0; x, y and style are not read.
   */
  MediaBar(int x, int y, ImageSet imageSet, Object style) {
    this(0, 0, imageSet);
  }
}
