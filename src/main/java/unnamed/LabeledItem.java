package unnamed;

/**
 * Holds a public label field, and each subclass decides what getLabel returns.
 */
public abstract class LabeledItem {
    /**
     * The label of this labeled item.
     */
    public String label;
    
    /**
     * Returns the label of this labeled item.
     */
    abstract public String getLabel();

}
