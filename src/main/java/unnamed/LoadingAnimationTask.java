/*
 * Timer task that advances the owner's loading-dots text on each run and repaints while the game
 * screen is shown. It cancels itself once the owner holds a different refresh task.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class LoadingAnimationTask extends TimerTask {
	private int tick;
	private final TileMapScreen owner;

	LoadingAnimationTask(TileMapScreen _owner) {
		owner = _owner;
		tick = 0;
	}

	public final void run() {
		owner.showLoadingText(tick++);
		if (((Displayable) GameScreen.instance).isShown()) {
			((Canvas) owner.display).repaint();
		}
		if (TileMapScreen.getRefreshTask(owner) != this) {
			cancel();
		}
	}
}
