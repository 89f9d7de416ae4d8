/*
 * Holds app-wide static constants and shared mutable state, and offers helpers used across
 * screens. loadGlobalData starts a background thread that asks for a refill of the random-entity
 * queue. It then waits for two network callbacks, the trait list and the archetypes, before it
 * sets globalDataLoaded and reports true. Screen size and display density are read from the first
 * Activity or Context passed in and kept in static fields, where -1 means not yet read.
 * getTimeElapsedText turns a millisecond timestamp into a rough relative phrase using the ONE_*
 * durations.
 */
package gd.shout.android.shoutapp;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import gd.shout.android.shoutapp.api.Archetype;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.RandomEntityManager;
import gd.shout.android.shoutapp.api.SocialNetworkType;
import gd.shout.android.shoutapp.api.ShoutNetworking;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App global variables and methods.
 *
 */
public class ShoutGlobal {
	/**
	 * Durations in milliseconds; a month counts as 30 days and a year as 365, so the elapsed-time
	 * buckets are approximate.
	 */
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = ONE_MINUTE * 60L;
	private static final long ONE_DAY = ONE_HOUR * 24L;
	private static final long ONE_MONTH = ONE_DAY * 30L;
	private static final long ONE_YEAR = ONE_DAY * 365L;
    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String APP_LINK_URL = "https://fb.me/YOUR_APP_LINK_ID";

    public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";
    
    /**
     * Schema version handed to the entity disk cache's database; EntityStore builds its cache with
     * it.
     */
    public static final int ENTITY_CACHE_DATABASE_VERSION = 5;
    
    /**
     * Ten hours in milliseconds, that is 36,000,000.
     */
    public static final long MS_TO_KEEP_ENTITIES = 10 * ONE_HOUR;
    /**
     * Name of the shared preferences file; EntityStore keeps the signed-in user's entity ID in it.
     */
    public static final String SHOUT_PREFERENCES = "gd.shout.android.shoutapp.SHOUT_PREFERENCES";
    public static final int POST_CACHE_DATABASE_VERSION = 5;
    public static final String PREVIEW_IMAGE_URL = "https://media.example/share_image_1200_630_2.png";

    public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends", "user_status");

    private static List<String> traitList;
    public static List<Archetype> archetypes;
    
    /**
     * -1 means the value has not been read from the display yet; the getters fill it in on first
     * use.
     */
    private static int mScreenHeight = -1;
    private static int mScreenWidth = -1;
    private static float mDisplayDensity = -1f;
    
    /**
     * Filled by setSNAuthURLs and keyed by SocialNetworkType constants; getSNAuthURLS hands out
     * this same map.
     */
    private static Map<String, String> mSNAuthURLs = new HashMap<String, String>();
    
    
    /**
     * Set once both the trait list and the archetypes callbacks have arrived in loadGlobalData.
     */
    public static boolean globalDataLoaded = false;
    public static boolean hasBeenPromptedToSyncContacts = false;
    
    public static void loadGlobalData(final CompletionListener<Boolean> callback) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// The count of two matches the two network callbacks below; await returns only
				// after both have counted down.
				final CountDownLatch latch = new CountDownLatch(2);
				
				// Starts the queue refill without waiting for it; it does not count toward the
				// latch.
				RandomEntityManager.getInstance().loadQueue();
				ShoutNetworking.getInstance().getTraitList(
						new CompletionListener<List<String>>() {
							@Override
							public void complete(List<String> traitList) {
								ShoutGlobal.setTraitList(traitList);
								latch.countDown();
							}
						});
    			
				ShoutNetworking.getInstance().getArchetypes(new CompletionListener<List<Archetype>>() {
					
					@Override
					public void complete(List<Archetype> archetypes) {
						ShoutGlobal.archetypes = archetypes;
						latch.countDown();
					}
				});
				
				try {
					// Blocks this worker thread, not the thread that called loadGlobalData.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// If the wait is interrupted, the stack trace is printed and execution still
				// reaches this line.
				ShoutGlobal.globalDataLoaded = true;
				// Runs on the background thread created above, not on the caller's thread.
				callback.complete(true);

			}
		}).start();
    }
    
	public static Map<String, String> getSNAuthURLS(){
		return mSNAuthURLs;
	}
	
	/**
	 * Each network key is read in its own try block, so a missing key logs and skips only that
	 * entry while the others are still stored. A null object leaves the map unchanged, and entries
	 * from earlier calls stay unless they are overwritten.
	 */
	public static void setSNAuthURLs(JSONObject value){	
		if(value != null){
			try {
				mSNAuthURLs.put(SocialNetworkType.TWITTER, value.getString(SocialNetworkType.TWITTER));
			} catch (JSONException e) {
				Log.e("share", e.toString());
			}
			try {
				mSNAuthURLs.put(SocialNetworkType.FACEBOOK, value.getString(SocialNetworkType.FACEBOOK));
			} catch (JSONException e) {
				Log.e("share", e.toString());
			}
			try {
				mSNAuthURLs.put(SocialNetworkType.INSTAGRAM, value.getString(SocialNetworkType.INSTAGRAM));
			} catch (JSONException e) {
				Log.e("share", e.toString());
			}
			try {
				mSNAuthURLs.put(SocialNetworkType.GOOGLE, value.getString(SocialNetworkType.GOOGLE));
			} catch (JSONException e) {
				Log.e("share", e.toString());
			}			
		}
	}	
	
	/**
	 * @param timestamp
	 * @return Description of the amount of time which has elapsed since the
	 *         input milliseconds timestamp. (eg. "11 minutes ago")
	 */
	public static String getTimeElapsedText(long timestamp) {
		String descriptor = "";

		// A timestamp in the future gives a negative diff, which is reported as zero seconds.
		long diff = System.currentTimeMillis() - timestamp;

		if (diff < 0) {
			descriptor += "0 seconds ago";
		} else if (diff < ONE_MINUTE) {
			long unit = (diff / 1000);
			String units = unit == 1 ? "1 second"
					: unit + " seconds";
			descriptor += units + " ago";
		} else if (diff < ONE_HOUR) {
			// Integer division truncates; for example, a diff of 119,999 ms gives 1 and reads "1
			// minute ago".
			long unit = (diff / ONE_MINUTE);
			String units = unit == 1 ? "1 minute"
					: unit + " minutes";
			descriptor += units + " ago";
		} else if (diff < ONE_DAY) {
			long unit = (diff / ONE_HOUR);
			String units = unit == 1 ? "1 hour"
					: unit + " hours";
			descriptor += units + " ago";
		} else if (diff < ONE_MONTH) {
			long unit = (diff / ONE_DAY);
			// A whole day of one reads "Yesterday" with no "ago"; for example, 47 hours still
			// gives 1 day.
			String units = unit == 1 ? "Yesterday"
					: unit + " days";
			descriptor += (unit == 1) ? units : units + " ago";
		} else if (diff < ONE_YEAR) {
			// Months are 30-day blocks: 45 days gives 1 month, and 364 days gives 12 months
			// because the year bucket starts at 365.
			long unit = (diff / ONE_MONTH);
			String units = unit == 1 ? "1 month"
					: unit + " months";
			descriptor += units + " ago";
		} else {
			// For example, 800 days gives 2 years.
			long unit = (diff / ONE_YEAR);
			String units = unit == 1 ? "1 year" : unit
					+ " years";
			descriptor += units + " ago";
		}

		return descriptor;
	}
	
	public static List<String> getTraitList() {
		return traitList;
	}

	public static void setTraitList(List<String> traitList) {
		ShoutGlobal.traitList = traitList;
	}

	public static int getScreenWidth(Activity activity){
    	// Both cached dimensions are checked, and one display read fills both of them.
    	if(mScreenHeight == -1 || mScreenWidth == -1){
    		getScreenSize(activity);
    	}
    	return mScreenWidth;
    }
    
    /**
     * Reads the default display's metrics through the activity's window manager; later calls reuse
     * the first values read.
     */
    private static void getScreenSize(Activity activity){    	
    	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;
	}

	public static int dpToPx(int dp, Context context) {
		// Density is read once from the first context given and then reused by all three
		// conversions.
		if (mDisplayDensity == -1) {
			mDisplayDensity = context.getResources().getDisplayMetrics().density;
		}

		// For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
		return Math.round((float) dp * mDisplayDensity);
	}

	public static int dpToPx(float dp, Context context) {
		if (mDisplayDensity == -1) {
			mDisplayDensity = context.getResources().getDisplayMetrics().density;
		}

		return Math.round(dp * mDisplayDensity);
	}


	public static int pxToDp(int pixels, Context context) {
		if (mDisplayDensity == -1) {
			mDisplayDensity = context.getResources().getDisplayMetrics().density;
		}

		// For example, 28 px at density 2.75 gives about 10.18, which rounds to 10 dp.
		return Math.round((float) pixels / mDisplayDensity);
	}    
}
