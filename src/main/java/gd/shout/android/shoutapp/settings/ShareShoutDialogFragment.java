/*
 * Builds a list dialog from CHANNELS, where the tapped index picks the type at the same index in
 * SOCIAL_NETWORK_TYPES. Google+ goes straight to SocialNetworkShare.shareGoogle with the formatted
 * share text. Any other type opens SocialNetworkShareActivity with the type as an extra.
 */
package gd.shout.android.shoutapp.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.SocialNetworkType;
import gd.shout.android.shoutapp.invite.SocialNetworkShare;
import gd.shout.android.shoutapp.invite.SocialNetworkShareActivity;

/**
 * Offers the channels to share the app through: Twitter and Facebook post the text through the
 * server, Google+ through its share intent.
 */
public class ShareShoutDialogFragment extends DialogFragment {

    /**
     * Must line up index by index with SOCIAL_NETWORK_TYPES; tapping the third item gives index 2.
     */
    private static final String[] CHANNELS = { "Twitter", "Facebook", "Google+" };

    /**
     * Social network type codes, in the order of CHANNELS: "1" Twitter, "2" Facebook, "4" Google+.
     */
    private static final String[] SOCIAL_NETWORK_TYPES = { SocialNetworkType.TWITTER, SocialNetworkType.FACEBOOK, SocialNetworkType.GOOGLE };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Share via")
                .setItems(CHANNELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, 0 to 2.
                        String type = SOCIAL_NETWORK_TYPES[which];
                        if (type.equals(SocialNetworkType.GOOGLE)) {
                            // The SHARE_TEXT template is filled with the share_everyone string
                            // through String.format.
                            SocialNetworkShare.shareGoogle(getActivity(), String.format(
                                    SocialNetworkShare.SHARE_TEXT(), getString(R.string.share_everyone)));
                        } else {
                            Intent intent = new Intent(getActivity(), SocialNetworkShareActivity.class);
                            intent.putExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE(), type);
                            startActivity(intent);
                            // Applied right after startActivity, so the share screen slides in
                            // from the top.
                            getActivity().overridePendingTransition(R.anim.top_in, R.anim.hold);
                        }
                    }
                });
        return builder.create();
    }
}
