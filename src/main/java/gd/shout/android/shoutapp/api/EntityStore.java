/*
 * Serves user profiles from two cache levels, an in-memory LRU of 2000 entries over an SQL-backed
 * disk cache, and falls back to ShoutNetworking when both miss. A background refresh of an expired
 * entry goes through putEntity, which writes both levels. The signed-in user's profile is handled
 * apart from the others: it is kept in its own field and fetched as "me". Its ID is stored in
 * shared preferences, so the disk copy can still be found when the network returns nothing. The
 * store also holds the contact list, which each successful load replaces in full.
 */
package gd.shout.android.shoutapp.api;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.cache.SqlDiskCache;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>Overview:</strong> Keeps track of ShoutEntities in memory and disk
 * caches and loads additional information about other users through
 * {@link ShoutNetworking}.
 * 
 * Cached profiles are returned right away; expired ones are refreshed from
 * the network in the background.
 */
public class EntityStore {
	final static String tag = "shout.api.EntityStore";
	private static EntityStore instance;
	/**
	 * The bound of 2000 counts entries, because sizeOf is not overridden.
	 */
	private final LruCache<String, ShoutEntity> memCache = new LruCache<String, ShoutEntity>(2000);
	private final List<ShoutEntity> contacts = new ArrayList<ShoutEntity>();
	private boolean contactsLoaded = false;
	/**
	 * Keyed by entity ID; reads return their result through a callback.
	 */
	private final SqlDiskCache<ShoutEntity> diskCache = new SqlDiskCache<ShoutEntity>("EntityStoreCache.db", ShoutGlobal.ENTITY_CACHE_DATABASE_VERSION);
	
	private ShoutEntity myEntity;
	/**
	 * Read once, when the singleton is built, so the application context must already exist at
	 * that point.
	 */
	private String myEntityID = ShoutApplication.context().getSharedPreferences(ShoutGlobal.SHOUT_PREFERENCES, Context.MODE_PRIVATE).getString("MY_ENTITY_ID", null);
	
	/**
	 * Singleton constructor
	 */
	private EntityStore() {}
	
	/**
	 * @return Global singleton instance of this class
	 */
	public static synchronized EntityStore getInstance() {
		if (instance == null) {
			instance = new EntityStore();
		}
		
		return instance;
	}
	
	/**
	 * Loads the currently logged in users' entity.
	 * @param callback Callback to be invoked when the entity is loaded.
	 */
	public void getMyEntity(CompletionListener<ShoutEntity> callback) {
		// A fresh in-memory copy is returned without a network call; in every other case the
		// network is asked first.
		if (myEntity != null && !myEntity.isExpired()) {
			callback.complete(myEntity);
		} else {
			loadMyEntity(callback);
		}
	}

	public void loadMyEntity(CompletionListener<ShoutEntity> callback) {
		loadMyEntity(true, callback);
	}	
	
	/**
	 * The network is tried first. The disk copy is consulted only when the network returns null,
	 * tryCache is true and an ID from an earlier login is known. A FAILED_LOGIN_ENTITY_ID result
	 * yields null and does not fall back to the cache.
	 */
	public void loadMyEntity(boolean tryCache, final CompletionListener<ShoutEntity> callback) {
		ShoutNetworking.getInstance().getProfile("me", new CompletionListener<ShoutEntity> () {
			@Override
			public void complete(ShoutEntity result) {
				if (result != null) {
					if(result.entityID().equals(Constants.FAILED_LOGIN_ENTITY_ID)){
						callback.complete(null);
					} else {
						// The ID is saved to preferences and the profile to disk before the
						// callback runs, so a later call whose network result is null can recover
						// it.
						myEntityID = result.entityID();
						ShoutApplication.context().getSharedPreferences(ShoutGlobal.SHOUT_PREFERENCES, Context.MODE_PRIVATE)
								.edit().putString("MY_ENTITY_ID", myEntityID).apply();
						
						diskCache.put(myEntityID, result);
						EntityStore.this.myEntity = result;
						callback.complete(myEntity);
					}
				} else {
					if(myEntityID != null) {
						if(tryCache) {
							diskCache.get(myEntityID, new CompletionListener<ShoutEntity>() {
								@Override
								public void complete(ShoutEntity cachedEntity) {
									if(cachedEntity != null) {
										myEntity = cachedEntity;
										callback.complete(myEntity);
									} else { // not in disk cache
										callback.complete(null);
									}
								}
							});
						} else {
							callback.complete(null);
						}
					} else {
						callback.complete(null);
					}
				}
			}
		});
	}

	/**
	 * Loads an entity by its ID.
	 * @param entityID Unique ID of user
	 * @param callback Callback to be invoked
	 */
	public void getEntityById(final String entityID, final CompletionListener<ShoutEntity> callback) {
		// The user's own ID skips memCache and goes through getMyEntity.
		if (entityID.equals("me") || entityID.equals(myEntityID)) {
			getMyEntity(callback);
		} else {
			ShoutEntity memEntity = memCache.get(entityID);
			if (memEntity != null) { // in memory cache
				Log.v(tag, "memory cache hit for entity: " + memEntity);
				// The callback receives the cached copy even when it is expired; the refresh below
				// only updates the caches, so this caller does not see the new data.
				callback.complete(memEntity);
				
				if (memEntity.isExpired()) {
					ShoutNetworking.getInstance().getProfile(entityID, new CompletionListener<ShoutEntity>() {
						@Override
						public void complete(ShoutEntity object) {
							putEntity(entityID, object);
						}
					});
				}
				
			} else {
				Log.v(tag, "memory cache miss for entityID: " + entityID);
				
				// check disk cache
				diskCache.get(entityID, new CompletionListener<ShoutEntity>() {
					@Override
					public void complete(ShoutEntity diskEntity) {
						if (diskEntity != null) { // in disk cache
							Log.v(tag, "disk cache hit for entity: " + diskEntity);
							
							// Copies the disk hit into memory so the next lookup does not touch
							// the disk.
							memCache.put(entityID, diskEntity);
							callback.complete(diskEntity);
							
							if (diskEntity.isExpired()) {
								ShoutNetworking.getInstance().getProfile(entityID, new CompletionListener<ShoutEntity>() {
									@Override
									public void complete(ShoutEntity object) {
										putEntity(entityID, object);
									}
								});
							}
						} else  {
							Log.v(tag, "disk cache miss for entityID: " + entityID);
							
							// re-fetch from server
							ShoutNetworking.getInstance().getProfile(entityID, new CompletionListener<ShoutEntity>() {
								@Override
								public void complete(ShoutEntity entity) {
									// putEntity ignores a null result, but the callback still
									// receives that null.
									putEntity(entityID, entity);
									
									callback.complete(entity);
								}
							});
						}
					}
				});
			}
		}
	}
	
	public void loadContacts(final CompletionListener<List<ShoutEntity>> callback) {
		ShoutNetworking.getInstance().getContacts("me",
				new CompletionListener<List<ShoutEntity>>() {
					@Override
					public void complete(List<ShoutEntity> entities) {
						if (entities != null) {
							// Locking on the list keeps getContacts from reading it while it is
							// being rebuilt; null entries are dropped.
							synchronized (contacts) {
								contacts.clear();
								for (ShoutEntity e : entities) {
									if (e != null) {
										contacts.add(e);
									}
								}
								contactsLoaded = true;
								// Hands back the shared list itself, not a copy.
								callback.complete(contacts);	
							}
						} else {
							// A failed load leaves the previous contacts and contactsLoaded
							// unchanged.
							callback.complete(null);
						}
					}
				});
	}
	
	/**
	 * Returns the live shared list, which stays empty until a load succeeds; the lock covers only
	 * this call, not the caller's later reads.
	 */
	public List<ShoutEntity> getContacts() {
		synchronized (contacts) {
			if (!contactsLoaded) {
				Log.v(tag, "getContacts() -> contacts not yet loaded");
			} else {
				Log.v(tag, "getContacts() -> available contacts: " + contacts.size());
			}
			
			return contacts;
		}
	}
	
	public void putEntity(ShoutEntity entity) {
		putEntity(entity.entityID(), entity);
	}
	
	public void putEntity(String entityID, ShoutEntity entity) {
		// A null ID or a null entity is skipped, so neither cache stores a null.
		if (entity != null && entityID != null) {
			memCache.put(entityID, entity);
			diskCache.put(entityID, entity);
		}
	}
	
	public void clearCache() {
		// Only the memory level is cleared; disk entries remain and are read back on the next
		// lookup.
		memCache.evictAll();
	}
	
	/**
	 * Removes the saved ID and the in-memory own profile; the caches and the contacts are kept.
	 */
	public void onLogout() {
		ShoutApplication.context().getSharedPreferences(ShoutGlobal.SHOUT_PREFERENCES, Context.MODE_PRIVATE)
				.edit().remove("MY_ENTITY_ID").apply();
		myEntityID = null;
		myEntity = null;
	}
}
