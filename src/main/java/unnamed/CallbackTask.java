/*
 * Timer task that, on every run, calls QuizScreen.triggerNextQuestion for the screen it was built
 * with.
 */
package unnamed;

import java.util.TimerTask;

final class CallbackTask extends TimerTask {
    private final QuizScreen owner;

    CallbackTask(QuizScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        QuizScreen.triggerNextQuestion(this.owner);
    }
}
