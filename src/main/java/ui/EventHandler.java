/*
 * Callback interface that receives the Button that triggered it.
 */
package ui;

public interface EventHandler {

	
	public void handle(Button source);
	
}
