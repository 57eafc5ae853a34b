package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class CountdownTask extends TimerTask {

  CountdownTask(final AnimationPlayer player) {
    this.player = player;
  }

  /**
   * Does nothing while the game screen is hidden, so the animation does not advance off-screen.
   */
  public final void run() {
    if (((Displayable) GameScreen.instance).isShown()) {
      this.player.getHorizontalSpace();
      this.player.refresh();
      ((Canvas) AnimationPlayer.getCanvas()).repaint();
      // on the last frame either stop or run the animation's follow-up action
      if (AnimationPlayer.getFrameIndex(this.player) == AnimationPlayer.getFrameCount(this.player) - 1) {
        // Action -1 means the animation has no follow-up, so playback stops on the last frame.
        // Otherwise the action runs and playback continues.
        if (AnimationPlayer.getAnimation(this.player).action == -1) {
          this.player.stopPlayback();
          this.player.refresh();
          ((Canvas) AnimationPlayer.getCurrentCanvas()).repaint();
          return;
        }
        AppUtil.runAction(AnimationPlayer.getAnimation(this.player).action);
      }
    }
  }

  private final AnimationPlayer player;
}
