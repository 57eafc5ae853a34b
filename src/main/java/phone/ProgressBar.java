package phone;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.SettingsStore;
import app.weather.Sprite;
import ui.Checkbox;
import ui.FrameAnimator;
import ui.Widget;

/**
 * Label and/or progress bar widget.
 */
public final class ProgressBar extends Checkbox {
    /** Font to use in the location request bar */
    private static Font barFont = AppConfig.medFont;
    /** String to label the bar with */
    private String label2 = null;
    /** Wait icon animation */
    private FrameAnimator animator;
    /** Image drawn in the body of the progress bar */
    private Image fillImage;
    /** Cap image drawn at the start of the progress bar */
    private Image edgeImage;
    /** Last set progress indicator. */
    private volatile int progress;
    /** Last set progress indicator, may be left behind progress */
    private int drawnProgress;
    /** Scrolling background image for a animated progress bar */
    private Image stripeImage;
    /** Width of the background image used with animated progress bars */
    private int stripeWidth;
    /** Position tracker for the left-hand edge of a animated progress bar */
    private int stripeOffset;
    /** Scroller for animated progress bar */
    private volatile Timer timer;
    /** Width of a frame of the wait icon image */
    private int iconWidth;
    /** Height of the wait icon image */
    private int iconHeight;
    /** Display mode of the widget */
    private int mode;

    /** Height of the progress bar. */
    private static int barHeight = 9;
    /** Gap around the progress bar. */
    private static int barGap = 10;

    /**
     * Creates the widget with a label, a wait animation and a progress bar.
     *
     * @param label Text label placed in the widget
     */
    public ProgressBar(String label) {
      super(0, barWidth(label), computeBarHeight(), null);
      mode = 0;
      rounded = true;
      label2 = label;

      progress = -1;
      drawnProgress = 0;

      BarImages st = SettingsStore.getInstance().theme;

      // Frames of the wait animation, if the theme has one
      Image imgPanel = null;
      if(st.panel != null)imgPanel=st.panel.image;
      
      stripeImage = st.barEndImage;
      stripeWidth = stripeImage.getWidth();
      stripeOffset = 0;

      // Bar for a completed progress bar
      fillImage = st.barImage;
      // Small cap piece at the left of the progress bar
      edgeImage = st.barStartImage;
      
      if(imgPanel!= null) {
        int frames =st.panel.width;
        iconHeight = imgPanel.getHeight();
        iconWidth = imgPanel.getWidth()/frames;

        animator = new
        FrameAnimator(imgPanel, this, 0, 0, iconWidth, iconHeight,
            frames, st.panel.height, st.panel.frameCount);
      }
      else {
        iconHeight = iconWidth = 0;
      }
      
      center();
      // Place the wait animation at the left edge
      if(animator != null) {
        animator.setPosition(posX+AppConfig.waitHorizMarg,
            posY+(getHeight2()-iconHeight)/2);
      }
      timer = new Timer();
      RefreshTask thandler = new RefreshTask(this);
      timer.schedule(thandler, AppConfig.connectingTimer, AppConfig.connectingTimer);
      markDirty();
      invalidate();
    }

    private static int barWidth(String label) {
        int txtw = barFont.stringWidth(label);
        Sprite st = SettingsStore.getInstance().theme.panel;
        int iconw = st==null?0:st.image.getWidth()/st.width;
        return txtw+iconw+4*AppConfig.waitHorizMarg+2;
    }

    private static int computeBarHeight() {
        int contentHeight = barFont.getHeight()+AppConfig.fontHeightMod+barHeight;
        // Leave room for the whole wait icon
        Sprite st = SettingsStore.getInstance().theme.panel;
        if(st != null && contentHeight < st.image.getHeight()) {
            contentHeight = st.image.getHeight();
        }
        return contentHeight+(barGap<<1)+(barGap>>1);
    }

    /**
     * Updates the progress parameter to a new set of values.
     * 
     * @param percentComplete
     *            Percentage of the bar which is already drawn
     */
    public final void setProgress(int percentComplete, String label) {
      if(progress == -1) {
        label2 = label;
        invalidate();
      }

      // Keep the progress value at most 100
      if(percentComplete > 100) {
        percentComplete = 100;
      }

      this.progress = percentComplete;
      markDirty();
      display.requestRepaint();
    }

    public final void onAttach() {
      // Stop the animation once this widget is no longer on top
      if(display.peekWidget() != this) {
        stop();
      }
    }

    public final void stop() {
      if(animator != null) {
        animator.halt();
      }
      if(timer != null) {
        timer.cancel();
        timer = null;
      }
    }

    public final void paintContent(Graphics g, boolean focused) {
      int textWidth = height,
          txtLeftEdge = AppConfig.waitHorizMarg+iconWidth+AppConfig.waitHorizMarg,
          textHeight = (height-barGap-barHeight)/2+barFont.getHeight()/2,
          barHeight2 = height-barGap-barHeight;

      g.setFont(barFont);
      g.setColor(getTextColor());
      g.drawString(UiHelper.fitText(label2, barFont, width-txtLeftEdge-AppConfig.waitHorizMarg-1), posX+txtLeftEdge, posY+textHeight+AppConfig.fontVertMod, Graphics.BOTTOM|Graphics.LEFT);
      
      // Draw the progress bar rectangle
      g.setColor(0);
      textWidth = width-txtLeftEdge-AppConfig.waitHorizMarg-1;
      g.drawRect(posX+txtLeftEdge, posY+barHeight2, textWidth, barHeight+1);
    }

    /**
     * Paints the wait animation and the progress bar.
     */
    public final void paintExtras(Graphics g, boolean focused) {
      if(animator != null) {
        animator.paint(g);
      }

      int progressLeft = 2*AppConfig.waitHorizMarg+iconWidth+1,
          progressTop = height-barGap-barHeight,
          barWidth = width-progressLeft-AppConfig.waitHorizMarg-1,
          startLeft = progressLeft;
        // Set the clip region to the progress bar's directly
        g.setClip(posX+progressLeft, posY+progressTop+1, 
            barWidth, barHeight);
        // No progress value implies that we're waiting for data to initialize
        if(progress == -1 && timer != null) {
          // First, blit the stripe image in a loop to draw the back ground
          int stripeRight = progressLeft + barWidth;
          for(int p = progressLeft - stripeOffset; p < stripeRight; p += stripeWidth) {
            g.drawImage(stripeImage, posX+p,
                posY+progressTop+1,
                Graphics.LEFT | Graphics.TOP);
          }
          // Then remember to update the stripe offset for next time
          stripeOffset++;
        }
        else {
          if(timer != null)timer.cancel();
          if(timer != null || AppConfig.refreshAlways || AppConfig.progressBarRefreshAlways) {
            timer = null;
            g.setColor(fillColor);
            g.fillRect(posX+startLeft, posY+progressTop+1,
                barWidth, barHeight);
            g.drawImage(edgeImage, posX+startLeft, posY+progressTop+1, Graphics.LEFT | Graphics.TOP);
            g.drawImage(fillImage, posX+startLeft+2, posY+progressTop+1, Graphics.LEFT | Graphics.TOP);
          }
        }

        // Then draw the partially filled contents of the progress bar
        barWidth -= 5;
        int max;
        if(drawnProgress < progress) {
          max = (progress * barWidth) / 100;
          if(progress == 100) {
            max = barWidth;
          }
          for(int p = (drawnProgress * barWidth) / 100; p <= max; p++) {
            g.drawImage(fillImage, posX+(startLeft + p + 2),
                posY+(progressTop+ 1),
                Graphics.LEFT | Graphics.TOP);
          }
  
          drawnProgress = progress;
        } 
        if(AppConfig.refreshAlways || AppConfig.progressBarRefreshAlways) drawnProgress = 0;
    }
    
    static void refreshBar(ProgressBar progressbar) {
        if((progressbar).timer != null) {
            progressbar.markDirty();
            ((Canvas)progressbar.display).repaint();
        }
    }
}
