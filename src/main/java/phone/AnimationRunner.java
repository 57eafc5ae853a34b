/*
 * Runnable that, when run on a thread, hands its DataFetcher to DataFetcher.closeQuietly.
 */
package phone;

final class AnimationRunner implements Runnable {
    private final DataFetcher owner;

    AnimationRunner(DataFetcher dataFetcher) {
        this.owner = dataFetcher;
    }

    public final void run() {
        DataFetcher.closeQuietly(this.owner);
    }
}
