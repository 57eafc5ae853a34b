package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import galveMex.AppStrings;

/**
 * Base of the application MIDlet. The first startApp loads the UI settings, the stored settings
 * and the canvas, builds the request controller and shows the splash on the canvas until
 * DelayedActionTask starts the app. Later startApp calls resume the screen on top.
 */
public abstract class MainMidlet extends MIDlet
{
    /**
     * Time the early splash stays up before the start; keys typed meanwhile go to
     * checkSecretCode.
     */
    private static final long START_DELAY = 2000;
    /**
     * Typed on the early splash, it wipes the record stores and opens the admin start.
     */
    private static final String SECRET_CODE = "*#*#";

    private static MainMidlet instance;
    protected static StateCanvas canvas;
    protected static SaveData settings;
    protected static RequestManager controller;

    private final Timer timer = new Timer();
    private TimerTask idleTask;
    private final StringBuffer typedKeys = new StringBuffer();
    /**
     * Set when the server answers with status 3 (AppScreen.showError).
     */
    private boolean protocolError;

    protected MainMidlet()
    {
        instance = this;
    }

    public static MainMidlet getInstance()
    {
        return instance;
    }

    public static StateCanvas getCanvas()
    {
        return canvas;
    }

    public static SaveData getSettings()
    {
        return settings;
    }

    public static RequestManager getController()
    {
        return controller;
    }

    public final StateCanvas getCanvasInstance()
    {
        return canvas;
    }

    public final Timer getTimer()
    {
        return timer;
    }

    public final TimerTask getIdleTask()
    {
        return idleTask;
    }

    public final void setIdleTask(TimerTask task)
    {
        idleTask = task;
    }

    protected void startApp()
    {
        if (canvas == null) {
            AppConfig.loadProperties(this);
            initApp();
            // initApp has checked the locale index, and the commands take their labels from these
            // strings.
            Labels.init(this, settings.unitIndex);
            AppUtil.initCommands();
            // createController reads the locale index that initApp has checked.
            controller = createController();
            canvas.loadBackground();
            GameScreen.display.setCurrent(canvas);
            idleTask = new DelayedActionTask(this, false);
            timer.schedule(idleTask, START_DELAY);
        } else {
            BaseScreen screen = canvas.popScreen();
            if (screen != null) {
                screen.onResume();
                resumeScreen(screen);
            }
        }
    }

    protected void pauseApp()
    {
        BaseScreen screen = canvas.popScreen();
        if (screen != null) {
            screen.onPause();
        }
    }

    /**
     * Saves the settings, which also hold what changed during the run (visited, request number).
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        timer.cancel();
        if (settings != null) {
            try {
                RecordStoreUtil.save(AppConfig.msid, settings);
            } catch (AppException e) {
                System.out.println(e.getDetail());
            }
        }
    }

    /**
     * Loads the UI and key settings, the stored settings and the switch words, then creates the
     * canvas. Subclasses call this first, then check the locale index and load their own strings
     * and properties.
     */
    protected void initApp()
    {
        GameScreen.display = Display.getDisplay(this);
        UiSettings.loadUiProperties(this);
        KeyMap.loadKeymaps();
        loadSettings();
        SwitchWords.init(this);
        canvas = new StateCanvas(this);
    }

    private void loadSettings()
    {
        settings = createSettings();
        // Demo mode shows the demo item in menus and the Buy offer on exit.
        AppScreen.demoMode = AppScreen.modal = settings.enabled;
    }

    protected abstract void deleteStore();

    protected abstract SaveData createSettings();

    protected abstract RequestManager createController();

    public abstract ProgressScreen createMainScreen();

    public abstract void startMain();

    protected abstract void runAdminStartup();

    protected abstract void resumeScreen(BaseScreen screen);

    public Image getSplashImage(boolean wide)
    {
        return AppUtil.loadImage(wide ? "/res/splashw.png" : "/res/splash.png");
    }

    public final ProgressScreen createProgressScreen()
    {
        return createMainScreen();
    }

    /**
     * Keys reach here only while no screen is shown, that is on the early splash.
     */
    public final void checkSecretCode(int key)
    {
        TimerTask start = idleTask;
        if (start == null) {
            return;
        }
        typedKeys.append((char) key);
        // cancel is false once the start has begun, and then it goes on as it is.
        if (typedKeys.toString().endsWith(SECRET_CODE) && start.cancel()) {
            deleteStore();
            loadSettings();
            idleTask = new DelayedActionTask(this, true);
            timer.schedule(idleTask, 0);
        }
    }

    public final void exit()
    {
        AppUtil.quit(this, true);
    }

    public final void setProtocolError(boolean error)
    {
        protocolError = error;
    }

    /**
     * Only demo mode (settings.enabled, which starts as AppConfig.isDemo) has a trial. It has run
     * out once the server has answered a demo request with status 3.
     */
    public final boolean isTrialExpired()
    {
        return settings.enabled && protocolError;
    }

    public final String getTrialMessage()
    {
        return isTrialExpired() ? AppStrings.expiredMessage : AppStrings.demoText;
    }

    /**
     * Keeps the code and pin apart from the settings, whose record only the version that wrote it
     * reads back. Convertible builds call this before they leave for the purchase or quit.
     */
    public final void storeCredentials() throws AppException
    {
        if (settings.started) {
            Credentials credentials = new Credentials();
            credentials.code = settings.nickname;
            credentials.pin = settings.password;
            RecordStoreUtil.save(AppConfig.msid + ".credentials", credentials);
        }
    }

    /**
     * The server does not know this start (status 4): the kept code and pin become the settings'
     * and are sent with every request from now on.
     */
    public final void restoreCredentials() throws AppException
    {
        Credentials credentials = new Credentials();
        RecordStoreUtil.load(AppConfig.msid + ".credentials", credentials);
        if (credentials.code.length() == 0) {
            throw new AppException(Labels.serverError, "No stored credentials");
        }
        RecordStoreUtil.delete(AppConfig.msid + ".credentials");
        settings.nickname = credentials.code;
        settings.password = credentials.pin;
        settings.started = true;
        controller.putHeader("code", settings.nickname);
        controller.putHeader("pin", settings.password);
        RecordStoreUtil.save(AppConfig.msid, settings);
    }

    private static final class Credentials implements ByteStorage
    {
        String code = "";
        String pin = "";

        public byte[] readBytes() throws IOException
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(code);
            out.writeUTF(pin);
            out.close();
            return buffer.toByteArray();
        }

        public void writeBytes(byte[] data) throws IOException
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            code = in.readUTF();
            pin = in.readUTF();
            in.close();
        }
    }
}
