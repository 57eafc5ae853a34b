package unnamed;

/**
 * Told when a request fails.
 */
public interface ErrorListener {
    public void onError(NetRequest request, Throwable error);
}
