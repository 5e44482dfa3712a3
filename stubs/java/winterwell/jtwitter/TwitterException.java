/*
 * Stand-in for jtwitter's TwitterException (outside code that no registry serves): a failed call to the
 * Twitter service (here the stand-in server). Only the members the app calls.
 */
package winterwell.jtwitter;

public class TwitterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TwitterException(String message) {
		super(message);
	}
}
