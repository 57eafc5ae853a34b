/*
 * Callback interface: implementors receive a ChoiceMenuState and an int item via onSelect.
 */
package unnamed;

public interface SelectionListener {

	public void onSelect(ChoiceMenuState s, int item);
}
