/*
 * Timer task that calls the quiz's tick on every scheduled run.
 */
package unnamed;

import java.util.TimerTask;

final class FlushTask extends TimerTask {

  FlushTask(final TimedQuiz quiz) {
    this.quiz = quiz;
  }

  public final void run() {
    this.quiz.tick();
  }

  private final TimedQuiz quiz;
}
