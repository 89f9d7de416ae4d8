package gd.shout.android.shoutapp.api;

import java.io.Serializable;

/**
 * A feed item might be a {@link ShoutMessage} or some other object which has a
 * timestamp and might appear in a similarly sorted Feed to one that would
 * contain a ShoutMessage.
 */
public abstract class FeedItem implements Serializable, Comparable<FeedItem>{
	/** The service id of this item */
	public String id;
	/** Milliseconds from epoch that this message was created and posted. */
	public abstract long getTimestamp();

	/**
	 * Populates data about the entities this item references.
	 * 
	 * @param callback
	 *            Invoked once the data is loaded
	 */
	public abstract void loadEntityData(CompletionListener<Boolean> callback);
	
    /**
	 * Compare two feed items, newest first
	 */
	@Override
	public int compareTo(FeedItem f) {
		// Equal timestamps compare as 0, so the sort keeps such items in their given order.
		if(this.getTimestamp() > f.getTimestamp()){
			return -1;
		} else if(this.getTimestamp() < f.getTimestamp()){
			return 1;
		} else {
			return 0;
		}
	}
}
