/*
 * Waits for MainScreen.resizeReady, checking every 500 ms. If the screen still has the size given
 * at construction, it makes the screen the loader's listener and reloads the current name, then
 * repaints.
 */
package phone;

import app.ui.UiHelper;

final class RedrawTask implements Runnable {
  private final MainScreen owner;
  private final int expectedWidth;
  private final int expectedHeight;


  RedrawTask(MainScreen owner, int expectedWidth, int expectedHeight) {
    this.owner = owner;
    this.expectedWidth = expectedWidth;
    this.expectedHeight = expectedHeight;
  }


  public final void run() {
    while(!MainScreen.resizeReady) {
      UiHelper.pauseMillis(500);
    }

    // On a size mismatch the loader step is skipped, but the repaint still runs.
    if (owner.getWidth() == expectedWidth && owner.getHeight() == expectedHeight) {
      owner.setLayoutPending(true);

      if(owner.controller.getLoader() != null) {
        owner.controller.getLoader().setListener(owner);
        owner.controller.getLoader().setCurrentName(MainScreen.getOwner(owner).getCurrentName(), true);
        owner.setLayoutPending(false);
      }
    }

    owner.markDirty();
    owner.repaint();
  }
}
