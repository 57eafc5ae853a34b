package phone;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import app.ui.Commands;
import app.ui.UiHelper;
import app.ui.BooleanLatch;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.p;
import app.weather.SettingsStore;
import app.weather.Sprite;
import ui.Container;
import ui.CommandListener2;
import ui.FeedbackTimer;
import ui.ImageWidget;
import ui.Screen;
import ui.Widget;

/**
 * MIDlet entry points for the application.
 * 
 */
public class GalveMexMidlet extends MIDlet implements CommandListener2, CommandListener {
	/** Holds the current set of settings and menu values */
	private SettingsStore session;
	/** Root canvas for key/pointer events and menu */
	private MainScreen canvas;
	/** Tracks the time at which the MIDlet was started, for the splash screen timer */
	private volatile long startTime;
	/** Controller for background tasks */
	private RequestWorker screenManager;
	/** Trial message built when the app starts in demo mode */
	protected static String expiryMessage = null;
	public LightControl appState = null;
	/** Main location window */
	public LocationForm mainScreen = null;
	/** Set to true when the splash screen is released */
	protected boolean disposed;
	/** Record state in case the MIDlet is suspended */
	private boolean paused;
	private volatile boolean loaded = false;
	/** Tells a secondary initialization thread that it can proceed with work */
	private BooleanLatch splashLatch = new BooleanLatch(false);
	/** Splash logo image */
	private Image splashImage = null;
	/** Brand values loaded from the record store */
	public p brand = null;
	private boolean flagO = false;
	/** Contains content for the splash screen before loading is done */
	private Container splashScreen;
	/** Set when the trial period has run out */
	boolean expired = false;
	/** If true, the MIDlet exits after the platform request even if the request does not ask for it */
	private static boolean forceExit = false;

	/** Sets up the settings, the canvas, the stored brand and the controller. */
	public GalveMexMidlet() {
		UiHelper.logMemory();
		appState = LightControl.getInstance();
		appState.activate();

		AppConfig.loadAppProperties(this);

		session = SettingsStore.getInstance();
		if (AppConfig.isConvertable) {
			if (session.schemaVersion == 3) {
				AppConfig.demoMode = false;
				AppConfig.suiteId = AppConfig.suiteIdFull;
			} else if (session.schemaVersion == 2) {
				AppConfig.demoMode = true;
			}
		}

		canvas = new MainScreen(session);
		UiHelper.setScreen(Display.getDisplay(this), canvas);

		// Load the stored brand settings, if any
		brand = p.getInstance();
		byte abyte0[] = null;
		loadBrand: {
			try {
				RecordStore recordstore = RecordStore.openRecordStore("brand",
						true);
				if (recordstore.getNumRecords() != 1) {
					recordstore.closeRecordStore();
					break loadBrand;
				}
				byte abyte1[] = recordstore.getRecord(1);
				recordstore.closeRecordStore();
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
						abyte1);
				DataInputStream datainputstream = new DataInputStream(
						bytearrayinputstream);
				brand.version = datainputstream.readUTF();
				brand.title = datainputstream.readUTF();
				brand.subtitle = datainputstream.readUTF();
				brand.footer = datainputstream.readUTF();
				brand.visible = datainputstream.readBoolean();
				if (!AppConfig.smallBrand) {
					abyte0 = new byte[datainputstream.readInt()];
					datainputstream.readFully(abyte0, 0, abyte0.length);
					brand.backImage = Image.createImage(abyte0, 0, abyte0.length);
					byte abyte2[] = new byte[datainputstream.readInt()];
					datainputstream.read(abyte2, 0, abyte2.length);
					brand.frontImage = Image.createImage(abyte2, 0, abyte2.length);
					byte abyte5[] = new byte[datainputstream.readInt()];
					datainputstream.read(abyte5, 0, abyte5.length);
					brand.upImage = Image.createImage(abyte5, 0, abyte5.length);
					byte abyte3[] = new byte[datainputstream.readInt()];
					datainputstream.read(abyte3, 0, abyte3.length);
					brand.overImage = Image.createImage(abyte3, 0, abyte3.length);
					byte abyte4[] = new byte[datainputstream.readInt()];
					datainputstream.read(abyte4, 0, abyte4.length);
					brand.downImage = Image.createImage(abyte4, 0, abyte4.length);
				}
				brand.bgColor = datainputstream.readInt();
				brand.textColor = datainputstream.readInt();
				brand.borderColor = datainputstream.readInt();
				brand.fgColor = datainputstream.readInt();
				brand.focusColor = datainputstream.readInt();
				brand.shadowColor = datainputstream.readInt();
				brand.alpha = datainputstream.readInt();
				if (!AppConfig.smallBrand && !AppConfig.noWaitAnim) {
					brand.frame = new Sprite();
					brand.frame.width = datainputstream.readInt();
					brand.frame.height = datainputstream.readInt();
					brand.frame.frameCount = datainputstream.readInt();
					byte abyte6[] = new byte[datainputstream.readInt()];
					datainputstream.read(abyte6, 0, abyte6.length);
					brand.frame.image = Image.createImage(abyte6, 0, abyte6.length);
				}
			} catch (RecordStoreFullException e) {
				System.out.println("brand: record full exception");
			} catch (RecordStoreNotFoundException e) {
				System.out.println("brand: record store not found exception");
			} catch (InvalidRecordIDException e) {
				System.out.println("brand: record store exception");
			} catch (RecordStoreException e) {
				System.out.println("brand: record store exception");
			} catch (Exception e) {
				System.out.println("brand: ex: " + e.getMessage() + " ex type: "
						+ e.getClass());
				String s = e.getClass().getName();
				String s1 = s;
				if (s.length() > 10) {
					s1 = s.substring(10);
				}
				if (s1.indexOf("Illegal") != -1) {
					String s2 = "iae " + abyte0.length;
				}
			}
			brand.loaded = true;
		}

		// Apply the brand images and colours to the theme
		if (brand.loaded) {
			if(!AppConfig.smallBrand) splashImage = brand.backImage;

			BarImages barimages = session.theme;
			p brandstore = brand;
			BarImages barimages1 = barimages;
			if (!AppConfig.smallBrand) {
				barimages1.barImage = brandstore.overImage;
				barimages1.barStartImage = brandstore.downImage;
				barimages1.barEndImage = brandstore.upImage;
				barimages1.selAltImage = brandstore.frontImage;
				if (!AppConfig.noWaitAnim) barimages1.panel = brandstore.frame;
				barimages1.textColor = brandstore.textColor;
				barimages1.fillColor = brandstore.bgColor;
				barimages1.shadowColor = brandstore.fgColor;
				barimages1.borderColor = brandstore.shadowColor;
				barimages1.altColor = brandstore.focusColor;
			}
			AppConfig.midletName = brand.title;
			AppConfig.brandName = brand.subtitle;
		}

		screenManager = new RequestWorker(session, this, canvas);
		canvas.setController(screenManager);
	}

	// --------------------------------------------------------------------------
	// Lifecycle using MIDlet's Event Dispatch Thread
	// --------------------------------------------------------------------------

	/**
	 * Called when the MIDlet is starting or when returning from pause. On the
	 * first start it shows the splash and launches a second thread for the
	 * initialization work; on resume it only notifies the canvas.
	 */
	public void startApp() {
		if (AppConfig.demoMode) {
			expiryMessage = buildExpiryMessage(false);
			if (expired) {
				showExpiredScreen();
				return;
			}
		}
		UiHelper.logMemory();
		if (!paused) {
			// Create and start a thread for starting the app
			Thread thread;
			thread = new Thread(new MidletInitializer(this));
			showSplash();
			startTime = System.currentTimeMillis();
			thread.start();
		} else {
			// If we are resuming then just update the canvas
			paused = false;
			if (canvas != null) {
				canvas.showNotify();
			}
		}
	}

	/**
	 * Shows the splash image, either the brand image or the bundled one.
	 */
	protected final void showSplash() {
		canvas.setResetArmed(true);
		((Canvas) canvas).setCommandListener(this);

		try {
			if(splashImage == null || AppConfig.handleSizeChanged) { // Use bundled image
				if(AppConfig.handleSizeChanged && ((Screen)canvas).getWidth() > canvas.getHeight()) {
					splashImage = Image.createImage("/res/altsplash.png");
				}
				else {
					splashImage = Image.createImage("/res/splash.png");
				}
			}
			int xPos = 0 - (splashImage.getWidth() - ((Screen) canvas).getWidth()) / 2;
			int yPos = 0 - (splashImage.getHeight() - canvas.getHeight()) / 2;

			ImageWidget splashImageWidget = new ImageWidget(splashImage, 0, 0, false);

			splashScreen = new Container(xPos, yPos, new Widget[] { splashImageWidget },
					0,0);
			
			((Screen) canvas).push(splashScreen);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		Display.getDisplay(this).setCurrent(canvas);
		return;
	}

	public final void releaseSplash() {
		disposed = true;
		((Screen)canvas).clearStack();
		splashImage = null;
	}
	
	/** Set once the splash delay has been served */
	private boolean splashFinished = false;

	/**
	 * Displays the main UI after the pause is complete.
	 */
	protected final void showMainScreen() {
		try {
			// Time has passed between the initial app opening and now.
			// If long enough it isn't necessary to wait.
			int deltaMillis = 0;
			if(!splashFinished && (deltaMillis = 1000
					- (int) (System.currentTimeMillis() - startTime)) > 0) {
				// Not enough time has passed to justify skipping the artificial
				// pause
				for(int i = 0; i < deltaMillis; i += 10) {
					UiHelper.pauseMillis(10);
				}
			}
			if (!session.isReady() && !session.pending) {
				mainScreen = new LocationForm(screenManager, session, canvas, false);
			} else {
				screenManager.beginLoad(true);
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		System.gc();
		splashLatch.setValue(true);
		splashFinished = true;
	}

	/**
	 * Called when the MIDlet is paused, most often due to a system event such as
	 * an incoming call.
	 */
	public void pauseApp() {
		UiHelper.logMemory();
		paused = true;
		session.save();
		if (FeedbackTimer.getInstance(null).isLatched())
			FeedbackTimer.getInstance(null).disarm();
	}

	/**
	 * Called when exiting the application.
	 * 
	 * @param unconditional
	 *            Not used
	 */
	public void destroyApp(boolean unconditional) {
		if (screenManager != null) {
			screenManager.shutdown(false, true);
		}
		screenManager = null;
		session = null;
	}

	/**
	 * Lets a MIDlet tell that it is ready to be destroyed.
	 * 
	 * @param save
	 *            If true, the settings are saved first
	 */
	public final void exitApp(boolean save) {
		if (save) session.save();
		notifyDestroyed();
	}

	// --------------------------------------------------------------------------
	// Forms events
	// --------------------------------------------------------------------------

	public void commandAction(Command command, Displayable displayable) {
		if (command == UiHelper.buyCommand) {
			launchBuyPage(true);
		} else if (command == Commands.exitCommand2) {
			exitApp(false);
		}
	}

	public final void onCommand(Command cmd, Widget src, int keyCode) {
		if(keyCode==14) {
			((Screen) canvas).popAndRedraw();
			new LocationForm(screenManager, session, canvas, false);
		}
	}

	/**
	 * This method is the callback for the buy command.
	 * 
	 * @param flag
	 *            If true, exit after the platform request even when the
	 *            request does not ask for it
	 */
	public final void launchBuyPage(boolean flag) {
		if (AppConfig.isConvertable) {
			AppConfig.demoMode = false;
			session.savedCode = session.cache.getCode();
			session.savedPin = session.cache.getPin();
			session.schemaVersion = 3;
			session.trialLocked = true;
			session.save();
		}

		if (AppConfig.vendingMachineBuy == null)
			return;

		forceExit = flag;
		if (AppConfig.isConvertable)
			forceExit = true;

		Thread thread1;
		(thread1 = new Thread(new MidletRunnable(this))).start();
	}

	/**
	 * Return a text string about the trial period.
	 * 
	 * @param isAlert If true, the way to exit is offered, as a command or as text.
	 * @return the trial message
	 */
	public final String buildExpiryMessage(boolean isAlert) {
		// Build the warning message, if expired the user is locked out
		String expiredWarning = null;
		String expiredString = null;
		int trialPeriod = 7 * 24; // Default is 7 days (168 hours)

		if (AppConfig.trialPeriodHours != -1)
			trialPeriod = AppConfig.trialPeriodHours;
		if (AppConfig.trialPeriodDays != -1)	
			trialPeriod = AppConfig.trialPeriodDays*24;        // Get the trial period in hours
	
		int now = (int) (System.currentTimeMillis() / (60 * 60 * 1000));
		if (session.lastUpdateHour != 0) { 
			// Prepaid app has expired				
			if ((trialPeriod - (now - session.lastUpdateHour)) <= 0) expired = true;
			else if ((trialPeriod - (now - session.lastUpdateHour)) < 24) { // post alert if under 24 hours
				int timeLeft = trialPeriod - (now - session.lastUpdateHour);
				expiredString = "This version of " + AppConfig.midletName +
									" expires in " + timeLeft + " hour";
				if(timeLeft==1) expiredWarning = expiredString+".\n\n";
				else expiredWarning = expiredString+"s.\n\n";
			}
			else {
				int timeLeft = trialPeriod - (now - session.lastUpdateHour);
				int daysLeft = timeLeft / 24;
				expiredString = "This version of " + AppConfig.midletName +
									" expires in " + daysLeft + " day";
				if(daysLeft==1) expiredWarning = expiredString+".\n\n";
				else expiredWarning = expiredString+"s.\n\n";
			}
		}
		// No countdown to report: use the welcome text
		if (expiredWarning == null) expiredWarning = "Welcome to the trial version of " 
												+ AppConfig.midletName + ".";
		String message = expiredWarning + "  Select 'Buy' to purchase the full version."
				+ " \n\n";
		if (isAlert) {
			if (AppConfig.prepaidExitSoftkey)
				canvas.addCommand(UiHelper.exitCommand);
			else
				message += "Press the OK button to exit.";
		}
		return message;
	}

	/**
	 * Displays an app lockout popup with no way to launch the app if a trial
	 * period has expired.
	 */
	public final void showExpiredScreen() {
		showSplash();
		if (AppConfig.prepaidExitSoftkey) {
			canvas.addCommand(Commands.exitCommand2);
		}

		canvas.addCommand(UiHelper.buyCommand);

		if(AppConfig.cmdPlaceholder) {
			canvas.removeCommand(UiHelper.emptyCommand);
		}
		
		((Screen) canvas).push(UiHelper.createPopup("Application Expired",
				"This version of " + AppConfig.midletName + " has expired.  Select 'Buy'"
				+ " to purchase " + AppConfig.fullVersionName + "."));
		((Screen) canvas).requestRepaint();
	}

	/**
	 * Opens the buy link and exits when done. Run on a separate thread.
	 * 
	 * @param midlet
	 *            The MIDlet that makes the request
	 */
	static void openBuyLink(GalveMexMidlet midlet) {
		GalveMexMidlet midlet1 = midlet;
		try {
			if (((MIDlet) midlet1).platformRequest(AppConfig.vendingMachineBuy) || forceExit) {
				// Now that platform request is done, close the MIDlet
				UiHelper.pauseMillis(AppConfig.platformRequestSleep);
				midlet1.exitApp(false);
			}
		} catch (ConnectionNotFoundException _ex) {
			;
		}
		UiHelper.pauseMillis(AppConfig.platformRequestSleep);
	}
}
