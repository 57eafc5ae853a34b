/*
 * Runs ImageBank.readResources on the background thread started by ImageBank.load.
 */
package app.ui;

final class ImageLoaderTask implements Runnable {

    private final ImageBank bank;

    ImageLoaderTask(ImageBank bank) {
        this.bank = bank;
    }

    public final void run() {
        ImageBank.readResources(bank);

    }
}
