/*
 * Holds quiz options, numbers them in random order for display and runs a countdown that blanks
 * options one at a time. shuffleAnswers must run first: it fills answers and gives each option its
 * display position as id, which markAnswers, tick and findEntryByPosition rely on. start schedules
 * a one-shot timer task and sets state 2. Each tick decrements countdown, removes options at set
 * counts and always notifies the listener, so the listener must be set beforehand.
 */
package unnamed;

import java.util.Random;
import java.util.TimerTask;
import java.util.Vector;

public final class TimedQuiz extends CellBase {
	public String[] answers = null;
	public int state;
	public int countdown;
	public int duration = 4000;
	public int interval = 400;
	public String label;

	/**
	 * Options in insertion order; each carries its text, a caller-given value and, after
	 * shuffling, its display position in id.
	 */
	private Vector entries = new Vector();
	private int answeredCount;
	private QuizScreen listener;
	private TimerTask timerTask;

	public TimedQuiz() {
		countdown = 10;
	}

	/**
	 * Pass a listener.
	 */
	public final void setListener(final QuizScreen l) {
		this.listener = l;
	}

	/**
	 * Add choice to the quiz.
	 */
	public final void addEntry(final String entry, final int value) {
		entries.addElement(new Option(this, entry, value));
	}

	/**
	 * Randomize answers array.
	 */
	public final String[] shuffleAnswers() {
		// Our temporary vector of answers.
		Vector tempAnswers = new Vector();

		// Copy the entries.
		for (int i = 0; i < entries.size(); i++) {
			tempAnswers.addElement(entries.elementAt(i));
		}

		// Shuffle them.
		answers = new String[entries.size()];
		int j = 0;
		// Each pass draws a random remaining option, so every option gets exactly one slot: with
		// three entries the labels read 1., 2. and 3. in random order.
		Random r = new Random();
		while (tempAnswers.size() > 0) {
			int k = r.nextInt(tempAnswers.size());
			answers[j] = (j + 1) + ". " + ((Option) tempAnswers.elementAt(k)).text;
			((Option) tempAnswers.elementAt(k)).id = j;
			tempAnswers.removeElementAt(k);
			j++;
		}
		return answers;
	}

	/**
	 * Start the timer for the quiz.
	 */
	public final void start() {
		answeredCount = 1;
		scheduleTimer(duration);
		this.state = 2;
	}

	/**
	 * Stop the timer.
	 */
	public final void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Mark answers.
	 */
	public final void markAnswers(final int mark) {
		for (int i = 0; i < entries.size(); i++) {
			Option option = (Option) entries.elementAt(i);

			// Keeps the option at position mark and any option with value 4; the rest are blanked
			// and marked selected.
			if (option.value != 4 && option.id != mark) {
				answers[option.id] = "";
				option.selected = true;
			}
		}
	}

	/**
	 * Timer tick.
	 */
	public final void tick() {
		if (state == 2) {
			// From the initial 10 the countdown passes 9 and 4 once each, removing the options
			// whose value equals answeredCount, 1 then 2; reaching 0 sets state 0.
			countdown--;
			if (countdown == 0) {
				state = 0;
			}
			if (countdown == 9 || countdown == 4) {
				Option option = findEntryByIndex(answeredCount);
				option.selected = true;
				answers[option.id] = "";
				answeredCount++;
				if (answeredCount == 4) {
					state = 0;
					countdown = 0;
				}
			}
		}
		listener.onStateChanged(this);
	}

	/**
	 * Lookup entry by index.
	 */
	public final Option findEntryByIndex(final int count) {
		// Matches on value; returns null when nothing matches.
		for (int i = 0; i < entries.size(); i++) {
			Option option = (Option) entries.elementAt(i);

			if (option.value == count) {
				return (Option) entries.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Lookup entry by position.
	 */
	public final Option findEntryByPosition(final int number) {
		// Matches on the display position stored in id; returns null when nothing matches.
		for (int i = 0; i < entries.size(); i++) {
			Option option = (Option) entries.elementAt(i);

			if (option.id == number) {
				return (Option) entries.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Schedule timer.
	 */
	public final void scheduleTimer(final long millis) {
		// Any pending task is cancelled first, so at most one task from this object is pending;
		// the new one runs once after millis.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new FlushTask(this);
		GameScreen.instance.timer.schedule(timerTask, millis);
	}
}
