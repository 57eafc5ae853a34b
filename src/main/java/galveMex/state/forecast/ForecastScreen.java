/*
 * Displays a forecast graph image in a scrollable panel inside a location title panel, with back
 * and view commands. The constructor builds the panel and scroll view from a loaded image bundle.
 * attachView and detachView add and remove that panel on the display, and onStart and onStop add
 * and remove the commands. The view command requests the stored URL. A reply tagged with the help
 * action opens an image dialog; any other reply goes to the base handling.
 */
package galveMex.state.forecast;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;
import galveMex.UiConfig;

import unnamed.GameScreen;
import unnamed.AppScreen;
import unnamed.BaseScreen;
import unnamed.AppUtil;
import unnamed.Widget;
import unnamed.MessageDialog;
import unnamed.ImageBundle;
import unnamed.ImageListRecord;
import unnamed.HttpRequest;
import unnamed.NetRequest;
import unnamed.ScrollPanel;
import unnamed.UiSettings;
import unnamed.TitleBarScreen;

public final class ForecastScreen extends AppScreen {
    /**
     * Title panel that frames the graph; it is pushed and removed as a unit in attachView and
     * detachView.
     */
    private TitleBarScreen display2;

    /**
     * Scroll view that holds the single graph image; its scrolling is stopped before the panel is
     * taken down.
     */
    private ScrollPanel view;

    /**
     * Follow-up page URL requested by the view command.
     */
    private String requestUrl;

    public ForecastScreen(BaseScreen p, ImageBundle lb, String scrnUrl) {
        super(p);

        requestUrl = scrnUrl;

        display2 = GalveMexMidlet.createLocationPanel(UiConfig.forecastGraphThemeStyle);

        // The scroll view fills the panel body's inner area exactly.
        int w = display2.getBody().getInnerWidth();
        int h = display2.getBody().getInnerHeight();
        final int arrowSize = UiSettings.arrowSize;

        // The bundle's one image is used as the only strip, with its first frame and frame count
        // passed to the panel.
        view = new ScrollPanel(0, 0, w, h, new Image[] { lb.image }, lb.frames[0], null, lb.count, 0);
        // Snapping is turned off so the graph scrolls freely and does not jump to frame
        // boundaries.
        view.setSnapEnabled(false);

        // The thumb is placed from the arrow size, e.g. width 176 and arrow 8 give 80 for both
        // horizontal values, and the height minus 8 for the last one.
        view.setThumbLayout(arrowSize, w / 2 - arrowSize, w / 2 - arrowSize, view.getHeight2() - arrowSize);
        view.resetFrames(0, -1, -1);
        // A white body background sits behind the graph wherever the image does not cover it.
        display2.getBody().setBackgroundOverride(0xFFFFFF);
        display2.getBody().addChild(view);
    }

    @Override
    protected final void onStart() {
        ((GameScreen) display).addCommand(AppUtil.backCommand);
        ((GameScreen) display).addCommand(AppUtil.viewCommand);
    }

    @Override
    protected final void onStop() {
        ((GameScreen) display).removeCommand(AppUtil.backCommand);
        ((GameScreen) display).removeCommand(AppUtil.viewCommand);
    }

    @Override
    protected final void attachView() {
        ((GameScreen) display).pushScreen(display2);
    }

    @Override
    protected final void detachView() {
        // Scrolling is stopped before the panel is removed so the view does not keep moving while
        // it is off screen.
        view.stopScrolling();
        ((GameScreen) display).removeScreen(display2);
    }

    @Override
    public final boolean handleCommand(Command c, Widget src) {
        if (AppUtil.isDismissCommand(c)) {
            // Dismissing returns straight to the parent by replacing this state instead of
            // stacking a new one on top.
            display.replaceState(parent);
            return true;

        } else if (c == AppUtil.viewCommand) {
            HttpRequest req = new HttpRequest();
            req.setUrl(requestUrl);
            openScreen(this, req, true);
            return true;

        } else {
            // Unhandled commands return false so the caller can try other handlers.
            return false;
        }
    }

    @Override
    public final void onStateEntered(NetRequest result) {
        // Replies without a "req" entry skip the help branch and go to the base handling.
        String stateName = result.get("req", null);

        if (stateName != null && stateName.equals(ServiceActions.getHelpMmlAction)) {
            try {
                ImageListRecord dialog = new ImageListRecord();
                dialog.load(((HttpRequest) result).stateName());
                display.pushState(new MessageDialog(this, AppStrings.imageTitle, dialog.title, dialog.images));

            } catch (IOException e) {
                // A failure to read the image list is reported along with the reply that triggered
                // it.
                handleError(e, result);
            }

        } else {
            super.onStateEntered(result);
        }
    }
}
