package unnamed;

/**
 * Common base of the plain records that reply data is kept in.
 */
public abstract class CellBase {
}
