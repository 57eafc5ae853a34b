/*
 * Handles a menu item's action, either directly or with a network request that may throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface PageHandler {

  public abstract void onAction(final BaseMenuScreen menu, final GameSession item);

  public abstract void onActionWithData(final BaseMenuScreen menu, final GameSession item, final NetRequest request) throws IOException;
}
