package gd.shout.android.shoutapp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base class for all Fragments, enforcing certain interactions between the Fragments and their parent Activity.
 */
public class AbstractFragment extends Fragment {

    public interface OnInteractionCallbackListener {
        /**
         * Hides the soft keyboard.
         */
        public void hideKeyboard();
    }

    public OnInteractionCallbackListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any Activity hosting these fragments must implement OnInteractionCallbackListener;
            // otherwise the cast fails, only a log line is written and callback stays null.
            callback = (OnInteractionCallbackListener) activity;
        } catch (ClassCastException e) {
            // Swallowing the exception keeps attach from crashing, so any later use of callback
            // must expect null.
            Log.e("Cast Exception", e.getMessage());
        }
    }
}
