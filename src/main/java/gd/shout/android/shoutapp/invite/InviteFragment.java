/*
 * Builds the invite screen: a tab bar that switches between a Facebook invite panel and a
 * searchable, sectioned contact list, plus a share button that opens a dialog. The list draws on
 * two sources, the phone's contacts (arriving through onGetPhoneContacts) and EntityStore's server
 * contacts. setPhonebookResults merges and sorts them on the UI thread, hands the full set to the
 * adapter and re-applies the current search text, while typing re-filters through
 * afterTextChanged. FollowEvents from EventBus update matching rows from onCreateView until
 * onDestroyView or a LogoutEvent. Callers start two prompts, a connection prompt throttled to once
 * a day and a contact-sync prompt, and must pass an Activity context.
 */
package gd.shout.android.shoutapp.invite;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import de.halfbit.pinnedsection.PinnedSectionListView;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.AbstractFragment;
import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPhoneContact;
import gd.shout.android.shoutapp.event.FollowEvent;
import gd.shout.android.shoutapp.event.LogoutEvent;
import gd.shout.android.shoutapp.settings.ShareShoutDialogFragment;
import gd.shout.android.shoutapp.settings.SocialNetworkConnectionsActivity;
import gd.shout.android.shoutapp.util.FacebookInviteUtil;
import gd.shout.android.shoutapp.util.PhoneContactsUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class InviteFragment extends AbstractFragment implements TextWatcher, PhoneContactsUtil.OnGetPhoneContactsListener {

    public static final String TAG = "InviteFragment";

    /**
     * Passed to the adapter's constructor, and ArrayAdapter keeps that list as the rows it shows,
     * so this field and the displayed list are one object. The adapter's filter later clears it
     * and refills it with the filtered rows and their section headers.
     */
    private List<SearchResultItem> phonebookResults;

    private InviteSearchResultsAdapter phonebookAdapter;

    private Button inviteButtonFacebook;
    private Button inviteButtonPhonebook;
    private Button inviteButtonShare;

    private EditText editTextSearchField;
    private PinnedSectionListView listView;

    private View facebookShareScreen;

    private ImageButton buttonShowInvite;
    private Button buttonSkip;

    private static final int TAB_FACEBOOK = 0;
    private static final int TAB_PHONEBOOK = 1;
    private static final int TAB_SHARE = 2;
    /**
     * Tab under which the underline currently sits; animateTab starts its slide from this tab's
     * offset, so it has to match the bar's real position.
     */
    private int currentTab = TAB_FACEBOOK;

    private View tabUnderlineBar;
    /**
     * One third of the display width in pixels, the width of one tab; the integer division drops
     * any remainder, so 1080 gives 360 and 1081 also gives 360.
     */
    private float thirdScreenWidth;

    /**
     * Preference key holding the time the connection prompt was last shown, stored in the
     * activity's private preferences.
     */
    private static final String TIMESTAMP_LAST_SHOWN =
            "gd.shout.android.shoutapp.invite.InviteFragment.TIMESTAMP_LAST_SHOWN";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
     */
    private static final int DAY_IN_MS = 1000 * 60 * 60 * 24;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(2130903107, container, false);

        // Any touch that reaches the root view hides the keyboard; returning false leaves the
        // event unconsumed, so the view's normal touch handling still runs.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                callback.hideKeyboard();
                return false;
            }

        });

        // Starts empty; rows appear only once setPhonebookResults runs after contacts have been
        // read.
        phonebookResults = new LinkedList<SearchResultItem>();
        phonebookAdapter = new InviteSearchResultsAdapter(getActivity(), 2130903170,
                phonebookResults);
        listView = (PinnedSectionListView) itemView.findViewById(R.id.listViewResults);

        // The header adds one row to the ListView, so list positions are one more than adapter
        // positions. Before Android 4.4 a header can only be added before setAdapter.
        listView.addHeaderView(inflater.inflate(2130903115, listView, false));
        listView.setAdapter(phonebookAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hide keyboard on scroll away
                View v = getActivity().getCurrentFocus();
                // Called on every scroll state change, including the return to idle; once focus
                // has been cleared, later calls do nothing.
                if (v != null) {
                    v.clearFocus();
                    callback.hideKeyboard();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) { }
        });

        editTextSearchField = (EditText) itemView.findViewById(R.id.searchEditText);
        // The fragment itself is the watcher, and only afterTextChanged does any work, re-running
        // the adapter filter on each edit.
        editTextSearchField.addTextChangedListener(this);

        facebookShareScreen = itemView.findViewById(R.id.facebookShareScreen);

        buttonShowInvite = (ImageButton) itemView.findViewById(R.id.buttonShowInvite);
        buttonShowInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookInviteUtil.show(InviteFragment.this);
            }
        });

        buttonSkip = (Button) itemView.findViewById(R.id.buttonSkip);
        buttonSkip.setVisibility(View.INVISIBLE);

        // setupTabs must run before setFacebookChecked, because animateTab reads the three
        // buttons, the underline bar and thirdScreenWidth that setupTabs assigns. On a new
        // fragment currentTab is TAB_FACEBOOK, so this first slide goes from 0 to 0 and simply
        // places the bar under the first tab.
        setupTabs(itemView);
        setFacebookChecked();

        // Registered once per view creation and unregistered when the view is destroyed (or on
        // LogoutEvent).
        EventBus.getDefault().register(this);
        return itemView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Unregisters on logout, so FollowEvents stop arriving even while the view still exists.
     */
    public void onEventMainThread(LogoutEvent e) {
        EventBus.getDefault().unregister(this);
    }

    private void setPhonebookResults(final List<ShoutPhoneContact> phoneContacts) {
        // Contacts can arrive from a background thread; the list and adapter must only be changed
        // on the UI thread. Once the fragment is detached there is no list to fill.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds from scratch: reloadInviteContacts asks for phone contacts twice, and
                // clearing first makes the second delivery replace the rows instead of duplicating
                // them.
                phonebookResults.clear();
                for (ShoutPhoneContact c : phoneContacts) {
                    phonebookResults.add(new SearchResultItem(c));
                }
                // My contacts as the server knows them join the phone's own.
                List<ShoutEntity> contacts = EntityStore.getInstance().getContacts();
                // Holds the store's list lock while copying, so code that synchronizes on the same
                // list cannot change it mid-iteration.
                synchronized (contacts) {
                    for (ShoutEntity e : contacts) {
                        phonebookResults.add(new SearchResultItem(e));
                    }
                }
                // The adapter's header pass emits one header per run of names with the same first
                // letter, so this ordering needs to keep those names adjacent.
                Collections.sort(phonebookResults);
                // The adapter copies this merged list as its unfiltered source. The filter call
                // then rebuilds the shown rows and headers from that copy, keeping whatever the
                // user has already typed applied.
                phonebookAdapter.setAllContacts(phonebookResults);
                phonebookAdapter.getFilter().filter(editTextSearchField.getText());
            }
        });
    }

    /**
     * The first request shows phone contacts at once, merged with whatever EntityStore already
     * holds, without waiting on the network.
     */
    public void reloadInviteContacts() {
        final FragmentActivity activity = getActivity();
        PhoneContactsUtil.getPhoneContacts(activity, this);
        // Once the server's contacts are in, the list is built again with them (after a failed
        // load, with those known before).
        EntityStore.getInstance().loadContacts(new CompletionListener<List<ShoutEntity>>() {
            @Override
            public void complete(List<ShoutEntity> contacts) {
                PhoneContactsUtil.getPhoneContacts(activity, InviteFragment.this);
            }
        });
    }

    private void setupTabs(View itemView) {
        inviteButtonFacebook = (Button) itemView.findViewById(R.id.facebookButton);
        inviteButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFacebookChecked();
            }
        });

        inviteButtonPhonebook = (Button) itemView.findViewById(R.id.phonebookButton);
        inviteButtonPhonebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPhonebookChecked();
            }
        });

        inviteButtonShare = (Button) itemView.findViewById(R.id.shareButton);
        inviteButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareShout();
            }
        });

        tabUnderlineBar = itemView.findViewById(R.id.tabUnderlineBar);

        // The width comes from the whole display, so the underline offsets assume the tab bar
        // spans the full screen width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        thirdScreenWidth = point.x / 3;
    }

    public void setFacebookChecked() {
        // The list and the Facebook panel take turns: one is shown and the other is removed from
        // layout (GONE).
        listView.setVisibility(View.GONE);
        facebookShareScreen.setVisibility(View.VISIBLE);
        animateTab(TAB_FACEBOOK);
    }

    public void setPhonebookChecked() {
        listView.setVisibility(View.VISIBLE);
        facebookShareScreen.setVisibility(View.GONE);

        animateTab(TAB_PHONEBOOK);
    }

    /**
     * Share opens a dialog instead of switching tabs, so currentTab and the underline stay where
     * they were.
     */
    public void shareShout() {
        ShareShoutDialogFragment fragment = new ShareShoutDialogFragment();
        fragment.show(getFragmentManager(), "share_shout");
    }

    private void animateTab(int tab) {
        // Only the tab passed in gets the selected color; the other two buttons get the unselected
        // one.
        int selectedColor = getResources().getColor(2131492955);
        int unselectedColor = getResources().getColor(2131492953);

        inviteButtonFacebook.setTextColor(tab == TAB_FACEBOOK ? selectedColor : unselectedColor);
        inviteButtonPhonebook.setTextColor(tab == TAB_PHONEBOOK ? selectedColor : unselectedColor);
        inviteButtonShare.setTextColor(tab == TAB_SHARE ? selectedColor : unselectedColor);

        // Slides the bar from the current tab's offset to the new tab's. For example, moving from
        // Facebook to phonebook on a 1080-pixel display goes from 0 to 360 pixels.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tabUnderlineBar,
                "translationX", currentTab * thirdScreenWidth, tab * thirdScreenWidth);
        animator.setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION);
        animator.setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR);
        animator.start();

        // Recorded after starting the animation, so the next call slides from this tab.
        currentTab = tab;
    }

    /**
     * The context has to be an Activity: it is cast both for its private preferences and for the
     * transition override.
     */
    public void decideToShowConnectionPrompt(final Context context) {
        SharedPreferences sharedPreferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        long timestampLastShown = sharedPreferences.getLong(TIMESTAMP_LAST_SHOWN, 0);

        // A missing timestamp reads as 0, so a prompt never shown before is shown. Shown 23 hours
        // ago, the difference of 82,800,000 is not above 86,400,000, so nothing appears.
        if ((System.currentTimeMillis() - timestampLastShown) > DAY_IN_MS) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.see_more_friends_message))
                    .setPositiveButton("CONNECT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The auth URLs are fetched and stored globally first; the connections
                            // screen opens only after that response arrives.
                            ShoutNetworking.getInstance().getSNAuthURLs(new CompletionListener<JSONObject>() {
                                @Override
                                public void complete(JSONObject result) {
                                    ShoutGlobal.setSNAuthURLs(result);
                                    // Once the user has left the tab there is no screen to open from.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Intent intent = new Intent(context, SocialNetworkConnectionsActivity.class);
                                    startActivity(intent);
                                    ((Activity) context).overridePendingTransition(
                                            2130968587, 2130968588);
                                }
                            });
                        }
                    })
                    .setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) { }
                    });
            alertDialogBuilder.show();

            // The time is saved when the dialog is shown, not when it is answered, so choosing
            // SKIP or dismissing the dialog also suppresses it for a day.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(TIMESTAMP_LAST_SHOWN, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Reads the default shared preferences, unlike decideToShowConnectionPrompt, which uses the
     * activity's own preferences.
     */
    public void promptToSyncContacts(final Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean syncContacts = prefs.getBoolean("ALLOW_CONTACTS", false);

        // Asks only while syncing is off and the global flag is unset. The flag is set as soon as
        // the dialog is shown, so any answer or dismissal prevents further prompts while the flag
        // holds.
        if (!syncContacts && !ShoutGlobal.hasBeenPromptedToSyncContacts) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c)
                    .setMessage(c.getString(R.string.sync_contacts_prompt))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            prefs.edit().putBoolean("ALLOW_CONTACTS", true).apply();
                            // Reads contacts right after consent; the result comes back through
                            // onGetPhoneContacts and fills the list.
                            PhoneContactsUtil.getPhoneContacts(getActivity(), InviteFragment.this);
                        }
                    })
                    .setNegativeButton("Don't allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            prefs.edit().putBoolean("ALLOW_CONTACTS", false).apply();
                        }
                    });
            alertDialogBuilder.show();

            ShoutGlobal.hasBeenPromptedToSyncContacts = true;
        }
    }

    /**
     * By the onEventMainThread naming convention, EventBus delivers this on the main thread,
     * keeping follow buttons in step with follow changes made anywhere.
     */
    public void onEventMainThread(FollowEvent event) {
        if (event.isFollowing()) {
            phonebookAdapter.followConnection(event.getEntityId());
        } else {
            phonebookAdapter.unfollowConnection(event.getEntityId());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Each edit re-filters with the whole text, and the adapter returns a new Filter on every
     * getFilter call.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (phonebookAdapter != null) {
            phonebookAdapter.getFilter().filter(s.toString());
        }
    }

    /**
     * Receives contact results from PhoneContactsUtil for the initial reload, the second reload
     * after server contacts load, and the sync prompt.
     */
    @Override
    public void onGetPhoneContacts(List<ShoutPhoneContact> phoneContacts) {
        setPhonebookResults(phoneContacts);
    }
}
