/*
 * Shows a location's four alert toggles (warnings, watches, advisories, lightning) on a
 * collapsible page, each checkbox seeded from the matching flag on the given WeatherLocation.
 * Pressing the done button writes the checkbox states back into that same WeatherLocation and
 * sends them in an HttpRequest tagged with setAlertConfigAction through openScreen. When a reply
 * tagged with that action comes back in onStateEntered, this state is replaced by a new
 * TrackListScreen. The dismiss command goes back to the parent without sending anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.ServiceActions;

public final class AlertSettingsScreen extends AppScreen implements ResultListener4 {
    private WeatherLocation alertSettings;
	private CollapsibleItem container;
	private Checkbox warningsField;
	private Checkbox watchesField;
	private Checkbox advisoriesField;
	private Checkbox lightningField;
	private TextButton saveButton;

	protected AlertSettingsScreen(TrackListScreen parent, WeatherLocation weatherLocation) {
		super(parent);
		alertSettings = weatherLocation;
		Widget alertsField = new WrappedText(AppStrings.alertsHeaderText);
		// The checkboxes are stacked down the page, each one verticalWidgetSpacing below the
		// bottom of the widget above it, starting under the header text.
		warningsField = new Checkbox(0, alertsField.getBottom() + UiSettings.verticalWidgetSpacing, AppStrings.warningsText);
		watchesField = new Checkbox(0, warningsField.getBottom() + UiSettings.verticalWidgetSpacing, AppStrings.watchesText);
		advisoriesField = new Checkbox(0, watchesField.getBottom() + UiSettings.verticalWidgetSpacing, AppStrings.advisoriesText);
		lightningField = new Checkbox(0, advisoriesField.getBottom() + UiSettings.verticalWidgetSpacing, AppStrings.lightningText);
		warningsField.setChecked(alertSettings.isNotifyWarning());
		watchesField.setChecked(alertSettings.isNotifyWatch());
		advisoriesField.setChecked(alertSettings.isNotifyAdvisory());
		lightningField.setChecked(alertSettings.isNotifyLightning());
        saveButton = new TextButton(0, lightningField.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
		saveButton.setListener(this);
		WidgetContainer layout = new WidgetContainer();
		layout.setBorders(UiSettings.horizontalWidgetSpacing,
				UiSettings.horizontalWidgetSpacing,
				UiSettings.verticalWidgetSpacing, 
				UiSettings.verticalWidgetSpacing);
		// The header is counted when sizing, but it is left out of the child list set two lines
		// below, so only the checkboxes and the button become children.
		layout.sizeToChildren(new Widget[] {alertsField, warningsField, watchesField, advisoriesField, lightningField, saveButton});
		// Centres the button in the inner width; for example, an inner width of 200 and a button
		// width of 60 put it at x = 70.
		saveButton.setPosX((layout.getInnerWidth() - saveButton.getWidth2()) / 2);
		layout.setChildren(new Widget[] {warningsField, watchesField, advisoriesField, lightningField, saveButton});

		container = new CollapsibleItem(layout, this.alertSettings.label, 0);
	}
	
	protected final void onStart() {
		((GameScreen) display).addCommand(AppUtil.backCommand);
	}

	protected final void onStop() {
		((GameScreen) display).removeCommand(AppUtil.backCommand);
	}
	
	protected final void attachView() {
		((GameScreen) display).pushScreen(container);
	}

	protected final void detachView() {
		((GameScreen) display).removeScreen(container);
	}
	
	public final void onStateEntered(NetRequest result) {
		try {
            HttpRequest httpResult = (HttpRequest)result;
			// Only the reply to the alert-config request leads anywhere. Any exception here,
			// including a failed cast, is printed and passed to handleError.
			if (httpResult.get("req", null).equals(ServiceActions.setAlertConfigAction)) {
				// The parent must be a TrackListScreen. The new list is created under the parent's
				// own parent and keeps the index the parent had selected.
				display.replaceState(new TrackListScreen(parent.getParent(), AppConfig.hasLbs, ((TrackListScreen)parent).getSelectedIndex()));
			}
		} catch (Exception e) {
			e.printStackTrace();
            handleError(e, result);
		}
	}
	
    //Widget Listener methods
    public final void onResult(TextButton source) {
		if (source == saveButton){
			// The location object is updated before the request is built, so these values stay set
			// on it whatever the reply.
			alertSettings.setNotifyWarning(warningsField.isChecked());
			alertSettings.setNotifyWatch(watchesField.isChecked());
			alertSettings.setNotifyAdvisory(advisoriesField.isChecked());
			alertSettings.setNotifyLightning(lightningField.isChecked());
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.put("req", ServiceActions.setAlertConfigAction);
            httpRequest.putInt("locationId", alertSettings.id);
            httpRequest.putInt("warnings", alertSettings.isNotifyWarning() ? 1 : 0);
            httpRequest.putInt("watches", alertSettings.isNotifyWatch() ? 1 : 0);
            httpRequest.putInt("advisories", alertSettings.isNotifyAdvisory() ? 1 : 0);
            httpRequest.putInt("lightning", alertSettings.isNotifyLightning() ? 1 : 0);
            // Statements are always sent as 0 because this page has no checkbox for them.
            httpRequest.putInt("statements", 0);
            openScreen(this, httpRequest, true);
		}
	}
	
	public final boolean handleCommand(Command command, Widget dispatcher) {
		// Returns false even after a dismiss has replaced the state.
		if (AppUtil.isDismissCommand(command)) {
			display.replaceState(parent);
	    }
        
        return false;
    }


}
