/*
 * Timer task that steps a ProgressBarItem's text through the base text followed by zero to three
 * dots, refreshing and repainting the item after each change so the text appears to animate;
 * ProgressBarItem.startDots runs it every 120 ms until another task replaces it or the item hides.
 */
package galveMex;

import java.util.TimerTask;

final class DotsAnimationTask extends TimerTask
{
    private final ProgressBarItem target;
    private final String text;
    private int step;
    
    DotsAnimationTask(ProgressBarItem target, String text) {
        this.target = target;
        this.text = text;
        // Starting at 3 makes the first run show the full three dots, after which the cycle goes
        // 0, 1, 2, 3 and repeats.
        this.step = 3;
    }
    
    public final void run() {
        switch (this.step) {
            case 0:
                ProgressBarItem.setTextPlain(this.target, this.text);
                break;
            case 1:
                ProgressBarItem.setTextOneDot(this.target, this.text + ".");
                break;
            case 2:
                ProgressBarItem.setTextTwoDots(this.target, this.text + "..");
                break;
            case 3:
                ProgressBarItem.setTextThreeDots(this.target, this.text + "...");
                break;
            default:
                break;
        }
        target.refresh();
        target.requestRepaint();
        ProgressBarItem.getCanvas().repaintNow();
        // The modulo wraps 3 back to 0, so the four states repeat until the task is cancelled.
        this.step = (this.step + 1) % 4;
    }
}
