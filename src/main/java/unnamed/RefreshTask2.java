/*
 * Timer task that updates the loading screen's status, then redraws that screen.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask2
		extends TimerTask {
	private final LoadingScreen owner;

	RefreshTask2(LoadingScreen screen) {
		owner = screen;
	}

	public final void run() {
		LoadingScreen.updateStatusFor(owner);
		owner.updateView();
	}
}
