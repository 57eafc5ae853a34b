/*
 * When run, passes its screen to LoopingFrameScreen.runAnimation.
 */
package phone;

final class UpdateTask implements Runnable {
  private final LoopingFrameScreen target;


  UpdateTask(LoopingFrameScreen target) {
    this.target = target;
  }


  public final void run() {
    LoopingFrameScreen.runAnimation(this.target);
  }
}
