package unnamed;

/**
 * One day of the outlook forecast: its label, icon code, high, low and precipitation percentage.
 */
public final class ConnectionInfo {
    public String label;
    /** icon code */
    public int count;
    /** high temperature */
    public int rank;
    /** low temperature */
    public int start;
    /** precipitation percentage */
    public int end;
}
