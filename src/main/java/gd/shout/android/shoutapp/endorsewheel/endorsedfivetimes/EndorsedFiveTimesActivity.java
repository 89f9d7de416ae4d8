package gd.shout.android.shoutapp.endorsewheel.endorsedfivetimes;

import android.app.Activity;

/**
 * Milestone screen after five positive endorsements of a non-member.
 */
public class EndorsedFiveTimesActivity extends Activity {
}
