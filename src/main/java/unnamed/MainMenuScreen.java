package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Admin start: a list of the ADMIN_ELEMENTS rows. Rows 0 to 2 pick the main, alternate or test
 * server (settings.sessionCount), rows 3 and 4 pick POST or GET (settings.lastId), and row 5, a
 * cancel or a dismiss command saves the choices, builds the controller again from them and goes
 * on to the normal start.
 */
public final class MainMenuScreen extends BaseScreen implements ResultListener {

	private CollapsibleItem container;

	public MainMenuScreen(BaseScreen parent) {
		super(parent);
		String[] choices = Labels.adminElements;
		String title = AppConfig.appName;
		ChoiceOptions layout = new ChoiceOptions();
		layout.setImage(((GameScreen) display).theme.menuImage);
		int width = ItemList.computeWidth(UiSettings.titleFont, title, choices, layout);
		int height = ItemList.computeItemOffset(choices.length, layout);
		container = new CollapsibleItem(new ItemList(width, height, choices, this, layout), title, 0);
	}

	protected final void attachView() {
		((GameScreen) display).pushScreen(container);
	}

	protected final void detachView() {
		((GameScreen) display).removeScreen(container);
	}

	protected final void onStart() {
	}

	protected final void onStop() {
	}

	public final void onResult(ItemList list) {
		int index = list.getSelectedIndex();
		if (index <= 2) {
			resources.sessionCount = index;
		} else if (index == 3) {
			resources.lastId = "POST";
		} else if (index == 4) {
			resources.lastId = "GET";
		} else {
			onCancel();
		}
	}

	public final void onCancel() {
		try {
			RecordStoreUtil.save(AppConfig.msid, resources);
		} catch (AppException e) {
			onError(this, e, this);
			return;
		}
		MainMidlet.controller = app.createController();
		display.popState(this);
		app.startMain();
	}

	public final boolean handleCommand(Command c, Widget src) {
		if (AppUtil.isDismissCommand(c)) {
			onCancel();
			return true;
		}
		return false;
	}
}
