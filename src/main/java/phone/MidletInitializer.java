/*
 * A Runnable that calls the midlet's showMainScreen and calls exitApp(false) if that throws a
 * RuntimeException.
 */
package phone;

final class MidletInitializer implements Runnable{

    private final GalveMexMidlet midlet;

    MidletInitializer(GalveMexMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            midlet.showMainScreen();
        } catch (RuntimeException e) {
            midlet.exitApp(false);
        }
    }
}
