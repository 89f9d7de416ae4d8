/*
 * Shows the signed-in user's profile: picture, name, handle, follower and following counts, and a
 * ProfileListView with a header, inside a swipe-to-refresh layout. The fragment is registered with
 * the default EventBus from onCreate to onDestroy and reacts to picture-upload, follow and
 * shout-reload events. Profile data arrives in EntityStore callbacks and goes through setData,
 * which posts the view updates to the UI thread and drops them once the fragment is detached.
 * Tapping a count opens FollowActivity on the matching tab. A one-time prompt is pointed at a tab
 * whose x position the host activity supplies.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.event.FollowEvent;
import gd.shout.android.shoutapp.event.ProfilePicEvent;
import gd.shout.android.shoutapp.event.ReloadShoutsEvent;
import gd.shout.android.shoutapp.settings.SettingsActivity;
import gd.shout.android.shoutapp.util.AlertDialogFactory;

public class MyProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * The host activity must implement this. onCreateView casts getActivity() to it, and the
     * prompt asks it for the x of tab index 3.
     */
    public interface ProfileActivityListener {
        abstract float getXOfTab(int index);
    }

    private RoundProfilePicView roundProfilePic;
    private TextView name;
    private TextView shoutHandle;
    private TextView numFollowers;
    private TextView numFollowing;
    private ProfileListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProfilePrompt prompt;
    private ProfileActivityListener listener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregistration in onDestroy. EventBus delivers events
        // to the public onEvent* methods by their names and parameter types.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only the picture-upload message reloads the picture; other ProfilePicEvent messages are
     * ignored.
     */
    public void onEventMainThread(ProfilePicEvent event) {
        if(event.getMessage() == ProfilePicEvent.PIC_UPLOAD) {
            reloadPicture();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gd_shout_profileview, container,
                false);

        listView = (ProfileListView) view
                .findViewById(R.id.gd_shout_profilelistview);
        listView.setup(inflater.inflate(
                R.layout.gd_shout_profileactivity_header, null));
        ImageButton settings = (ImageButton) view
                .findViewById(R.id.gd_shout_profileSettingsImageButton);
        settings.setOnClickListener(this);
        this.roundProfilePic = (RoundProfilePicView) view
                .findViewById(R.id.gd_shout_profileBigLogo);

        ImageButton composeShout = (ImageButton) view
                .findViewById(R.id.gd_shout_compose_shout);
        composeShout.setOnClickListener(this);

        // A host that does not implement ProfileActivityListener fails here with a
        // ClassCastException.
        this.listener = (ProfileActivityListener) this.getActivity();
        this.swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.gd_shout_profileactivity_swipeprofile);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        this.name = (TextView) view.findViewById(R.id.gd_shout_profileContactName);
        this.shoutHandle = (TextView) view
                .findViewById(R.id.gd_shout_profileShoutHandle);
        this.numFollowing = (TextView) view
                .findViewById(R.id.gd_shout_numFollowing);
        numFollowing.setOnClickListener(this);
        this.numFollowers = (TextView) view
                .findViewById(R.id.gd_shout_numFollowers);
        numFollowers.setOnClickListener(this);
        
        this.prompt = (ProfilePrompt) view.findViewById(R.id.gd_shout_promptLayout);
        Button promptBtn = (Button) prompt.findViewById(R.id.gd_shout_promptLayoutButton);
        promptBtn.setOnClickListener(this);
        
        // getPreferences reads the activity's own private preferences file, so the flag belongs to
        // the host activity.
        SharedPreferences prefs = this.getActivity().getPreferences(Activity.MODE_PRIVATE);

        // A missing key counts as false, so the prompt appears only after other code has stored
        // true.
        if (prefs.getBoolean("first_time", false)) {
            // Show the prompt once, then clear the flag.
            this.prompt.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("first_time", false).apply();
        }
        
        
        // Waits until just before the first draw, when the host's tabs have positions, to pad the
        // prompt and aim its pointer. Returning true lets that draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                prompt.init();
                // The pointer aims at the host's tab index 3, and ProfilePrompt shifts that x by
                // 20 dp.
                prompt.setStartX(listener.getXOfTab(3));
                prompt.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Load the current user's profile
        EntityStore.getInstance().getMyEntity(
                new CompletionListener<ShoutEntity>() {

                    @Override
                    public void complete(ShoutEntity data) {
                        setData(data);
                    }
                });
        return view;
    }

    private void setData(final ShoutEntity myEntity) {
        // Callers may be on any thread. getActivity() returns null once the fragment is detached,
        // and then there is nothing to show; nor is there without my entity (no session).
        Activity activity = this.getActivity();
        if (activity == null || myEntity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                roundProfilePic.setGetScoreVisible(true);
                roundProfilePic.configure(myEntity);
                name.setText(myEntity.name());
                shoutHandle.setText("@" + myEntity.shoutHandle());
                numFollowing.setText(myEntity.numFollowingText() + " Following");
                numFollowers.setText(myEntity.numFollowersText() + " Followers");
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.gd_shout_profileSettingsImageButton: {
                Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
                this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                
                break;
            }
            case R.id.gd_shout_compose_shout: {
                composeShout();

                break;
            }
            
            case R.id.gd_shout_numFollowing: {
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                // Opens the list for "me" on tab 0, the Following tab.
                intent.putExtra(FollowActivity.ENTITY_ID, "me");
                intent.putExtra(FollowActivity.WHICH_TEXT_VIEW, 0);
                this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                
                break;
            }
            
            case R.id.gd_shout_numFollowers: {
                Intent intent = new Intent(getActivity(), FollowActivity.class);
                intent.putExtra(FollowActivity.ENTITY_ID, "me");
                // Same screen opened on tab 1, the Followers tab.
                intent.putExtra(FollowActivity.WHICH_TEXT_VIEW, 1);
                this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                
                break;
            }
            
            
            
            // Of the views registered with this listener, only the prompt button reaches this
            // branch, and it dismisses the prompt.
            default: {
                closePrompt();
                
                break;
            }
        }
    }
    
    private void closePrompt() {
        this.prompt.setVisibility(View.GONE);
    }

    

    private void composeShout() {
        Intent intent = new Intent(getActivity(), ComposeShoutActivity.class);
        startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.slide_up_in,
                R.anim.slide_up_out);
    }

    /**
     * EventBus runs this off the main thread, so the one-second pause does not block the UI. An
     * interrupt during the pause skips the reload.
     */
    public void onEventBackgroundThread(ReloadShoutsEvent event) {
        try {
            Thread.sleep(1000); // wait briefly before reloading the shouts
        } catch (InterruptedException e1) {
            return;
        }
        listView.reload();
    }

    /**
     * A follow or unfollow elsewhere changes the counts, so the whole profile is reloaded.
     */
    public void onEventMainThread(FollowEvent event) {
        onRefresh();
    }

    /**
     * Fetches the user again and replaces only the picture, leaving the other fields as they are.
     */
    public void reloadPicture() {
        EntityStore.getInstance().getMyEntity(
                new CompletionListener<ShoutEntity>() {

                    @Override
                    public void complete(ShoutEntity data) {
                        roundProfilePic.setPicture(data.profilePicURL());
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by FollowEvent. It reloads the user, then updates or
        // reports an error.
        EntityStore.getInstance().loadMyEntity(false,
                new CompletionListener<ShoutEntity>() {

                    @Override
                    public void complete(ShoutEntity data) {
                        // An answer that comes once the fragment is detached has no screen left.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (data == null) {
                            activity.runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            AlertDialogFactory
                                                    .getErrorDialog(
                                                            activity,
                                                            R.string.User_not_found)
                                                    .setPositiveButton(
                                                            activity
                                                                    .getResources()
                                                                    .getString(
                                                                            R.string.ok_uppercase),
                                                            null)
                                                    .show();
                                        }
                                    });
                        } else {
                            setData(data);
                            // The shout list is reloaded only when the user loaded, and the error
                            // branch leaves it as it was.
                            listView.reload();
                        }

                        // The spinner is stopped on both paths, so a failed load does not leave it
                        // spinning.
                        activity.runOnUiThread(  new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
    }
    
}
