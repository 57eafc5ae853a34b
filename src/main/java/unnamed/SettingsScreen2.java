/*
 * An exit confirmation that shows the yes/no choices under the Labels.exit title. Picking index 0
 * exits right away, or when AppScreen.modal is set it shows a dialog with the trial message and an
 * extra backspace command. Any other choice, or the dismiss command, pops this state. The
 * backspace command stores credentials on convertible builds and then makes a platform request;
 * the secondary command exits.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class SettingsScreen2 extends BaseScreen implements ResultListener {

	private StateCanvas navigator;
	private CollapsibleItem container;
    private ItemList choiceList;

	public SettingsScreen2(BaseScreen parent, StateCanvas canvas) {
		super(parent);
		navigator = canvas;

        String[] choices = Labels.yesNoElements;

        String appName = Labels.exit;
        ChoiceOptions layout = new ChoiceOptions();
        layout.setImage(((GameScreen)display).theme.menuImage);
        layout.visible = true;
		layout.keyEnabled = false;
        // The list's width comes from the title font, the title and the choices, and its vertical
        // offset from the number of choices.
        int width = ItemList.computeWidth(UiSettings.titleFont, appName, choices, layout);
        int yPos = ItemList.computeItemOffset(choices.length, layout);

		choiceList = new ItemList(width, yPos, choices, this, layout);
		container = new CollapsibleItem(choiceList, appName, 0);
	}
	
	public final void attachView() {
		((GameScreen)navigator).pushScreen(container);
	}

	public final void detachView() {
		((GameScreen)navigator).removeScreen(container);
	}
	
	public final void onStart() {
		((GameScreen)navigator).addCommand(AppUtil.backCommand);
		if (AppConfig.useBlankCommand == true) {
			((GameScreen)navigator).addCommand(AppUtil.exitCommand);
		}
	}

	public final void onStop() {
        if (AppConfig.useBlankCommand == true) {
        	((GameScreen)navigator).removeCommand(AppUtil.exitCommand);
		}
		((GameScreen)navigator).removeCommand(AppUtil.backCommand);
	}

    public final void onResult(ItemList list) {
        if (list.getSelectedIndex() == 0) {
            if (AppScreen.modal) {
                MessageDialog dialog = new MessageDialog(this, AppConfig.appName, app.getTrialMessage(), null);
                // The backspace command added here comes back through handleCommand below.
                dialog.setExtraCommand(AppUtil.backspaceCommand, Command.BACK, true);
                dialog.setOkMode(true);
                navigator.pushState(dialog);
            } else {
                app.exit();
            }
        } else {
            onCancel();
        }
	}

	public final void onCancel() {
		navigator.popState(this);
	}

    public final boolean handleCommand(Command c, Widget src) {
        if (AppUtil.isDismissCommand(c)) {
            onCancel();
            return true;
        } else {
            if (c == AppUtil.backspaceCommand) {
                if (AppConfig.isConvertible) {
                    try {
                        // If storing fails, the error is reported, but the platform request still
                        // goes ahead.
                        app.storeCredentials();
                    } catch (AppException e) {
                        onError(this, e, this);
                    }
                }
                AppUtil.requestPlatform(app, AppConfig.platformRequestExit || AppConfig.isConvertible);
            } else if (c == AppUtil.secondaryCommand) {
                app.exit();
            }
        }
		// Only the dismiss command reports that it was handled.
		return false;
	}


}
