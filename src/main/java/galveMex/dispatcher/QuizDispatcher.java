/*
 * Starts the quiz only once a display name exists: a blank name in settings replaces the screen
 * with a DisplayNameScreen, and any other name shows the QuizSplashScreen.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.DisplayNameScreen;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.AppUtil;
import unnamed.NetRequest;
import unnamed.MainMidlet;
import unnamed.QuizSplashScreen;

public class QuizDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        if (AppUtil.isBlank(MainMidlet.getSettings().displayName)) {
            // Returning here keeps the splash screen from also being shown in the same call.
            menuScreen.replaceScreen(new DisplayNameScreen(menuScreen, gameSession, this));
            return;
        }
        menuScreen.showScreen(new QuizSplashScreen(menuScreen));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
