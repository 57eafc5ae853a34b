package unnamed;

/**
 * Type of Animation's callback field; it declares no methods.
 */
public interface Callback {
}
