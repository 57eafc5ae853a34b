/*
 * Shows a thermometer gauge. An empty image is drawn first, then a filled image clipped so that
 * only its lower part shows. A ProgressBarTask runs on GameScreen's timer at a fixed rate,
 * starting after startDelay ms and repeating every period ms. progress counts hidden pixel rows of
 * the fill image: 0 shows it fully, and the full height hides it.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThermometerView extends Widget {
    int progress;
    private int startDelay;
    private long period;
    boolean running;
    private Image emptyImage = AppUtil.loadImage("/res/Quiz_Thermo_White.png");
    private Image fillImage = AppUtil.loadImage("/res/Quiz_Thermo_Red.png");
    TimerTask timerTask;

    public ThermometerView(int startDelay, int duration) {
        // Uses integer division, e.g. a 30000 ms duration with a 150-pixel fill gives 200 ms per
        // step.
        this.period = duration / this.fillImage.getHeight();
        this.progress = 0;
        this.startDelay = startDelay;
        this.width = this.emptyImage.getWidth();
        this.height = this.emptyImage.getHeight();
    }

    public final void start() {
        this.running = true;
        long period = this.period;
        timerTask = new ProgressBarTask(this);
        GameScreen.instance.timer.scheduleAtFixedRate(this.timerTask, this.startDelay, period);
    }

    public final void stop() {
        this.running = false;
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    public final void resetProgress() {
        // Setting progress to the full fill height makes fillTop equal the height, which hides the
        // fill entirely.
        this.progress = this.fillImage.getHeight();
        this.refresh();
        GameScreen.instance.repaint();
    }

    public final void paintContent(Graphics graphics, boolean alt) {
        graphics.drawImage(this.emptyImage, this.getAbsoluteX(), this.getAbsoluteY(), 20);
        // For example, a height of 150 with progress 50 of 150 gives fillTop 50, so the top 50
        // rows stay empty.
        int fillTop = (int) ((float) this.height * ((float) this.progress / (float) this.fillImage.getHeight()));
        graphics.setClip(this.getAbsoluteX(), this.getAbsoluteY() + fillTop, this.width, this.height - fillTop);
        // Anchor 36 is BOTTOM|LEFT, so the fill image's bottom edge sits on the widget's bottom
        // edge.
        graphics.drawImage(this.fillImage, this.getAbsoluteX(), this.getAbsoluteY() + this.height, 36);
        // The clip is reset to the widget's bounds, not to the clip the caller had set.
        graphics.setClip(this.getAbsoluteX(), this.getAbsoluteY(), this.width, this.height);
    }
}
