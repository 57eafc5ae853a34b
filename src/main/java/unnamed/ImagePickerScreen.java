/*
 * Shows a block of text with inline images in a scrolling pane inside a titled panel and returns
 * to the parent screen when the user confirms. The constructor builds the panel once. attachView
 * and detachView push and remove that same panel. onStart and onStop add and remove one soft
 * command, chosen by AppConfig.useBbKeyCodes, so the two must stay in step. A fire press is routed
 * through handleCommand as the back command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.UiConfig;

public final class ImagePickerScreen extends BaseScreen {
	private TitleBarScreen panel = new TitleBarScreen(UiConfig.quizThemeStyle);

	public ImagePickerScreen(BaseScreen parent, String text, Image[] images) {
		super(parent);
		WidgetContainer layout = this.panel.getBody();
		layout.setBackgroundOverride(11450849);
		int width = layout.getInnerWidth();
		int innerHeight = layout.getInnerHeight();
		int fontHeight = UiSettings.smallFont.getHeight();
		BrowserStyle style = UiHelper.createStyle(UiSettings.smallFont);
		// Zero indent makes the text start at the left edge of the pane.
		style.indentWidth = 0;
		RichTextLayout content = new RichTextLayout(style);
		content.setContent(text, images);
		content.setTransparent(true);
		ScrollPane scrollPane = UiHelper.createLayoutItemSized(content, width, innerHeight, fontHeight);
		scrollPane.setSkins(new BorderImages(0, 11385566, 16777215, 0, true, UiSettings.scrollBarSize), new BorderImages(0, 11385566, 16777215, 0, false, UiSettings.scrollBarSize));
		scrollPane.setTransparent(true);
		layout.addAligned(scrollPane, 32);
	}

	public final void onStart() {
		if (AppConfig.useBbKeyCodes) {
			((GameScreen) this.display).addCommand(AppUtil.okCommand);
		}
		else {
			((GameScreen) this.display).addCommand(AppUtil.selectCommand);
		}

	}

	public final void onStop() {
		if (AppConfig.useBbKeyCodes) {
			((GameScreen) this.display).removeCommand(AppUtil.okCommand);
		}
		else {
			((GameScreen) this.display).removeCommand(AppUtil.selectCommand);
		}

	}

	protected final void attachView() {
		((GameScreen) this.display).pushScreen(this.panel);
	}

	protected final void detachView() {
		((GameScreen) this.display).removeScreen(this.panel);
	}

	/**
	 * Only the fire game action is consumed and returns true; any other key returns false.
	 */
	public final boolean handleKey(int keyCode, boolean isDown) {
		if (GameScreen.instance.getGameAction(keyCode) == Canvas.FIRE) {
			this.handleCommand(AppUtil.backCommand, null);
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean handleCommand(Command cmd, Widget target) {
		// Returns true for every command, so none is passed on, even one that does not close the
		// screen.
		if (AppUtil.isDismissCommand(cmd) || cmd == AppUtil.selectCommand) {
			display.pushState(parent);
		}

		return true;
	}
}
