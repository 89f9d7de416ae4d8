package gd.shout.android.shoutapp.settings;

import gd.shout.android.shoutapp.signin.TwitterLoginActivity;

/**
 * Web sign-in to a social network: takes the network's sign-in page in the "URL" extra and
 * closes once the page reaches the Shout API host. The screen itself is TwitterLoginActivity.
 */
public class SocialNetworkAuthenticationActivity extends TwitterLoginActivity {
}
