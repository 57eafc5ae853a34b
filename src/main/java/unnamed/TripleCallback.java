/*
 * Callback that receives three integer values together when they change.
 */
package unnamed;

public interface TripleCallback {
  public void onValuesChanged(int first, int second, int third);
}
