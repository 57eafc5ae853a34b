/*
 * Timer task that advances a ThermometerView by one step per run and repaints the screen. Once the
 * bar is no longer running, it cancels the bar's stored timer task and clears that reference.
 */
package unnamed;

import java.util.TimerTask;


final class ProgressBarTask extends TimerTask {

    // final variables:

    private final ThermometerView progressBar;


    // constructor:

    ProgressBarTask(ThermometerView progressBar) {
        this.progressBar = progressBar;
    }


    // methods:

    public final void run() {
        if (!this.progressBar.running) {
            if (this.progressBar.timerTask != null) {
                this.progressBar.timerTask.cancel();
                this.progressBar.timerTask = null;
            }
        } else {
            ++this.progressBar.progress;
            this.progressBar.refresh();
            GameScreen.instance.repaint();
        }
    }

}
