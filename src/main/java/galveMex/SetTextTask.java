/*
 * One-shot task that ProgressBarItem.startStaticText schedules to set the item's text and repaint
 * it at once.
 */
package galveMex;

import java.util.TimerTask;

final class SetTextTask extends TimerTask
{
    private final String text;
    private final ProgressBarItem target;
    
    SetTextTask(ProgressBarItem target, String text) {
        this.target = target;
        this.text = text;
    }
    
    public final void run() {
        ProgressBarItem.setTextFinal(this.target, this.text);
        this.target.refresh();
        this.target.requestRepaint();
        ProgressBarItem.getCanvasRef().repaintNow();
    }
}
