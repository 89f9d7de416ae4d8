package gd.shout.android.shoutapp.util;

/**
 * Callback for a lookup that finds one entity. Only named by InviteSearchResultsAdapter.updateScore,
 * which is empty, so no member is called on it.
 */
public interface OnFindEntityListener {
}
