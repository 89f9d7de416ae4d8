package gd.shout.android.shoutapp.api;

/** 
 *  General purpose callback for asynchronous API calls.
 *
 * @param <T> Return type of the async call you are notifying listeners about.
 */
public interface CompletionListener<T> {
	/**
	 * May be called on any thread, and some callers pass null as the result.
	 */
	public void complete(T object);
}
