/*
 * A feed item built from JSON for an event between a source user and a target user, with its text
 * and shout ID read from the data map. loadEntityData turns both user IDs into profiles on a pool
 * thread, blocking until both lookups answer. It keeps them in a two-slot array that sourceEntity
 * and targetEntity read, so those getters need loadEntityData to have completed first. Timestamp
 * ordering comes from FeedItem.
 */
package gd.shout.android.shoutapp.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import gd.shout.android.shoutapp.GlobalThreadPool;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ShoutNotification extends FeedItem implements Serializable {
	public Map<String,String> data;
    // 0: source, 1: target
    @JsonIgnore ShoutEntity[] entities;
    public int state;
    String source_id;
    String target_id;
    long timestamp;
    public int type;
    
    @Override
    public long getTimestamp() {
    	return timestamp;
    }
    
    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getMessage(){
    	// data must already be set; the result is null when the key is absent.
    	return data.get("message");
    }
    
    public String getShoutID(){
    	return data.get("shout_id");
    }
    
    public String getSourceID(){
    	return source_id;
    }
    
    public String getTargetID(){
    	return target_id;
    }
    
    @JsonProperty("state")
    public void setState(int state) {
        this.state = state;
    }
    
    @JsonProperty("type")
    public void setType(int type) {
        this.type = type;
    }
    
    @JsonProperty("data")
    public void setData(Map<String,String> data) {
        this.data = data;
    }
    
    @JsonProperty("timestamp")
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    @JsonProperty("source_id")
    public void setSourceID(String source) {
        this.source_id = source;
    }
    
    @JsonProperty("target_id")
    public void setTargetID(String target) {
        this.target_id = target;
    }
    
    @JsonProperty("id")
    public void setID(String id) {
        this.id = id;
    }
    
	@Override
	public void loadEntityData(final CompletionListener<Boolean> callback) {
		
		GlobalThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Once the array is filled it is reused, and no lookup is repeated.
				if (entities != null) {
					callback.complete(true);
				} else {
					entities = new ShoutEntity[2];
					final Semaphore notificationSemaphore = new Semaphore(2);
					// Both permits are taken up front, so the second acquire below blocks until
					// each of the two callbacks has released one.
					notificationSemaphore.acquireUninterruptibly(2);

					// The lookup may answer at once from memory or later on another thread; either
					// way its callback releases one permit.
					EntityStore.getInstance().getEntityById(source_id,
							new CompletionListener<ShoutEntity>() {
								@Override
								public void complete(ShoutEntity entity) {
									entities[0] = entity;
									notificationSemaphore.release();
								}
							});

					EntityStore.getInstance().getEntityById(target_id,
							new CompletionListener<ShoutEntity>() {
								@Override
								public void complete(ShoutEntity entity) {
									entities[1] = entity;
									notificationSemaphore.release();
								}
							});

					// wait until both lookups have released their permit
					notificationSemaphore.acquireUninterruptibly(2);

					// Either slot may still be null if a lookup answered with null; the result is
					// true regardless.
					callback.complete(true);
				}
			}
		});
	}

	public ShoutEntity sourceEntity() {
		return entities[0];
	}
	
	public ShoutEntity targetEntity() {
		return entities[1];
	}
    
    @Override
    public String toString() {
    	// The timestamp is shown in whole seconds; for example, 1500 ms prints as 1.
    	return String.valueOf((timestamp/1000)) + " " + this.getMessage();
    }
}
