package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;

/**
 * Share prompt shown by the endorse wheel.
 */
public class EndorseShareActivity extends Activity {
}
