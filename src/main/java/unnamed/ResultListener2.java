package unnamed;

/**
 * Handler of a location screen's outcome: the menu to go on with, or the close of the screen.
 */
public interface ResultListener2 {
    public void onEvent(MenuPage menu);

    public void close();
}
