/*
 * Startup splash screen that, once the splash finishes, picks the first network step: an expiry
 * alert, a login screen, a location-backed update or promotions request, or a plain cached one.
 * Each request is wrapped in a ScreenWrapper with a progress bar, passed to transitionHandler and
 * pushed on the display. Replies come back through onStateEntered, handleError or onTimeout, which
 * dispatch on the request's "req" parameter and either chain the next request (update, then brand)
 * or land on the login or main menu screen. pendingRequest remembers the plain promotions request
 * so a -4 error on it still opens the login screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.GalveMexMidlet;
import galveMex.ProgressBarItem;
import galveMex.ServiceActions;
import galveMex.UiConfig;

public final class SplashScreen2 extends SplashScreen
{
	private ErrorDetailScreen connectTask = null;
	private HttpRequest pendingRequest = null;
	/**
	 * Last BaseResponse received in onStateEntered.
	 */
	private BaseResponse lastReply;

	public SplashScreen2()
	{
		try
		{
			Image splashImage;
			// A valid brand supplies its own artwork, wide or normal; otherwise the bundled splash
			// images are used.
			if(GalveMexMidlet.getBrand().valid)
			{
				if(((GameScreen) display).wideScreen)
					splashImage = GalveMexMidlet.getBrand().hoverImage;
				else
					splashImage = GalveMexMidlet.getBrand().image;
			}
			else if(((GameScreen) display).wideScreen)
			{
				splashImage = AppUtil.loadImage("/res/splashw.png");
			}
			else
			{
				splashImage = AppUtil.loadImage("/res/splash.png");
			}
			
			// Centres the image on the usable area: a 360-pixel-wide image on a 240-pixel screen
			// gives offsetX = -(360 - 240) / 2 = -60, cropping 60 pixels each side; a smaller
			// image gets a positive offset.
			final int offsetX = 0 - (splashImage.getWidth()  - ((GameScreen) display).getWidth())        / 2;
			final int offsetY = 0 - (splashImage.getHeight() - ((GameScreen) display).getUsableHeight()) / 2;
		
			ImageItem2 img = new ImageItem2(splashImage, offsetX, offsetY, false);
			
			splash = new WidgetContainer(0, 0, ((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
			splash.setBackgroundOverride(UiSettings.bgSplashColor);
			splash.addChild(img);
			// Session counts 1 and 2 overlay the alternate or test server URL; other values add
			// nothing.
			switch(resources.sessionCount)
			{
				case 1: splash.addChild(new WrappedText(AppConfig.altServerUrl, 0, 10)); break;
				case 2: splash.addChild(new WrappedText(AppConfig.testServerUrl, 0, 10)); break;
			}
			splash.refresh();
		}
		catch(Exception e)
		{
			// Any failure, such as a missing image, is only logged, leaving the splash container
			// unbuilt here.
			System.out.println("can't find splash image");
			e.printStackTrace();
		}
	}

	public final void onFinished()
	{
		// Expiry takes precedence over every other path.
		if(app.isTrialExpired())
		{
			showErrorAlert();
		}
		else if(resources.started)
		{
			// The location-backed update runs only when LBS is available and resources.visited is
			// set; otherwise the icon request goes out directly.
			if(AppConfig.hasLbs && resources.visited)
			{
				ScreenWrapper content = new ScreenWrapper(this, new ProgressBarItem());
				HttpRequest request = new HttpRequest();
				try
				{
					// Creating the GPS poller may throw SecurityException when location access is
					// refused; the update is then sent without location through sendIconRequest.
					RequestManager.createGpsPoller();
					request.put("req", ServiceActions.updateAction);
					if(AppConfig.brand != null)
						request.put("brand", AppConfig.brand);
				}
				catch(SecurityException e)
				{
					sendIconRequest(null);
					return;
				}
				
				// prevCommand on this wrapper lets the user fall back to a request without
				// location, handled in handleCommand.
				content.setListener(request);
				content.setPrimaryCommand(AppUtil.prevCommand);
				content.setSecondaryCommand(AppUtil.secondaryCommand);
				content.markNested(true);
				transitionHandler.send(request, this, content.getContent());
				display.pushState(content);
			}
			else
			{
				sendIconRequest(null);
			}
		}
		else if(AppConfig.isConvertible && !resources.enabled)
		{
			// Convertible builds that are not yet enabled start at the login screen with an empty
			// record list.
			LoginScreen ss = new LoginScreen(this, new RecordList(), null);
			display.pushState(ss);
		}
		else
		{
			if(AppConfig.hasLbs)
			{
				ScreenWrapper content = new ScreenWrapper(this, new ProgressBarItem());
				HttpRequest request = new HttpRequest();
				try
				{
					RequestManager.createGpsPoller();
					request.put("req", ServiceActions.getPromotionsAction);
				}
				catch(SecurityException e2)
				{
					// Location refused: the promotions request is sent cached instead, offering
					// only the exit command.
					HttpRequest http = new HttpRequest();
					http.put("req", ServiceActions.getPromotionsAction);
					http.cached = true;
					ScreenWrapper content2 = new ScreenWrapper(this, http, new ProgressBarItem());
					content2.setPrimaryCommand(AppUtil.secondaryCommand);
					content2.markNested(true);
					transitionHandler.send(http, this, content2.getContent());
					display.pushState(content2);
					return;
				}
				
				content.setListener(request);
				content.setPrimaryCommand(AppUtil.prevCommand);
				content.setSecondaryCommand(AppUtil.secondaryCommand);
				content.markNested(true);
				transitionHandler.send(request, this, content.getContent());
				display.pushState(content);
			}
			else
			{
				// Kept in pendingRequest so handleError can recognise it on error code -4.
				pendingRequest = new HttpRequest();
				pendingRequest.cached = true;
				
				ScreenWrapper content = new ScreenWrapper(this, pendingRequest, new ProgressBarItem());
				pendingRequest.put("req", ServiceActions.getPromotionsAction);
				content.setPrimaryCommand(AppUtil.secondaryCommand);
				
				content.markNested(true);
				
				
				transitionHandler.send(pendingRequest, this, content.getContent());
				
				display.pushState(content);
			}
		}
	}

	/**
	 * Dispatches a finished request on its "req" parameter; HttpRequest replies are parsed from
	 * the text stateName() returns, and any exception goes to handleError.
	 */
	public final void onStateEntered(final NetRequest succeeded)
	{
		((GameScreen) display).showMessage("handleSuccess", 1);
		if(succeeded instanceof HttpRequest)
		{
			HttpRequest http = (HttpRequest) succeeded;

			try
			{
				String action = succeeded.get("req", "");
				if(action.equals(ServiceActions.getPromotionsAction))
				{
					((GameScreen) display).showMessage("promo entity recv." , 1);
					RecordList rl = new RecordList();
					// The parsed promotion records become the login screen's list.
					rl.parse(http.stateName());
					if(lastReply != null)
					{
					}
					LoginScreen ss = new LoginScreen(this, rl, null);
					display.pushState(ss);
				}
				else if(action.equals(ServiceActions.getBrandAction))
				{
					ItemData brand = new ItemData();
					try
					{
						// Parse or save failures are only logged; the flow still continues to the
						// menu or the resize restart below.
						brand.parse(http.stateName());
						// Persisted under "galvemex7.brand" before becoming the active brand.
						RecordStoreUtil.save("galvemex7.brand", brand);
						GalveMexMidlet.setBrand(brand);
					}
					catch(AppException ex)
					{
						ex.printStackTrace();
						System.out.println(ex.getDetail());
					}
					catch(Exception e)
					{
						System.out.println("unable to parse or save brand response");
					}
					
					// A changed screen size restarts the startup sequence instead of opening the
					// menu.
					if(GalveMexMidlet.isScreenSizeChanged())
					{
						onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
					}
					else
					{
						MenuPage menuScreen = new MenuPage(null, GalveMexMidlet.getMainMenu());
						display.replaceState(menuScreen);
					}
				}
				else if(action.equals(ServiceActions.updateAction))
				{
					RecordingData brief = new RecordingData();
					brief.parse(http.stateName());
					
					GalveMexMidlet.applyConfig(brief, http);
					
					if(GalveMexMidlet.isScreenSizeChanged())
					{
						onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
					}
					else
					{
						// The reply's brand index is compared as text with the active brand code;
						// a mismatch fetches the new brand sized for this screen, a match opens
						// the main menu.
						final String brand = String.valueOf(brief.state.index);
						System.out.println("Brand:" + brand);
						if(!brand.equals(GalveMexMidlet.getBrand().code))
						{
								HttpRequest r = new HttpRequest();
								ScreenWrapper content = new ScreenWrapper(this, r, new ProgressBarItem());

								r.put("req", ServiceActions.getBrandAction);
								r.putInt("w", ((GameScreen) display).getWidth());
								r.putInt("h", ((GameScreen) display).getHeight());
								
								System.out.println("Handle Size Changed: " + UiSettings.handleSizeChanged);
								if(AppConfig.brand != null)
								{

									r.put("brand", AppConfig.brand);
									
									// Alternate screen dimensions are sent only when a brand is
									// configured and size changes are handled.
									if(UiSettings.handleSizeChanged) {
										r.putInt("ss", 1);
										r.putInt("aw", UiSettings.altScreenWidth);
										r.putInt("ah", UiSettings.altScreenHeight);
									}
								}

								content.setPrimaryCommand(AppUtil.secondaryCommand);
								content.markNested(true);
								transitionHandler.send(r, this, content.getContent());
								
								display.pushState(content);
						}
						else
						{
							MenuPage menuScreen = new MenuPage(null, GalveMexMidlet.getMainMenu());
							display.replaceState(menuScreen);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				this.handleError(e, succeeded);
			}
		}
		else if(succeeded instanceof BaseResponse)
		{
			lastReply = (BaseResponse) succeeded;
			// Expects every BaseResponse to carry "req"; without it, equals on null throws
			// NullPointerException.
			if(succeeded.get("req", null).equals(ServiceActions.updateAction))
			{
				// An update reply is followed by the icon request.
				sendIconRequest(null);
			}
			else if(succeeded.get("req", null).equals(ServiceActions.getPromotionsAction))
			{
				// A promotions reply is followed by the same request sent cached.
				HttpRequest http2 = new HttpRequest();
				http2.cached = true;
				ScreenWrapper content2 = new ScreenWrapper(this, http2, new ProgressBarItem());
				content2.setPrimaryCommand(AppUtil.secondaryCommand);
				
				http2.put("req", ServiceActions.getPromotionsAction);
				content2.markNested(true);
				transitionHandler.send(http2, this, content2.getContent());
				display.pushState(content2);
			}
		}
	}
	
	/**
	 * Restarts startup: this screen replaces the current state, pending transitions are cleared
	 * and a fresh request from GalveMexMidlet.createRequest is pushed.
	 */
	public final void onSizeChanged(int w, int h)
	{
		display.replaceState(this);
		transitionHandler.clear();
		display.pushState(GalveMexMidlet.createRequest(this));
	}

	private void showErrorAlert()
	{
		MessageDialog alert = new MessageDialog(this, Labels.expiredTitle, galveMex.AppStrings.dialogStyle);
		alert.setExtraCommand(AppUtil.backspaceCommand, 2, true);
		alert.setOkMode(true);
		display.pushState(alert);
	}

	/**
	 * For HttpRequest errors, code 4 restores credentials and reruns onFinished on convertible
	 * builds or shows the expiry alert when enabled, -4 on pendingRequest still opens an empty
	 * login screen, and 3 shows the expiry alert when enabled; anything else falls through to the
	 * superclass.
	 */
	public final void handleError(final Throwable detail, NetRequest request)
	{
		if(request instanceof HttpRequest)
			{
			if(detail instanceof ErrorCodeException)
			{
				switch(((ErrorCodeException) detail).getCode())
				{
					case 4:
						if(AppConfig.isConvertible)
						{
							try
							{
								// If restoring fails, the error goes to onError instead of
								// retrying.
								app.restoreCredentials();
								onFinished();
							}
							catch(AppException e)
							{
								onError(this, e, this);
							}
							return;
						}
						else if(resources.enabled)
						{
							showErrorAlert();
							return;
						}
						break;
					case -4:
						if(request == pendingRequest)
						{
							RecordList rl = new RecordList();
							if(lastReply != null)
							{
							}
							LoginScreen ss = new LoginScreen(this, rl, null);
							display.pushState(ss);
							return;
						}
						break;
					case 3:
						if(resources.enabled)
						{
							showErrorAlert();
							return;
						}
						break;
				}
			}
		}
		else if(request instanceof BaseResponse)
		{
			// BaseResponse errors are reported through AppUtil and never reach the superclass; an
			// update failure offers nextCommand, which sends the icon request, and a promotions
			// failure retries cached.
			AppUtil.handleError(detail, this);
			String opcode = request.get("req", null);
			if(opcode.equals(ServiceActions.updateAction))
			{
				MessageDialog alert = new MessageDialog(this, Labels.alertTimeoutTitle, galveMex.AppStrings.altDialogStyle);
				alert.setExtraCommand(AppUtil.nextCommand, 1, true);
				alert.setOkMode(true);
				display.pushState(alert);
			}
			else if(opcode.equals(ServiceActions.getPromotionsAction))
			{
				HttpRequest http2 = new HttpRequest();
				http2.cached = true;
				
				http2.put("req", ServiceActions.getPromotionsAction);
				ScreenWrapper content2 = new ScreenWrapper(this, http2, new ProgressBarItem());
				content2.setPrimaryCommand(AppUtil.secondaryCommand);
				
				content2.markNested(true);
				transitionHandler.send(http2, this, content2.getContent());
				display.pushState(content2);
			}
			return;
		}
		super.handleError(detail, request);
	}

	@Override
	public final void onTimeout(NetRequest r)
	{
		// BaseResponse timeouts get the same recovery as their errors in handleError; other
		// requests use the superclass handling.
		if(r instanceof BaseResponse)
		{
			String action = r.get("req", null);
			if(action.equals(ServiceActions.updateAction))
			{
				MessageDialog content = new MessageDialog(this, Labels.alertTimeoutTitle, galveMex.AppStrings.altDialogStyle);
				
				content.setExtraCommand(AppUtil.nextCommand, 1, true);
				content.setOkMode(true);
				
				display.pushState(content);
			}
			else if(action.equals(ServiceActions.getPromotionsAction))
			{
				HttpRequest http2 = new HttpRequest();
				http2.cached = true;
				
				http2.put("req", ServiceActions.getPromotionsAction);
				ScreenWrapper content2 = new ScreenWrapper(this, http2, new ProgressBarItem());
				content2.setPrimaryCommand(AppUtil.secondaryCommand);
				
				content2.markNested(true);
				transitionHandler.send(http2, this, content2.getContent());
				display.pushState(content2);
			}
		}
		else
			super.onTimeout(r);
	}

	/**
	 * Builds the cached update request asking for PNG icons sized to this screen; followMeLoc is
	 * added only when non-empty and the brand only when configured.
	 */
	private void sendIconRequest(final String followMeLoc)
	{
		HttpRequest http = new HttpRequest();
		http.cached = true;
		ScreenWrapper content = new ScreenWrapper(this, http, new ProgressBarItem());
		http.put("req", ServiceActions.updateAction);
		http.put("f", "png");
		http.putInt("w", ((GameScreen) display).getWidth());
		http.putInt("h", ((GameScreen) display).getHeight());
		http.putInt("SevereIconSize", UiConfig.severeIconSize);
		if(!AppUtil.isNullOrEmpty(followMeLoc))
			http.put("followMeLoc", followMeLoc);
		if(AppConfig.brand != null)
			http.put("brand", AppConfig.brand);
		
		content.setPrimaryCommand(AppUtil.secondaryCommand);
		content.markNested(true);
		transitionHandler.send(http, this, content.getContent());
		
		display.pushState(content);
	}

	public final boolean handleKey(int key, boolean longPress)
	{
		// Only a short press of the back key exits; long presses and other keys go to the
		// superclass.
		if(!longPress)
		{
			if(key == UiSettings.backKeyCode)
			{
				dismissDialog();
				app.exit();
				return true;
			}
		}
		return super.handleKey(key, longPress);
	}

	public final boolean handleCommand(Command cmd, Widget sender)
	{
		// prevCommand retries without location: the icon request once resources are started,
		// otherwise a cached promotions request kept in pendingRequest.
		if(cmd == AppUtil.prevCommand)
		{
			dismissDialog();
			
			if(resources.started)
			{
				sendIconRequest(null);
			}
			else
			{
				pendingRequest = new HttpRequest();
				pendingRequest.cached = true;
				
				ScreenWrapper content = new ScreenWrapper(this, pendingRequest, new ProgressBarItem());
				pendingRequest.put("req", ServiceActions.getPromotionsAction);
				content.setPrimaryCommand(AppUtil.secondaryCommand);
				
				content.markNested(true);
					
				transitionHandler.send(pendingRequest, this, content.getContent());
				
				display.pushState(content);
			}
			return true;
		}
		else if(cmd == AppUtil.secondaryCommand)
		{
			dismissDialog();
			app.exit();
			return true;
		}
		else if(cmd == AppUtil.nextCommand)
		{
			// Unlike the branches above, nextCommand and backspaceCommand return false after
			// acting.
			sendIconRequest(null);
		}
		else if(cmd == AppUtil.backspaceCommand)
		{
			// backspaceCommand comes from the expiry alert; convertible builds save credentials
			// before the platform request, and a save failure goes to onError without stopping it.
			if(AppConfig.isConvertible)
			{
				try
				{
					app.storeCredentials();
				}
				catch(AppException e)
				{
					onError(this, e, this);
				}
			}
			AppUtil.requestPlatform(app, AppConfig.platformRequestExit || AppConfig.isConvertible);
		}
		return false;
	}
}
