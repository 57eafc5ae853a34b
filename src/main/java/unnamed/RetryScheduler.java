package unnamed;

import java.util.TimerTask;

public final class RetryScheduler {
  
  private static long TIMEOUT_MILLIS = 1400L;
  
  private int retryLimit;
  private long lastTime;
  private long currentTime;
  private TimerTask retryTask;
  private volatile boolean scheduled = false; 
  private volatile boolean cancelled = false; 
  private int lastKey = -123;
  private int attempts = 0;
  private int minInterval;
  private TextInput listener;

  public RetryScheduler(TextInput listener) {
    this.listener = listener;
    this.retryLimit = listener.getMode();
    this.minInterval = listener.getMaxLength();
  }

  /**
   * Attempts insertion of a character from the given key code.  Returns true if inserted.
   */
  final boolean tryAttempt(int keyCode) {    
    char charAtPos = 0;
    lastTime = currentTime;
    currentTime = System.currentTimeMillis();
    boolean inserted = false;
    if (lastKey == keyCode && currentTime - lastTime <= TIMEOUT_MILLIS && !cancelled) {
      // initiate or advance timer
      scheduleRetry();
      charAtPos = KeyMap.getKeyChar(
          keyCode, attempts++, retryLimit, listener.getAllowedChars());
      if (charAtPos != 0) {
        listener.backspace(); // remove the previous char in the event of a repeat press
      }
    } else if (listener.getLength() < minInterval) {
      // advance timer if within limit, on the condition that 
      // the last press was not within an interval
      attempts = 0;
      scheduleRetry();
      charAtPos = KeyMap.getKeyChar(keyCode, attempts++, retryLimit, listener.getAllowedChars());
    }
    lastKey = keyCode;
    if (charAtPos != 0) {
      listener.insertChar(charAtPos);
      inserted = true;
    } else {
      cancelRetry();
    }
    return inserted;
  }

  private void scheduleRetry() {
    cancelRetry();
    retryTask = new RefreshTimerTask(this);
    GameScreen.instance.timer.schedule(retryTask, TIMEOUT_MILLIS);
    scheduled = true;
    cancelled = false;
  }

  final void cancelRetry() {
    cancelled = true;
    if (retryTask != null) {
      retryTask.cancel();
      retryTask = null;
    }
    stopActive();
  }
  
  private synchronized void stopActive() {
    if (scheduled) {
      scheduled = false;
      listener.refresh2();
    }
  }

  final boolean isScheduled() {
    return scheduled;
  }

  static void stopRetrying(RetryScheduler instance) {
    instance.stopActive();
  }
}
