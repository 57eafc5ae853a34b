/*
 * Prompts for a code whose length and character rules come from AppConfig, then reports it to a
 * ResultListener3. The constructor stacks an optional intro message, a label, the input and a done
 * button, and sizes the form from them. Because this layout is fixed at construction, a size
 * change is handled by building and pushing a new screen that copies the text and focus. Pressing
 * the button or enter calls submit, which either shows an alert or passes the text to the
 * listener. Dismissing returns to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class TextInputScreen extends BaseScreen implements SelectionListener2, ResultListener4 {
   private ResultListener3 listener;
   private CollapsibleItem form;
   private TextInput input;
   private TextButton okButton;
   private WidgetContainer layout;

   /**
    * top holds the y of the next widget as the widgets are stacked downward.
    */
   protected TextInputScreen(BaseScreen parent, ResultListener3 listener) {
      super(parent);
      this.listener = listener;
      int top = 0;
      WrappedText introFirst = new WrappedText("");
      WrappedText introSecond = new WrappedText("");
      if(UiSettings.textFieldIntro) {
         int split;
         // When a split point is found, the text before it goes on the first line and the text
         // after it on the second, and the character at the split is dropped. With split 5, the
         // first line gets characters 0 to 4 and the second starts at 6.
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

      WrappedText label;
      int labelHeight = (label = new WrappedText(AppStrings.inputLabel + ":", 0, top, UiSettings.smallFont)).getHeight2();
      int inputY = top + (labelHeight + UiSettings.verticalWidgetSpacing);
      // An empty special-character string leaves the input's allowed set unchanged.
      this.input = new TextInput(AppConfig.postalLength, UiSettings.smallFont, AppConfig.postalConstraints, 0, inputY);
      this.input.allowSpaces = AppConfig.postalAllowSpaces;
      if(AppConfig.postalSpecialChars.length() > 0) {
         this.input.setAllowedChars(AppConfig.postalSpecialChars);
      }

      this.input.setListener(this);
      this.okButton = new TextButton(0, this.input.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
      this.okButton.setListener(this);
      this.layout = new WidgetContainer();
      this.layout.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing, UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
      if(UiSettings.textFieldIntro) {
         this.layout.sizeToChildren(new Widget[]{introFirst, introSecond, label, this.input, this.okButton});
      } else {
         this.layout.sizeToChildren(new Widget[]{label, this.input, this.okButton});
      }

      this.okButton.setPosX((this.layout.getInnerWidth() - this.okButton.getWidth2()) / 2);
      this.layout.setChildren(new Widget[]{this.input, this.okButton});
      this.form = new CollapsibleItem(this.layout, AppStrings.screenTitle, 0);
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
      // the code must have at least five characters
      if(this.input.getText().length() < 5) {
         this.layout.setFocus(this.input);
         this.display.pushState(new MessageDialog(this, AppStrings.alertTitle, AppStrings.shortCodeMessage));
         valid = false;
      }

      // For a short code the alert is pushed and the listener is not called; what happens after a
      // valid result is up to the listener.
      if(valid && this.listener != null) {
         this.listener.onResult(this, this.input.getText());
      }

   }

   public final boolean handleCommand(Command command, Widget focused) {
      if(focused != null && focused.handleCommand(command)) {
         return true;
      } else {
         if(AppUtil.isDismissCommand(command)) {
            this.display.replaceState(this.parent);
            // After returning to the parent, this passes it the current width and usable height
            // when GalveMexMidlet reports a size change.
            if(GalveMexMidlet.isScreenSizeChanged()) {
               this.parent.onSizeChanged(((GameScreen) this.display).getWidth(), ((GameScreen) this.display).getUsableHeight());
            }
         }

         return false;
      }
   }

   public final void onSizeChanged(int width, int height) {
      TextInputScreen resized;
      (resized = new TextInputScreen(this.parent, this.listener)).input.setText(this.input.getText());
      // Focus is copied by matching the old focused widget to its counterpart on the new screen;
      // any other focus leaves the new screen's default.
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
      // The picker inserts into the given input, then pops itself.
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
}
