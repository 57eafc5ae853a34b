/*
 * A page for typing a postal code, with a done button, optionally preceded by an intro message
 * that may be split into two labels. Submitting, through the button or Enter in the input, passes
 * the text to the ResultListener3 only when it has at least 5 characters. Otherwise the input gets
 * focus back and an error dialog is pushed. Soft commands follow the focus and the input:
 * AppUtil.updateSecondCommand sets them on start and on each input change, and onExit swaps the
 * toggle command back for back. A size change builds a new copy of the screen, carrying over the
 * text and focus.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class PostalCodeScreen extends BaseScreen implements SelectionListener2, ResultListener4 {

	private CollapsibleItem page;
	private WidgetContainer layout;
    private TextInput input;
    private TextButton submitButton;
    private ResultListener3 listener;
	
	protected PostalCodeScreen(BaseScreen parent, ResultListener3 listener) {
		super(parent);
		this.listener = listener;
		int splitIndex;	
		Widget label1 = new WrappedText("");
		WrappedText label2 = new WrappedText("");
		int yPos = 0;
        if (UiSettings.textFieldIntro) {		
			// findSplitPoint returning -1 means a single label. Otherwise the character at
			// splitIndex is dropped, and the text before and after it becomes two labels, the
			// second placed under the first.
			if ((splitIndex = AppUtil.findSplitPoint(Labels.textfieldMessage)) == -1) {
				label1 = new WrappedText(Labels.textfieldMessage, UiSettings.smallFont);
				yPos = label1.getBottom() + UiSettings.verticalWidgetSpacing;
			} else {
				label1 = new WrappedText(Labels.textfieldMessage.substring(0, splitIndex), UiSettings.smallFont);
				label2 = new WrappedText(Labels.textfieldMessage.substring(splitIndex + 1), 0, label1.getBottom(), UiSettings.smallFont);
				yPos = label2.getBottom() + UiSettings.verticalWidgetSpacing;
			}
		}
		// yPos is 0 without the intro, or just below the last intro label.
		Widget label = new WrappedText(AppStrings.postalLabelText + ":", 0, yPos, UiSettings.smallFont);
		input = new TextInput(5, UiSettings.smallFont, 4, label.getRight() + UiSettings.horizontalWidgetSpacing, yPos);
        input.setListener(this);
        submitButton = new TextButton(0, input.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
        submitButton.setListener(this);
        layout = new WidgetContainer();
		layout.setBorders(UiSettings.horizontalWidgetSpacing,
				UiSettings.horizontalWidgetSpacing,
				UiSettings.verticalWidgetSpacing, 
				UiSettings.verticalWidgetSpacing);
		// Sizing happens before the intro labels are added, so they do not count toward the
		// computed size.
		layout.sizeToChildren(new Widget[] {label, input, submitButton});
        if (UiSettings.textFieldIntro) {
        	layout.addChild(label1);
        	layout.addChild(label2);
        }
        // Centres the button in the inner width.
        submitButton.setPosX((layout.getInnerWidth() - submitButton.getWidth2()) / 2);
        layout.setChildren(new Widget[] {input, submitButton});
        page = new CollapsibleItem(layout, AppStrings.postalPageTitle, 0);
        page.setCenterOnResize(true);
	}

	protected final void onStart() {
		if (layout.getFocused() == input) {
			AppUtil.updateSecondCommand(display, layout, input);
		} else {
			((GameScreen) display).addCommand(AppUtil.backCommand);
		}
	}
	
	protected final void onStop() {
		((GameScreen) display).removeCommand(AppUtil.backCommand);
	}
	
	protected final void attachView() {
		((GameScreen) display).pushScreen(page);
	}

	protected final void detachView() {
		((GameScreen) display).removeScreen(page);
	}
	
    public final void onResult(TextButton source) {
        if (source == submitButton) {
            submit();
        }
    }

    private void submit() {
        boolean cancel = false;
		// Fewer than 5 characters cancels; for example, "1234" brings up the error dialog. Valid
		// text with no listener does nothing.
		if (input.getText().length() < 5){
			cancel = true;
		}

        if (!cancel && listener != null) {
            listener.onResult(this, input.getText());
        } else if(cancel) {
        	layout.setFocus(input);
			display.pushState(new MessageDialog(this ,AppStrings.postalErrorTitle,AppStrings.postalErrorText));
        }
    }
    
	public final boolean handleCommand(Command command, Widget dispatcher) {
		// The widget that dispatched the command gets the first chance to handle it.
		if (dispatcher != null && dispatcher.handleCommand(command)) {
			return true;
		}
		if (AppUtil.isDismissCommand(command)) {
            display.replaceState(parent);
            // If the screen size changed while this page was open, the parent is given the new
            // width and usable height after it is restored.
            if (GalveMexMidlet.isScreenSizeChanged()) {
                parent.onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
            }
		}
		
		return false;
	}

    public final void onSizeChanged(int w, int h) {
        // The rebuilt screen is pushed on top rather than replacing this one.
        PostalCodeScreen screen = new PostalCodeScreen(parent, listener);
        screen.input.setText(input.getText());
        if (page.getFocused() == input) {
            screen.page.setFocus(screen.input);
        } else if (page.getFocused() == submitButton) {
            screen.page.setFocus(screen.submitButton);
        }
        display.pushState(screen);   
    }

    public final void onEnter() {
    	submit();
	}

	public final void onItemAdded(TextInput source) {
		// Adding a character opens a picker for this input.
		display.pushState(CharPickerScreen.create(this, source));
	}

	public final void onExit() {
		// The commands are swapped only on devices that have a clear command.
		if (UiSettings.hasClearCommand) {
			((GameScreen) display).removeCommand(AppUtil.toggleCommand);
        	((GameScreen) display).addCommand(AppUtil.backCommand);
		}
	}

	public final void onItemRemoved(TextInput source) {
		AppUtil.updateSecondCommand(display, layout, source);
	}

	public final void onItemChanged(TextInput source) {
		AppUtil.updateSecondCommand(display, layout, source);
	}
}
