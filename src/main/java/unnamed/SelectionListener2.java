/*
 * Callbacks for entering and leaving, and for a TextInput being added, removed or changed.
 */
package unnamed;

public interface SelectionListener2 {
  public void onEnter();
  
  public void onExit();

  public void onItemAdded(TextInput input);

  public void onItemRemoved(TextInput input);

  public void onItemChanged(TextInput input);
}
