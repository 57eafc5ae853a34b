package ui;

/**
 * Listener for text field actions.
 */
public interface TextFieldListener {
	public void onTextFieldAction(TextField source);
}
