/*
 * Fades a text field's highlight on a timer: each run lowers its alpha by 8 and repaints. When the
 * alpha is no longer positive, it sets the alpha to exactly 0 and stops the blink for that field.
 */
package unnamed;

import java.util.TimerTask;

final class FadeTask extends TimerTask {
    private final TextInput owner;

    FadeTask(TextInput textField) {
        owner = textField;
    }

    @Override
    public final void run() {
        if (owner.blinkAlpha > 0) {
            owner.blinkAlpha = owner.blinkAlpha - 8;
            owner.refresh();
            GameScreen.instance.repaintNow();

        } else {
            // Alpha can go below zero, e.g. 4 becomes -4, so it is set back to 0 on the following
            // run.
            owner.blinkAlpha = 0;
            TextInput.stopBlink(owner);
        }
    }
}
