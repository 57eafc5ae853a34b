/*
 * Base for screens that send network requests and react to how they end. openScreen hands a
 * request to the controller taken from MainMidlet, optionally pushing a ScreenWrapper that holds
 * the target screen and a progress screen. The controller then reports back through
 * onError(NetRequest, Throwable), which dispatches on the request's state to the refresh, entered,
 * error, timeout or dismiss hooks that subclasses may override. The error and dismiss paths first
 * check whether display.popScreen() returns a ScreenWrapper and, if so, pass it to popState. The
 * static flags are shared by every screen.
 */
package unnamed;

public abstract class AppScreen extends BaseScreen implements ErrorListener {

	/**
	 * Demo mode, set by MainMidlet from the settings: menus keep the demo item, and exit offers
	 * Buy with the trial message.
	 */
	public static boolean demoMode;
	public static boolean modal;
	/** Cleared by LocationsScreen when a location (GPS) request fails or times out. */
	public static boolean loading;

	/**
	 * Fetched once per screen; every request this screen sends goes through it, with this screen
	 * passed as the listener.
	 */
	protected final RequestManager transitionHandler;

	protected AppScreen(BaseScreen parent) {
		super(parent);
		this.transitionHandler = MainMidlet.getController();
	}

	public void onStateEntered(NetRequest stateEntered) {
	}

	public void handleError(Throwable th, NetRequest request) {
		showError(this, th, request);
	}

	/**
	 * Turns any throwable into an AppException, sets its reported flag, and passes it to
	 * onError(parent, exception, request). For ErrorCodeException, codes 3 and 4 are always marked
	 * reported, and other codes copy request.cached.
	 */
	public final void showError(BaseScreen parent, Throwable th, NetRequest request) {
		boolean reported = false;

		// A ScreenWrapper holding a pending progress screen is popped before the error is handed
		// on.
		if (display.popScreen() instanceof ScreenWrapper)
			display.popState(display.popScreen());

		if (th instanceof ErrorCodeException) {
			ErrorCodeException exception = (ErrorCodeException) th;
			AppException appException = new AppException(exception);

			switch (exception.getCode()) {
				// Code 3 also raises the app-wide protocol error, unless the request asked for its
				// errors to be suppressed.
				case 3:
					reported = true;
					if (!request.suppressErrors)
						app.setProtocolError(true);
					break;

				case 4:
					reported = true;
					break;

				default:
					reported = request.cached;
					break;
			}

			appException.reported = reported;

			onError(parent, appException, (Object) request);
			return;
		} else if (th instanceof AppException) {
			onError(parent, (AppException) th, (Object) request);
			return;
		}

		th.printStackTrace();

		// The message is chosen by request type: an HTTP request gets the communications text, or
		// the permission text for a SecurityException; a BaseResponse gets the GPS text; anything
		// else gets the uncaught-exception text.
		AppException appException = null;
		if (request instanceof HttpRequest) {
			String exceptionMessage = Labels.communicationsError;
			if (th instanceof SecurityException) {
				exceptionMessage = Labels.connectionPermission;
			}
			appException = new AppException(exceptionMessage, th);
		} else if (request instanceof BaseResponse) {
			appException = new AppException(Labels.gpsError, th);
		} else {
			appException = new AppException(Labels.uncaughtException, th);
		}

		appException.reported = request.cached;

		onError(parent, appException, (Object) request);
	}

	/**
	 * Shows an ActionScreen alert whose action is the timed-out request. If a ScreenWrapper is on
	 * top, it becomes the alert's done target, and the request's cached flag is copied to the
	 * alert.
	 */
	public void onTimeout(NetRequest s) {
		ActionScreen modalAlert = new ActionScreen(
				this, Labels.communicationsError, "Timeout: " + s);
		modalAlert.setOnAction(s);

		if (display.popScreen() instanceof ScreenWrapper)
			modalAlert.setOnDone((ScreenWrapper) display.popScreen());

		modalAlert.setCached(s.cached);
		display.pushState(modalAlert);
	}

	public void onDismiss(NetRequest s) {
		dismissDialog();
	}

	/**
	 * The wrapped content's timer is stopped before the wrapper is popped, so it stops firing once
	 * the wrapper is gone.
	 */
	public final void dismissDialog() {
		if (display.popScreen() instanceof ScreenWrapper) {
			ScreenWrapper screenContainer = (ScreenWrapper) display.popScreen();
			screenContainer.getContent().stopTimer();
			display.popState(screenContainer);
		}
	}

	/**
	 * When waiting, the progress screen made by the app is both given to the controller and
	 * wrapped with the target screen, and the wrapper is pushed after send. Otherwise the request
	 * is sent with no progress screen and no screen is pushed.
	 */
	public final void openScreen(BaseScreen transitionTo, HttpRequest request,
			boolean shouldWaitForResult) {
		if (shouldWaitForResult) {
			ProgressScreen progressScreen = app.createProgressScreen();
			ScreenWrapper container = new ScreenWrapper(transitionTo, request,
					progressScreen);
			transitionHandler.send(request, this, progressScreen);
			display.pushState(container);
		} else {
			transitionHandler.send(request, this, null);
		}
	}

	public void onRefresh(NetRequest s) {
		// Repaints only when connection notifications are turned on in AppConfig.
		if (AppConfig.connShowNotify)
			((GameScreen) display).requestRepaint();
	}

	/**
	 * Request states 4 to 8 map to refresh, entered, error, timeout and dismiss; for example,
	 * state 7 opens the timeout alert. Any other state is ignored, and th is only used for state
	 * 6.
	 */
	public final void onError(NetRequest s, Throwable th) {
		switch (s.getState()) {
			case 4:
				onRefresh(s);
				break;

			case 5:
				onStateEntered(s);
				break;

			case 6:
				handleError(th, s);
				break;

			case 7:
				onTimeout(s);
				break;

			case 8:
				onDismiss(s);
				break;
		}
	}

	public final boolean isModal() {
		return true;
	}

}
