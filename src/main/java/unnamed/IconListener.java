package unnamed;

/**
 * Receives the index of the icon chosen in an IconGrid.
 */
public interface IconListener {
    public void onMoodChosen(int index);
}
