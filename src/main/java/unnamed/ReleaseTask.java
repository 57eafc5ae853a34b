/*
 * Runnable that passes its stored KeyRepeater to the static KeyRepeater.runLoop when run.
 */
package unnamed;

final class ReleaseTask implements Runnable {
  private final KeyRepeater owner;

  ReleaseTask(KeyRepeater instance) {
    this.owner = instance;
  }

  public final void run() {
    KeyRepeater.runLoop(this.owner);
  }
}
