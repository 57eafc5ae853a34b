/*
 * Single-method callback handing a TextButton to its implementer.
 */
package unnamed;

public interface ResultListener4
{
	void onResult(TextButton widget);
}
