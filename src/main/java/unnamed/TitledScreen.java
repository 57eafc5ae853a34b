package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

/**
 * A screen shown in a TitleBarScreen: while it runs the bar animates and Back is offered, and
 * dismissing it returns to the parent. A list screen puts its titled list in the bar with addList.
 */
public abstract class TitledScreen extends AppScreen {
  protected final TitleBarScreen titleBar;

  protected TitledScreen(final BaseScreen parent, final int style) {
    super(parent);
    this.titleBar = new TitleBarScreen(style);
  }

  /**
   * Puts a header with the title in the bar and the labels' list, reporting to the listener, under
   * it.
   */
  protected final ItemList addList(final String title, final String[] labels, final ResultListener listener) {
    final TextBlock header;
    (header = new TextBlock(title, 1, 0, 0, this.titleBar.getBody().getInnerWidth(),
        this.titleBar.getBody().getInnerHeight())).setEnabled(true);
    this.titleBar.getBody().addChild(header);
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    // Marks the layout when the rows need more height than the header provides.
    layout.dirty = ItemList.computeItemOffset(labels.length, layout) > header.getInnerHeight();
    final ItemList list;
    (list = new ItemList(header.getInnerWidth(), header.getInnerHeight(), labels, listener, layout)).setEnabled(true);
    header.addChild(list);
    return list;
  }

  protected void onStart() {
    this.titleBar.startAnimation();
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
  }

  protected final void onStop() {
    this.titleBar.stopAnimation();
    ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
  }

  protected final void attachView() {
    ((GameScreen) this.display).pushScreen(this.titleBar);
  }

  protected final void detachView() {
    ((GameScreen) this.display).removeScreen(this.titleBar);
  }

  public final boolean handleCommand(final Command command, final Widget source) {
    if (AppUtil.isDismissCommand(command)) {
      this.onCancel();
      return true;
    }
    return false;
  }

  /**
   * Back, and a list's cancel, return to the parent.
   */
  public final void onCancel() {
    this.display.replaceState(this.parent);
  }

  /**
   * The update reply of a chooser (language, theme) brings the menus anew; they are rebuilt down to
   * the one that opened this screen.
   */
  public void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        if (ServiceActions.updateAction.equals(httpRequest.get("req", null))) {
          final RecordingData record = new RecordingData();
          record.load(httpRequest.stateName());
          GalveMexMidlet.applyConfig(record, httpRequest);
          this.display.replaceState(new MenuPage(null, GalveMexMidlet.getMainMenu()).resolveMenu(this));
        }
      } catch (final IOException e) {
        this.handleError(e, request);
      }
    }
  }
}
