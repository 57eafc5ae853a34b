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
      this.player.nextFrame();
      this.player.refresh();
      ((Canvas) AnimationPlayer.display).repaint();
      // on the last frame either stop or pause for the animation's end delay
      if (this.player.frameIndex == this.player.frameCount - 1) {
        // An end delay of -1 means playback stops on the last frame. Otherwise it pauses for the
        // end delay and playback continues.
        if (this.player.animation.endDelay == -1) {
          this.player.stopPlayback();
          this.player.refresh();
          ((Canvas) AnimationPlayer.display).repaint();
          return;
        }
        AppUtil.sleep(this.player.animation.endDelay);
      }
    }
  }

  private final AnimationPlayer player;
}
