/*
 * Keeps a queue of up to ten profiles built from random contact IDs. Each get or remove starts a
 * refill that asks only for the number of free slots and resolves each ID through EntityStore. It
 * adds the results under the queue's lock, skipping duplicates and any that would overflow.
 */
package gd.shout.android.shoutapp.api;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class RandomEntityManager {
    private static RandomEntityManager instance;
    private static final int SIZE = 10;
    
    public final ArrayBlockingQueue<ShoutEntity> queue = new ArrayBlockingQueue<ShoutEntity>(SIZE);
    
    private RandomEntityManager() {
    	
    }
    
    public static synchronized RandomEntityManager getInstance() {
        if (instance == null) {
            instance = new RandomEntityManager();
        }
        return instance;
    }
    
    public ShoutEntity get() {
    	Log.d("shout", "ShoutEntity.get()");
    	ShoutEntity entity = null;
    	synchronized(queue) {
    		// poll returns null when the queue is empty, and the caller then gets null while the
    		// refill runs.
    		entity = queue.poll();
    	}
    	loadQueue();
    	return entity;
    }
    
    public void remove(ShoutEntity entity) {
    	synchronized(queue) {
    		queue.remove(entity);
    	}
    	loadQueue();
    }
    
    public void loadQueue() {
    	// load from backend
        ShoutNetworking.getInstance().getRandomContacts(SIZE - queue.size(), new CompletionListener<List<String>>() {
            	@Override
            	public void complete(List<String> ids) {
            		if(ids != null) {
	            		for(String id : ids) {
	            			EntityStore.getInstance().getEntityById(id, new CompletionListener<ShoutEntity>() {
			            		@Override
								public void complete(ShoutEntity entity) {
									if(entity != null) {
										synchronized(queue) {
											// A person already waiting is not queued twice
											if(queue.size() < SIZE && !queue.contains(entity)) {
												try {
													queue.add(entity);
												} catch(IllegalStateException e) {
													// queue full
													Log.d("RandomEntityManager","queue full");
												}
											}
										}
									}
								}
	            			});
	            		}
            		}
            	}
            }
        );
    }
}
