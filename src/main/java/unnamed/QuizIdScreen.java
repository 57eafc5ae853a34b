/*
 * Shows a small form with an ID field and a done button; the form is re-centered on resize.
 * Pressing the button or enter in the field goes through submit. A dismiss command that the
 * focused widget does not consume returns to the parent without storing anything. Adding to the
 * field opens a CharPickerScreen on top, and changes to the field refresh the second soft command
 * through AppUtil.updateSecondCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

/**
 * Reads a quiz ID of up to 5 characters. It stores the ID through GalveMexMidlet.setCurrentState,
 * then returns to the parent.
 */
public final class QuizIdScreen extends BaseScreen implements SelectionListener2, ResultListener4 {
   private CollapsibleItem form;
   private TextInput idInput;
   private TextButton okButton;
   private WidgetContainer layout;

   public QuizIdScreen(BaseScreen parent) {
      super(parent);
      WrappedText label = new WrappedText("Quiz ID:", 0, 0, UiSettings.smallFont);
      // The field sits to the right of the label on the same row, and the button goes below the
      // field.
      this.idInput = new TextInput(5, UiSettings.smallFont, 4, label.getRight() + UiSettings.horizontalWidgetSpacing, 0);
      this.idInput.setListener(this);
      this.okButton = new TextButton(0, this.idInput.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
      this.okButton.setListener(this);
      this.layout = new WidgetContainer();
      this.layout.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing, UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
      this.layout.sizeToChildren(new Widget[]{label, this.idInput, this.okButton});
      // Centers the button in the container's inner width, which sizeToChildren computed from the
      // label, the field and the button.
      this.okButton.setPosX((this.layout.getInnerWidth() - this.okButton.getWidth2()) / 2);
      this.layout.setChildren(new Widget[]{this.idInput, this.okButton});
      this.form = new CollapsibleItem(this.layout, "Test Quiz", 0);
      this.form.setCenterOnResize(true);
   }

   protected final void onStart() {
      // When the field has focus, updateSecondCommand decides the commands; otherwise only the
      // back command is added.
      if(this.layout.getFocused() == this.idInput) {
         AppUtil.updateSecondCommand(this.display, this.layout, this.idInput);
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
      // An empty field yields -1; any other text is parsed as a decimal int.
      int quizId = -1;
      if(!this.idInput.getText().equals("")) {
         quizId = Integer.parseInt(this.idInput.getText());
      }

      GalveMexMidlet.setCurrentState(quizId);
      this.display.replaceState(this.parent);
   }

   public final boolean handleCommand(Command command, Widget focused) {
      // The focused widget gets the command first. This method returns false even after it handles
      // a dismiss.
      if(focused != null && focused.handleCommand(command)) {
         return true;
      } else {
         if(AppUtil.isDismissCommand(command)) {
            this.display.replaceState(this.parent);
         }

         return false;
      }
   }

   public final void onEnter() {
      this.submit();
   }

   public final void onItemAdded(TextInput textInput) {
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
