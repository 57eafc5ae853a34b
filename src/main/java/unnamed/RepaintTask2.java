/*
 * Timer task that, while the main canvas is shown, advances the PlaybackView one frame and
 * repaints, pausing it once frameIndex + 1 reaches zoom; when the canvas is hidden it does
 * nothing.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

/**
 * moves to next animation frame
 */
final class RepaintTask2 extends TimerTask {
    private final PlaybackView animator;

    RepaintTask2(PlaybackView animator) {
        this.animator = animator;
    }

    public final void run() {
        if (((Displayable) GameScreen.instance).isShown()) {
            if (animator.frameIndex + 1 < animator.zoom) {
                animator.stepForward();
                animator.refresh();
                GameScreen.instance.repaint();
            } else {
                animator.pause();
            }
        }
    }
}
