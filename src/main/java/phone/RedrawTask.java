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

    if (owner.getWidth() == expectedWidth && owner.getHeight() == expectedHeight) {
      owner.setLayoutPending(true);

      if(owner.controller.getNavigator() != null) {
        owner.controller.getNavigator().show(owner);
        owner.controller.getNavigator().show(MainScreen.getOwner(owner).layoutBars(), true);
        owner.setLayoutPending(false);
      }
    }

    owner.markDirty();
    owner.repaint();
  }
}
