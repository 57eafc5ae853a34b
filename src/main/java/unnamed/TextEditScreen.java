package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

/**
 * Free-text editor of up to 25 characters with spaces allowed. The listener is the parent when the
 * parent implements ResultListener3; setListener replaces it.
 */
public final class TextEditScreen extends BaseScreen implements SelectionListener2, ResultListener4 {
   private String title;
   private ResultListener3 listener;
   private CollapsibleItem form;
   private TextInput input;
   private TextButton okButton;
   private WidgetContainer layout = null;
   private String initialText;

   protected TextEditScreen(BaseScreen parent, String title, String initialText) {
      super(parent);
      this.title = title;
      this.initialText = initialText;
      if(parent instanceof ResultListener3) {
         this.listener = (ResultListener3)parent;
      }

      int top = 0;
      WrappedText introFirst = new WrappedText("");
      WrappedText introSecond = new WrappedText("");
      if(UiSettings.textFieldIntro) {
         int split;
         if((split = AppUtil.findSplitPoint(Labels.textfieldMessage)) == -1) {
            introFirst = new WrappedText(Labels.textfieldMessage, UiSettings.smallFont);
            top = introFirst.getBottom();
         } else {
            introFirst = new WrappedText(Labels.textfieldMessage.substring(0, split), UiSettings.smallFont);
            introSecond = new WrappedText(Labels.textfieldMessage.substring(split + 1), 0, introFirst.getBottom(), UiSettings.smallFont);
            top = introSecond.getBottom();
         }

         top += UiSettings.verticalWidgetSpacing;
      }

      Widget label;
      // The input is placed one spacing below the title label's bottom.
      this.input = new TextInput(25, UiSettings.smallFont, 7, 0, (label = new WrappedText(title, 0, top, UiSettings.smallFont)).getBottom() + UiSettings.verticalWidgetSpacing);
      // The input spans the form's full width minus the left and right borders.
      this.input.setWidth(CollapsibleItem.maxWidth() - 2 * UiSettings.horizontalWidgetSpacing);
      this.input.allowSpaces = true;
      this.input.setListener(this);
      if(initialText != null) {
         this.input.setText(initialText);
      }

      this.okButton = new TextButton(0, this.input.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
      this.okButton.setListener(this);
      this.layout = new WidgetContainer();
      this.layout.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing, UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
      this.layout.sizeToChildren(new Widget[]{label, this.input, this.okButton});
      if(UiSettings.textFieldIntro) {
         this.layout.addChild(introFirst);
         this.layout.addChild(introSecond);
      }

      // The measured size is capped at the form's maximum. For example, a measured width of 260
      // with a maximum of 220 becomes 220.
      this.layout.setWidth(Math.min(this.layout.getWidth2(), CollapsibleItem.maxWidth()));
      this.layout.setHeight(Math.min(this.layout.getHeight2(), CollapsibleItem.maxHeight()));
      // The button is centred only after the cap, because the inner width depends on the final
      // width.
      this.okButton.setPosX((this.layout.getInnerWidth() - this.okButton.getWidth2()) / 2);
      this.layout.setChildren(new Widget[]{this.input, this.okButton});
      this.form = new CollapsibleItem(this.layout, AppStrings.editTitle, 0);
      this.form.setCenterOnResize(true);
   }

   protected final void onStart() {
      if(this.layout.getFocused() == this.input) {
         AppUtil.updateSecondCommand(this.display, this.layout, this.input);
      } else {
         ((GameScreen) this.display).addCommand(AppUtil.backCommand);
      }

   }

   protected final void onStop() {
      ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
   }

   protected final void attachView() {
      ((GameScreen) this.display).pushScreen(this.form);
   }

   protected final void detachView() {
      ((GameScreen) this.display).removeScreen(this.form);
   }

   public final void onResult(TextButton button) {
      if(button == this.okButton) {
         this.submit();
      }

   }

   private void submit() {
      boolean valid = true;
      // Empty or whitespace-only text is rejected. Whitespace is cleared first, so the field shows
      // as empty behind the alert.
      if(this.input.getLength() <= 0 || AppUtil.isBlank(this.input.getText())) {
         if(AppUtil.isBlank(this.input.getText())) {
            this.input.setText("");
         }

         this.display.pushState(new MessageDialog(this, AppStrings.alertTitle, AppStrings.emptyFieldMessage));
         valid = false;
      }

      if(valid && this.listener != null) {
         this.listener.onResult(this, this.input.getText());
      }

   }

   public final boolean handleCommand(Command command, Widget focused) {
      if(focused != null && focused.handleCommand(command)) {
         return true;
      } else {
         if(AppUtil.isDismissCommand(command)) {
            // Dismiss returns to the parent, which relayouts if the screen size changed meanwhile.
            this.display.replaceState(this.parent);
            if(GalveMexMidlet.isScreenSizeChanged()) {
               this.parent.onSizeChanged(((GameScreen) this.display).getWidth(), ((GameScreen) this.display).getUsableHeight());
            }
         }

         return false;
      }
   }

   public final void onSizeChanged(int width, int height) {
      TextEditScreen resized;
      (resized = new TextEditScreen(this.parent, this.title, this.initialText)).input.setText(this.input.getText());
      if(this.form.getFocused() == this.input) {
         resized.form.setFocus(resized.input);
      } else if(this.form.getFocused() == this.okButton) {
         resized.form.setFocus(resized.okButton);
      }

      this.display.pushState(resized);
   }

   public final void onEnter() {
      this.submit();
   }

   public final void onItemAdded(TextInput textInput) {
      // Asking to add an item opens the character picker for this input.
      this.display.pushState(CharPickerScreen.create(this, textInput));
   }

   public final void onExit() {
      if(UiSettings.hasClearCommand) {
         ((GameScreen) this.display).removeCommand(AppUtil.toggleCommand);
         ((GameScreen) this.display).addCommand(AppUtil.backCommand);
      }

   }

   public final void onItemRemoved(TextInput textInput) {
      AppUtil.updateSecondCommand(this.display, this.layout, textInput);
   }

   public final void onItemChanged(TextInput textInput) {
      AppUtil.updateSecondCommand(this.display, this.layout, textInput);
   }

   public final void setListener(ResultListener3 listener) {
      this.listener = listener;
   }
}
