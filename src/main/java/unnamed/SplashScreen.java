/*
 * Startup screen that centres a splash image chosen by screen width and labels a non-default
 * server. On its first start it hands the startup work to a background thread. Subclasses
 * implement onFinished.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * splash screen shown at startup
 */
public abstract class SplashScreen extends AppScreen {
    protected WidgetContainer splash;
    private boolean startupDone = false;

    public SplashScreen() {
        super(null);

        //load splash screen
        Image image;
        if (((GameScreen) display).wideScreen) {
            image = AppUtil.loadImage("/res/splashw.png");
        } else {
            image = AppUtil.loadImage("/res/splash.png");
        }
        ImageItem2 imageItem = new ImageItem2(image, 0, 0, false);
        // Negative offsets centre an image larger than the screen, e.g. a 300-pixel image on a
        // 240-pixel screen starts at x = -30.
        int x = 0 - (image.getWidth() - ((GameScreen) display).getWidth()) / 2;
        int y = 0 - (image.getHeight() - ((GameScreen) display).getUsableHeight()) / 2;
        splash = new WidgetContainer(x, y, imageItem);

        //show server
        switch (resources.sessionCount) {
            case 1:
                splash.addChild(new WrappedText(AppConfig.testServerUrl, 0, 10));
                break;
            case 2:
                splash.addChild(new WrappedText(AppConfig.altServerUrl, 0, 10));
                break;
        }
        splash.refresh();
    }

    public final void onStart() {
        //run startup on another thread
        if (!startupDone) {
            Thread t = AppUtil.newThread(new RepaintRunner(this), "Startup");
            t.start();
        }
        startupDone = true;
    }

    public final void onStop() {
    }

    protected final void attachView() {
        ((GameScreen) display).pushScreen(splash);
    }

    protected final void detachView() {
        ((GameScreen) display).removeScreen(splash);
    }

    public abstract void onFinished();

    /**
     * Every command issues the AppConfig.platformRequestExit platform request and is reported as
     * unhandled.
     */
    public boolean handleCommand(Command c, Widget dialog) {
        System.out.println("do buy command!");
        AppUtil.requestPlatform(app, AppConfig.platformRequestExit);
        return false;
    }
}
