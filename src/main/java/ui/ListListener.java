/*
 * ChoiceList callbacks: onChange for fire/right or release, onSelect for left.
 */
package ui;

public interface ListListener {

	
	public void onChange(ChoiceList list);
	public void onSelect(ChoiceList list);
}
