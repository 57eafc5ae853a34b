package unnamed;

/**
 * Layout values for dialog text. labelWidth is the locale index that switch words in the text are
 * expanded for, taken from the settings when the layout is asked for.
 */
public final class ScreenLayout {
    public final int labelWidth;

    private ScreenLayout(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public static ScreenLayout getInstance() {
        return new ScreenLayout(MainMidlet.getSettings().unitIndex);
    }
}
