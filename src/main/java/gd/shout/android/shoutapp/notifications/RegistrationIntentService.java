/*
 * Fetches a GCM registration token for this app's instance ID on the IntentService worker thread
 * and passes it to ShoutNetworking.registerForGCM.
 */
package gd.shout.android.shoutapp.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import gd.shout.android.shoutapp.api.ShoutNetworking;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "Registration";

	public RegistrationIntentService() {
		// The name given to IntentService labels its worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		InstanceID instanceID = InstanceID.getInstance(this);
		String token;
		try { 
			//This string value has to be that sender id we get from GCM
			token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token received");
			ShoutNetworking.getInstance().registerForGCM(token);
		} catch (IOException e) {
			// If getting the token fails with an IOException, the failure is only logged and
			// nothing is registered.
			Log.w("shout", "unable to register GCM token");
		}
	}
}
