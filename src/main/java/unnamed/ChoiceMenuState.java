package unnamed;

import javax.microedition.lcdui.Command;

/** Enables multiple behaviors to split user options into a separate screen */
public final class ChoiceMenuState extends BaseScreen implements ResultListener {

    //Member variables
    private SelectionListener choiceListener;
    //the list of options and the titled view that holds it
    private ItemList list;
    private CollapsibleItem view;

    /**
     * This constructor builds its own layout from the theme's list bounds and sizes the list
     * height from the option count.
     */
    public ChoiceMenuState(BaseScreen parent, String[] options, String title) {
        super(parent);

        ChoiceOptions layout = new ChoiceOptions();
        // The display is a GameScreen.
        layout.setBounds(((GameScreen)display).theme.listBounds);
        int listWidth = ItemList.computeWidth(UiSettings.titleFont, title,
                options, layout);
        int listHeight = ItemList.computeScrollOffset(options.length, layout);
        //clamp to the largest view size
        listWidth = Math.min(listWidth, CollapsibleItem.maxWidth());
        listHeight = Math.min(listHeight, CollapsibleItem.maxHeight());

        list = new ItemList(listWidth, listHeight, options, this, layout);

        //wrap the list in a titled view
        view = new CollapsibleItem(list, title, 0);
    }

    /**
     * This constructor uses the caller's layout. It caps the list height at the largest view
     * height minus the title font height, so the title still fits.
     */
    public ChoiceMenuState(BaseScreen parent, String[] options, String title,
            ChoiceOptions layout) {
        super(parent);

        int listWidth = ItemList.computeWidth(UiSettings.titleFont, title,
                options, layout);
        //leave room for the title
        int listHeight = ItemList.clampOffset(options.length, layout,
                CollapsibleItem.maxHeight() - UiSettings.titleFont.getHeight());
        //clamp to the largest view size
        listWidth = Math.min(listWidth, CollapsibleItem.maxWidth());
        listHeight = Math.min(listHeight, CollapsibleItem.maxHeight() -
                UiSettings.titleFont.getHeight());

        list = new ItemList(listWidth, listHeight, options, this, layout);

        //wrap the list in a titled view
        view = new CollapsibleItem(list, title, 0);
    }

    //BaseScreen overrides
    public final void attachView() {
        ((GameScreen) display).pushScreen(view);
    }

    public final void detachView() {
        ((GameScreen) display).removeScreen(view);
    }

    public final void onStart() {
        //add back command, and exit command if configured
        ((GameScreen) display).addCommand(AppUtil.backCommand);
        // The exit command is added only under this flag, and onStop removes it under the same
        // flag so add and remove stay paired.
        if (AppConfig.useBlankCommand) {
            ((GameScreen) display).addCommand(AppUtil.exitCommand);
        }
    }

    public final void onStop() {
        if (AppConfig.useBlankCommand) {
            ((GameScreen) display).removeCommand(AppUtil.exitCommand);
        }
        ((GameScreen) display).removeCommand(AppUtil.backCommand);
    }

    //ResultListener implementation
    public final void onResult(ItemList name) {
        // Without a listener the selection is logged and dropped, and the screen stays open.
        if (choiceListener == null) {
            System.err.println("No choiceListener set for ChoiceMenuState");
            return;
        }
        //we just fire off the result to our ChoiceListener, it should
        //handle further transitions
        choiceListener.onSelect(this, name.getSelectedIndex());
    }

    public final void onCancel() {
        // Cancelling removes only this screen and gives the listener no result.
        display.popState(this);
    }

    public final void selectItem(int index) {
        list.setSelected(index);
        list.updateVisibleRange();
    }

    //BaseScreen overrides
    public final boolean handleCommand(Command cmd, Widget source) {
        //look for 'remove' events
        if (AppUtil.isDismissCommand(cmd)) {
            onCancel();
            // Dismiss commands are consumed here. All other commands are reported as unhandled.
            return true;
        }

        return false;
    }

    public final void setChoiceListener(SelectionListener listener) {
        choiceListener = listener;
    }
}
