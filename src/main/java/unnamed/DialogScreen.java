package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.GalveMexMidlet;

/**
 * MML viewer: markup text with its images in a title-bar screen, laid out in the browser style and
 * scrolled by the keys. Back returns to the parent.
 */
public class DialogScreen extends AppScreen {
    private TitleBarScreen panel;

    public DialogScreen(BaseScreen parent, String title, int themeStyle, String text, Image[] images) {
        this(parent, title, themeStyle, text, images, 2);
    }

    /**
     * parseMode 1 reads the text as plain lines and 2 as markup; text with images is always read
     * as markup. Empty text shows "No Data", as in MessageDialog.
     */
    public DialogScreen(BaseScreen parent, String title, int themeStyle, String text, Image[] images,
            int parseMode) {
        super(parent);
        panel = GalveMexMidlet.createTextPanel(themeStyle, title);
        WidgetContainer body = panel.getBody();
        String content = AppUtil.isEmpty(text) ? "No Data" : SwitchWords.expandSwitches(text, resources.unitIndex);
        RichTextLayout layout = new RichTextLayout(UiSettings.browserStyle);
        if (images != null) {
            layout.setContent(content, images);
        } else {
            layout.setParsedText(parseMode, content);
        }
        ScrollView view = UiHelper.createWrappedHolder(layout, body.getInnerWidth(), body.getInnerHeight(),
                UiSettings.browserStyle.font.getHeight());
        body.addChild(view);
        body.setFocus(view);
    }

    protected void onStart() {
        panel.startAnimation();
        ((GameScreen) display).addCommand(AppUtil.backCommand);
    }

    protected void onStop() {
        panel.stopAnimation();
        ((GameScreen) display).removeCommand(AppUtil.backCommand);
    }

    protected final void attachView() {
        ((GameScreen) display).pushScreen(panel);
    }

    protected final void detachView() {
        ((GameScreen) display).removeScreen(panel);
    }

    public boolean handleCommand(Command command, Widget focused) {
        if (AppUtil.isDismissCommand(command)) {
            display.replaceState(parent);
            return true;
        }
        return false;
    }
}
