/*
 * Picks the screen for the notify action from two flags read at call time: first the settings'
 * enabled flag, then whether GalveMexMidlet is initialized. The first true flag decides the
 * screen. If neither is set, a dialog asks the user to enable, with a SelectScreen as its
 * alternative screen reached through the list command.
 */
package galveMex.dispatcher;

import galveMex.GalveMexMidlet;
import galveMex.AppStrings;

import unnamed.GameSession;
import unnamed.SelectScreen;
import unnamed.PageHandler;
import unnamed.MessageDialog;
import unnamed.MenuScreen;
import unnamed.AppUtil;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;
import unnamed.MainMidlet;

public class NotifyMeDispatcher implements PageHandler {
    /**
     * There are three outcomes, checked in order: demo users get an info dialog, an
     * initialized midlet gets the menu, and everyone else is asked to enable.
     */
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        MessageDialog aboutAlert;

        // Checked first, so an enabled setting shows the notify text even when the midlet is also
        // initialized.
        if (MainMidlet.getSettings().enabled) {
            aboutAlert = new MessageDialog(menuScreen, AppStrings.notifyTitle, AppStrings.notifyText);
            aboutAlert.setExtraCommand(AppUtil.backspaceCommand, -1, true);
            menuScreen.replaceScreen(aboutAlert);
            return;
        }
        if (GalveMexMidlet.isInitialized()) {
            menuScreen.showScreen(new MenuScreen(menuScreen));
            return;
        }
        aboutAlert = new MessageDialog(menuScreen, AppStrings.enableTitle, AppStrings.enableText);
        aboutAlert.setAltScreen(new SelectScreen(menuScreen), AppUtil.listCommand);
        aboutAlert.setActionMode(3);
        menuScreen.replaceScreen(aboutAlert);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
