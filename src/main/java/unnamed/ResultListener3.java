package unnamed;

/**
 * Receives the outcome of a screen's task.
 */
public interface ResultListener3 {
    
    /** Invoked when a screen completes a user task.
      * @param task the task that completed
      * @param result the result of the task, which may be null
      */
    public void onResult(BaseScreen task, Object result);
    
}
