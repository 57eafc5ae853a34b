/*
 * Shows a text-and-image dialog for a forecast and adds a view command that fetches a follow-up
 * page. When the screen starts it registers the view command, and when it stops it removes it. The
 * view command sends an HTTP request to the URL given at construction. When a reply tagged with
 * the help action comes back, its image list is loaded from the reply and shown in a message
 * dialog. Other replies go to the base dialog handling.
 */
package galveMex.state.forecast;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.ServiceActions;

import unnamed.GameScreen;
import unnamed.BaseScreen;
import unnamed.AppUtil;
import unnamed.Widget;
import unnamed.MessageDialog;
import unnamed.DialogScreen;
import unnamed.ImageListRecord;
import unnamed.HttpRequest;
import unnamed.NetRequest;

public final class ForecastDetailScreen extends DialogScreen {
    private String requestUrl;

    public ForecastDetailScreen(BaseScreen p, String heading, int titleBarStyle, String text,
            Image[] images, int timelineMax, String scrnUrl) {
        // The URL is kept only so the view command can request it later; the base dialog gets the
        // display content.
        super(p, heading, titleBarStyle, text, images, timelineMax);
        requestUrl = scrnUrl;
    }

    @Override
    public final void onStart() {
        // The base start runs first so its own commands are in place before the view command is
        // added.
        super.onStart();
        ((GameScreen) display).addCommand(AppUtil.viewCommand);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((GameScreen) display).removeCommand(AppUtil.viewCommand);
    }

    @Override
    public final boolean handleCommand(Command c, Widget src) {
        // Commands other than view fall through to the dialog's own handling, so back and dismiss
        // keep working.
        if (c == AppUtil.viewCommand) {
            HttpRequest req = new HttpRequest();
            req.setUrl(requestUrl);
            // The request goes out through the shared screen-opening path, and its reply comes
            // back to onStateEntered.
            openScreen(this, req, true);
            return true;

        } else {
            return super.handleCommand(c, src);
        }
    }

    @Override
    public final void onStateEntered(NetRequest result) {
        // The reply's "req" entry names the action it answers; a missing entry is treated like any
        // non-help reply.
        String stateName = result.get("req", null);

        if (stateName != null && stateName.equals(ServiceActions.getHelpMmlAction)) {
            try {
                ImageListRecord dialog = new ImageListRecord();
                // The image list is read from the HTTP request's stateName, so this cast assumes
                // help replies are always HttpRequest instances.
                dialog.load(((HttpRequest) result).stateName());
                display.pushState(new MessageDialog(this, AppStrings.imageTitle, dialog.title, dialog.images));

            } catch (IOException e) {
                // A read failure is reported through the common error path together with the reply
                // that caused it.
                handleError(e, result);
            }

        } else {
            super.onStateEntered(result);
        }
    }
}
