/*
 * Callback for a chosen ItemList, or for cancellation.
 */
package unnamed;

public interface ResultListener
{
    public void onResult (ItemList list);
    public void onCancel();
}
