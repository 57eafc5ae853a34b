/*
 * Centered modal progress box that shows a status message above a bar. onValuesChanged drives it.
 * A max of 0 shows a fixed message through SetTextTask, and onTick bounces the bar's right cap
 * back and forth. Any other max fills the bar to a percentage, and at 100% DotsAnimationTask
 * animates the processing label. The package-level setText helpers and canvas getters let those
 * two tasks change the text and repaint. Both tasks share the timerTask slot, which synchronized
 * methods manage, and onHide cancels whichever task is active.
 */
package galveMex;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import unnamed.Labels;
import unnamed.CollapsibleItem;
import unnamed.GameScreen;
import unnamed.ProgressScreen;
import unnamed.UiHelper;
import unnamed.UiSettings;
import unnamed.Widget;

public final class ProgressBarItem extends ProgressScreen
{
    private String[] messages;
    private int percent;
    private int stepIndex;
    private TimerTask timerTask;
    private int bounceOffset;
    private boolean bounceForward;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private static int BAR_HEIGHT = 9;
    private static int PADDING = 10;
    
    public ProgressBarItem() {
        super(Labels.requestStatus[1]);
        messages = Labels.requestStatus;
        // Index 1 matches the message passed to the super constructor, so a later step 1 does not
        // count as a change.
        stepIndex = 1;
        bounceForward = true;
        super.transparent = false;
        super.bordered = true;
        super.inset = true;
        super.rounded = true;
        int maxWidth = CollapsibleItem.maxWidth();
        // Height is capped at 90% of the screen; for example a 320-pixel screen allows at most
        // 288.
        int maxHeight = Widget.display.getScreenHeight() * 9 / 10;
        int textWidth = 0;
        
        int textHeight;
        // The width is sized to the widest status message, so it stays fixed while messages
        // change.
        for (textHeight = 0; textHeight < messages.length; ++textHeight) {
            textWidth = Math.max(textWidth, super.font.stringWidth(messages[textHeight]));
        }
        
        textWidth += 2 * UiSettings.waitHorizMarg + 4;
        // Room for one text line, the 9-pixel bar, three 10-pixel paddings and paddingRight; for
        // example a 16-pixel font and paddingRight 2 give 16+9+30+2 = 57.
        textHeight = super.font.getHeight() + BAR_HEIGHT + PADDING * 3 + super.paddingRight;
        super.width = Math.min(maxWidth, textWidth);
        super.height = Math.min(maxHeight, textHeight);
        super.posX = (Widget.display.getScreenWidth() - super.getWidth2()) / 2;
        super.posY = (Widget.display.getScreenHeight() - super.getHeight2()) / 2;
        super.setBorders(UiSettings.waitHorizMarg, UiSettings.waitHorizMarg, PADDING, PADDING);
        // The bouncing cap starts at 20% of its own width from the bar's left edge; a 20-pixel cap
        // starts at 4.
        this.bounceOffset = Widget.display.theme.barRightImage.getWidth() * 2 / 10;
        this.barX = this.getContentX();
        this.barY = this.computeBarY();
        this.barWidth = this.getInnerWidth();
        this.barHeight = BAR_HEIGHT;
        super.backgroundOverride = this.getBackground();
        super.foregroundOverride = this.getForeground();
    }
    
    public final void sizeChanged(int width, int height) {
        // After a resize the box sits 50 pixels above the bottom instead of centered; only the
        // bar's y is recomputed.
        super.posY = Widget.display.getScreenHeight() - super.height - 50;
        this.barY = this.computeBarY();
    }
    
    private int computeBarY() {
        // The bar sits one font line plus one padding below the content top.
        return this.getContentY() + super.font.getHeight() + PADDING;
    }
    
    protected final void prepare() {
        super.prepare();
        this.barX = this.getContentX();
        this.barY = this.computeBarY();
    }
    
    public final void paintContent(Graphics g, boolean pressed) {
        g.setColor(this.getForeground());
        super.font.drawText(g, UiHelper.truncateToWidth(super.text, super.font, this.getInnerWidth()), this.getContentX(), this.getContentY(), 20);
        g.setColor(0);
        GameScreen.drawRect(g, this.barX - 1, this.barY - 1, this.barWidth + 2, this.barHeight + 2);
    }
    
    public final void paintForeground(Graphics g, boolean pressed) {
        g.setColor(Widget.display.theme.fillColor);
        g.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
        g.setClip(this.barX, this.barY, this.barWidth, this.barHeight);
        // The bouncing-cap strip is drawn only when no percentage is known and a caption is set;
        // otherwise the bar gets a plain fill.
        if (this.percent != 0 || super.caption == null) {
            g.setColor(Widget.display.theme.fillColor);
            g.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
        } else {
            g.drawImage(Widget.display.theme.barLeftImage, this.barX, this.barY, 20);
            Widget.display.theme.barFillImage.getWidth();
            int fillEnd = this.barWidth - Widget.display.theme.barFillImage.getWidth();
            int fillX = this.barX + Widget.display.theme.barLeftImage.getWidth();
            
            // The fill image is drawn at every pixel offset up to fillEnd, so the overlapping
            // copies form a continuous strip.
            for (int i = 0; i <= fillEnd; ++i) {
                g.drawImage(Widget.display.theme.barFillImage, fillX + i, this.barY, 20);
            }
            
            g.drawImage(Widget.display.theme.barRightImage, this.barX + this.bounceOffset, this.barY, 20);
        }
        
        if (this.percent > 0) {
            g.drawImage(Widget.display.theme.barLeftImage, this.barX, this.barY, 20);
            // Scales the fill to the percentage; for example 50% of a 100-pixel bar with a 4-pixel
            // fill image gives fillEnd 48.
            int fillEnd = this.percent * (this.barWidth - Widget.display.theme.barFillImage.getWidth()) / 100;
            if (this.percent == 100) {
                fillEnd = this.barWidth - Widget.display.theme.barFillImage.getWidth();
            }
            
            int fillX = this.barX + Widget.display.theme.barLeftImage.getWidth();
            
            for (int i = 0; i <= fillEnd; ++i) {
                g.drawImage(Widget.display.theme.barFillImage, fillX + i, this.barY, 20);
            }
            
        }
    }
    
    protected final void onTick() {
        // Reverses at a right limit of barWidth minus the cap width plus 20% of it, and at a left
        // limit of -20% of the cap width, moving 6 pixels per tick. With a 100-pixel bar and a
        // 20-pixel cap, the cap travels from -4 to 84.
        if (this.bounceOffset >= this.barWidth - Widget.display.theme.barRightImage.getWidth() + Widget.display.theme.barRightImage.getWidth() * 2 / 10) {
            this.bounceForward = false;
        }
        
        if (this.bounceOffset <= Widget.display.theme.barRightImage.getWidth() * -2 / 10) {
            this.bounceForward = true;
        }
        
        if (this.bounceForward) {
            this.bounceOffset += 6;
        } else {
            this.bounceOffset -= 6;
        }
        
        this.requestRepaint();
        Widget.display.repaint();
    }
    
    public final void onValuesChanged(int step, int value, int max) {
        // A max of 0 means no measurable progress; step must be a valid index into messages.
        if (max == 0) {
            this.percent = 0;
            this.stepIndex = step;
            this.startStaticText(this.messages[step]);
        } else {
            // Percent uses integer division and is capped at 100; for example 30 of 120 gives 25.
            this.percent = Math.min(value * 100 / max, 100);
            if (step != this.stepIndex) {
                super.text = this.messages[step];
                this.stepIndex = step;
                this.refresh();
            }
            
            // Each call at 100% restarts the dots animation from the beginning.
            if (this.percent == 100) {
                this.startDots(Labels.processing);
            }
        }
        
    }
    
    private synchronized void startDots(String text) {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        
        this.timerTask = new DotsAnimationTask(this, text);
        // Runs immediately and then every 120 ms until cancelled.
        GameScreen.instance.timer.schedule(this.timerTask, 0L, 120L);
    }
    
    public synchronized void stopTimer() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        
    }
    
    private synchronized void startStaticText(String text) {
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        
        // A one-shot task that sets the text once, right away.
        this.timerTask = new SetTextTask(this, text);
        GameScreen.instance.timer.schedule(this.timerTask, 0L);
    }
    
    public final void onHide() {
        super.onHide();
        this.stopTimer();
    }
    
    /**
     * These setters and getters give the timer tasks in this package access to the item's text and
     * the display; each setter stores the text and returns it.
     */
    static String setTextPlain(ProgressBarItem item, String text) {
        item.text = text;
        return text;
    }
    
    static String setTextOneDot(ProgressBarItem item, String text) {
        item.text = text;
        return text;
    }
    
    static String setTextTwoDots(ProgressBarItem item, String text) {
        item.text = text;
        return text;
    }
    
    static String setTextThreeDots(ProgressBarItem item, String text) {
        item.text = text;
        return text;
    }
    
    static GameScreen getCanvas() {
        return Widget.display;
    }
    
    static String setTextFinal(ProgressBarItem item, String text) {
        item.text = text;
        return text;
    }
    
    static GameScreen getCanvasRef() {
        return Widget.display;
    }
}
