/*
 * An exception that carries a message plus a separate detail string. The constructors that take a
 * Throwable build the detail with UiHelper.describeThrowable. The public reported flag starts out
 * false.
 */
package unnamed;

public final class AppException extends Exception {
    private String detail;
    
    public boolean reported = false;
    
    public AppException(String message, String detail) {
        this(message, detail, false);
    }
    
    private AppException(String message, String detail, boolean reported) {
        super(message);
        this.detail = detail;
        this.reported = reported;
    }
    
    /**
     * The message comes from the wrapped throwable and may therefore be null.
     */
    public AppException(Throwable t) {
        this(t.getMessage(), t);
    }
    
    public AppException(String message, Throwable t) {
        this(message, t, false);
    }
    
    private AppException(String message, Throwable t, boolean reported) {
        this(message, UiHelper.describeThrowable(t), false);
    }
    
    public final String getDetail() {
        return detail;
    }

}
