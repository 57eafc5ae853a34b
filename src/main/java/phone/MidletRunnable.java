/*
 * A Runnable that, when run, passes its midlet to the static GalveMexMidlet.openBuyLink.
 */
package phone;

final class MidletRunnable implements Runnable{

    private final GalveMexMidlet midlet;

    MidletRunnable(GalveMexMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        GalveMexMidlet.openBuyLink(midlet);
    }
}
