package ui;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Multi-tap entry for a {@link TextField}: pressing the same number key again
 * within {@link #TIMEOUT} ms replaces the last letter with the key's next one;
 * a {@link TickTask} closes the cycle when the time is up.
 */
final class Scheduler {

	private static final long TIMEOUT = 1400L;

	// Letters of the keys '0' to '9', in cycling order
	private static final String[] KEY_CHARS = { "0*/=#%$", "1.?!,@&:;\"'_(){}[]^|\\~+-<>/", "abcABC2", "defDEF3",
			"ghiGHI4", "jklJKL5", "mnoMNO6", "pqrsPQRS7", "tuvTUV8", "wxyzWXYZ9" };

	private static Timer timer;

	private final TextField field;
	private TimerTask task;
	private volatile boolean cycling = false;
	private int lastKey = -1;
	private int index;

	Scheduler(TextField field) {
		this.field = field;
	}

	/** @return true while the last letter may still change with the next press of its key */
	final boolean isIdle() {
		return cycling;
	}

	/**
	 * Enters the letter of a number key.
	 * @return true if the text changed
	 */
	final boolean cycleKey(int keyCode) {
		String chars = keyChars(keyCode);
		if (chars.length() == 0) {
			reset();
			return false;
		}
		if (cycling && keyCode == lastKey && chars.length() > 1) {
			field.backspace();
			index++;
		} else {
			reset();
			if (field.length() >= field.maxLength) {
				return false;
			}
			index = 0;
		}
		lastKey = keyCode;
		field.insertChar(chars.charAt(index % chars.length()));
		if (chars.length() > 1) {
			if (task != null) {
				task.cancel();
			}
			if (timer == null) {
				timer = new Timer();
			}
			task = new TickTask(this);
			timer.schedule(task, TIMEOUT);
			cycling = true;
		}
		return true;
	}

	/** Closes the current cycle, keeping its letter. */
	final void reset() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		close();
	}

	private synchronized void close() {
		if (cycling) {
			cycling = false;
			field.onMessage();
		}
	}

	static void tick(Scheduler scheduler) {
		scheduler.close();
	}

	// the key's letters that the field's input type (1 upper, 2 lower, 4 digits) and allowed chars let through
	private String keyChars(int keyCode) {
		StringBuffer chars = new StringBuffer();
		if (keyCode < '0' || keyCode > '9') {
			return "";
		}
		String all = KEY_CHARS[keyCode - '0'];
		String allowed = field.getHint();
		int type = field.inputType;
		for (int i = 0; i < all.length(); i++) {
			char c = all.charAt(i);
			if ((Character.isDigit(c) && (type & 4) != 0) || (Character.isLowerCase(c) && (type & 2) != 0)
					|| (Character.isUpperCase(c) && (type & 1) != 0) || allowed.indexOf(c) > -1) {
				chars.append(c);
			}
		}
		return chars.toString();
	}
}
