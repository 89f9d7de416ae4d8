/*
 * Builds an AlertDialog titled "Invite via" whose items are invite channels for one ShoutEntity,
 * and starts the matching share intent when one is picked. The entity reaches the dialog through
 * setShoutProfile, which stores it in the fragment arguments, and onCreateDialog reads it back
 * from there. Two parallel lists hold each channel type and its label at the same index, and the
 * index from the click selects the type to act on. The list built here holds text message, then
 * email.
 */
package gd.shout.android.shoutapp.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.SocialNetworkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog offering invite channels for the profile set through setShoutProfile, which must be
 * called before the dialog is shown.
 */
public class InviteDialogFragment extends DialogFragment{
	
	/**
	 * Arguments key for the serialized profile; setShoutProfile writes it and onCreateDialog reads
	 * it.
	 */
	private static final String PROFILE = "profile";

	private ShoutEntity profile;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Overwrites the field from the arguments bundle, and the cast needs the stored object to
    	// be a ShoutEntity; getArguments() returns null if setShoutProfile was never called.
    	profile = (ShoutEntity) getArguments().getSerializable(PROFILE);
    	
    	// socialNetworkTypes and labels must stay in step, so a type added to one needs its label
    	// added to the other at the same position; for example, which = 1 maps to EMAIL and
    	// "Email".
    	final List<String> socialNetworkTypes = new ArrayList<String>();
    	final List<String> labels = new ArrayList<String>();
    	
    	// Text Message
		socialNetworkTypes.add(SocialNetworkType.SMS);
		labels.add("Text Message");
		
		// Email
		socialNetworkTypes.add(SocialNetworkType.EMAIL);
		labels.add("Email");
		
    	// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Invite via")
               .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // A switch on a String compares with equals, so the case labels must be
                       // compile-time constant strings; a type with no matching case does nothing.
                       switch(socialNetworkTypes.get(which)){
                   		case SocialNetworkType.FACEBOOK:
	                   		// The Facebook and Twitter branches open SocialNetworkShareActivity
	                   		// with the profile's id and the network type, sliding it in from the
	                   		// top.
	                   		Intent intent = new Intent(getActivity(), SocialNetworkShareActivity.class);
	            			intent.putExtra(SocialNetworkShareActivity.ENTITY_ID(), profile.entityID());
	            			intent.putExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE(), SocialNetworkType.FACEBOOK);
	            			startActivity(intent);
	            			getActivity().overridePendingTransition(R.anim.top_in, R.anim.hold);
                   			break;
                   			
                   		case SocialNetworkType.TWITTER:
                   			Intent networkIntent = new Intent(getActivity(), SocialNetworkShareActivity.class);
                   			networkIntent.putExtra(SocialNetworkShareActivity.ENTITY_ID(), profile.entityID());
                   			networkIntent.putExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE(), SocialNetworkType.TWITTER);
                   			startActivity(networkIntent);
                   			getActivity().overridePendingTransition(R.anim.top_in, R.anim.hold);
                   			break;
                   			
                   		case SocialNetworkType.GOOGLE:
                   			// Google sharing goes through SocialNetworkShare, with the share text
                   			// formatted with the profile's name.
                   			SocialNetworkShare.shareGoogle(getActivity(), String.format(SocialNetworkShare.SHARE_TEXT(), profile.name()));
                   			break;
                   			
                       	case SocialNetworkType.SMS:
                       		
                       		Intent smsIntent;
                       		// A defined SMS datum supplies the recipient after the sms: scheme;
                       		// otherwise a bare sms: URI opens messaging with no recipient.
                       		if (profile.getSocialNetworkDatum(SocialNetworkType.SMS).isDefined()) {
                       			smsIntent = new Intent(Intent.ACTION_VIEW, Uri
                       					.parse("sms:" + profile.getSocialNetworkDatum(SocialNetworkType.SMS).get().entityID()));
                       		} else {
                       			smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                       		}
                       		
                       		// sms_body pre-fills the message text in messaging apps that read this
                       		// extra.
                       		smsIntent.putExtra("sms_body", String.format(SocialNetworkShare.SHARE_TEXT(), profile.name()));
                       		startActivity(smsIntent);
                       		break;
                       	case SocialNetworkType.EMAIL:
                       		Intent emailIntent = new Intent(Intent.ACTION_SEND);
                       		// The message/rfc822 type narrows the handlers to email apps.
                       		emailIntent.setType("message/rfc822");
                       		
                       		// A recipient is added only when an email datum is defined, and
                       		// EXTRA_EMAIL takes an array of addresses.
                       		if (profile.getSocialNetworkDatum(SocialNetworkType.EMAIL).isDefined()) {
                       			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {profile.getSocialNetworkDatum(SocialNetworkType.EMAIL).get().entityID()});
                       		}
                       		
                       		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Join Shout");
                       		emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(SocialNetworkShare.SHARE_TEXT(), profile.name()));
    
                       		// The send intent is wrapped in a chooser with no title, so the user
                       		// picks the mail app.
                       		Intent emailChooserIntent = Intent.createChooser(emailIntent, null);
                       		startActivity(emailChooserIntent);
                       		break;
                       }
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   // Cancel needs no action, because the AlertDialog dismisses itself when a
                   // button is clicked.
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    /**
     * Sets the field for immediate use and also saves the profile in the arguments;
     * putSerializable accepts it because ShoutEntity is Serializable.
     */
    public void setShoutProfile(ShoutEntity profile) {
    	this.profile = profile;
    	// Kept in the arguments too, so a fragment re-created after rotation still has it.
    	Bundle arguments = new Bundle();
    	arguments.putSerializable(PROFILE, profile);
    	setArguments(arguments);
    }
    
}
