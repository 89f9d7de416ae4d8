/*
 * Starts RegistrationIntentService whenever Google Play services reports that this app's instance
 * ID token has been refreshed.
 */
package gd.shout.android.shoutapp.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
