/*
 * Abstract subtype of NetRequest that declares no members of its own.
 */
package unnamed;

public abstract class BaseResponse extends NetRequest {
}
