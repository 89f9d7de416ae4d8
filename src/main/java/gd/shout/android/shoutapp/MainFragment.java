/*
 * Builds a five-tab TabHost (profile, feed, endorse, search, invite) with custom icon indicators
 * and an underline bar that slides under the selected tab. onTabChanged does the per-tab work: the
 * feed tab prepares the feed host's own underline, the invite tab refreshes its child fragment,
 * and the endorse tab launches EndorseActivity and snaps back to the previous tab. The bar width
 * comes from the first tab after layout and is kept in a static field. MainActivity calls
 * setHashtagSearchTerm and getXOfTab, both of which need onCreateView to have run so mTabHost
 * exists.
 */
package gd.shout.android.shoutapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import gd.shout.android.shoutapp.animations.TabIndicatorAnimation;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.feed.FeedTabHost;
import gd.shout.android.shoutapp.feed.ShoutNotificationManager;
import gd.shout.android.shoutapp.invite.InviteFragment;
import gd.shout.android.shoutapp.search.SearchFragment;

public class MainFragment extends AbstractFragment implements TabHost.OnTabChangeListener {

	/**
	 * Set from the measured width of the first tab after the first layout pass and 0 until then;
	 * being static, the last MainFragment to lay out sets it.
	 */
	public static int sTabUnderLineBarWidth;

	/**
	 * Index of the tab shown before the current change; the endorse case switches back to it so
	 * that tab never stays selected.
	 */
	private int lastTabSelected = 0;

	public TabHost mTabHost;

	private View mViewTabUnderlineBar;

	public MainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		TextView feedNotification = (TextView) rootView.findViewById(R.id.counter_notification);
		ShoutNotificationManager.setFeedNotificationIcon(feedNotification);

		TextView messageNotification = (TextView) rootView.findViewById(R.id.counter_messages);
		ShoutNotificationManager.setMeFeedNotificationIcon(messageNotification);

		mViewTabUnderlineBar = rootView.findViewById(R.id.tab_underline_bar);

		mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		// setup() must be called before adding tabs when the TabHost comes from a layout rather
		// than a TabActivity.
		mTabHost.setup();

		// Inflated with the tab widget as parent for layout params but not attached; addTab
		// attaches it.
		View iconMr = LayoutInflater.from(getActivity()).inflate(
				R.layout.abs__tab_indicator_layout, mTabHost.getTabWidget(),
				false);
		Drawable drawableMr = getResources().getDrawable(R.drawable.main_tab_indicator_myprofile);
		ImageView imageMr = (ImageView) iconMr
				.findViewById(R.id.tabIconImageView);
		imageMr.setImageDrawable(drawableMr);
		imageMr.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconMr.setBackgroundResource(R.drawable.main_tab_indicator);

		// Tabs are added in a fixed order, giving indexes 0 profile, 1 feed, 2 endorse, 3 search,
		// 4 invite; onTabChanged and getXOfTab rely on these.
		TabHost.TabSpec tabMyProfile = mTabHost.newTabSpec("tabMyProfile");
		tabMyProfile.setContent(R.id.myProfileFeedLinearLayout);
		tabMyProfile.setIndicator(iconMr);
		mTabHost.addTab(tabMyProfile);


		View iconFeed = LayoutInflater.from(getActivity()).inflate(R.layout.abs__tab_indicator_layout, mTabHost.getTabWidget(), false);
		Drawable drawableFeed = getResources().getDrawable(R.drawable.main_tab_indicator_feed);
		ImageView imageFeed = (ImageView) iconFeed.findViewById(R.id.tabIconImageView);
		imageFeed.setImageDrawable(drawableFeed);
		imageFeed.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconFeed.setBackgroundResource(R.drawable.main_tab_indicator);


		TabHost.TabSpec tabFeed = mTabHost.newTabSpec("tabFeed");
		tabFeed.setContent(R.id.feeds);
		tabFeed.setIndicator(iconFeed);
		mTabHost.addTab(tabFeed);


		View iconEndorse = LayoutInflater.from(getActivity()).inflate(R.layout.abs__tab_indicator_layout, mTabHost.getTabWidget(), false);
		Drawable drawableEndorse = getResources().getDrawable(R.drawable.tab_indicator_endorse);
		ImageView imageEndorse = (ImageView) iconEndorse.findViewById(R.id.tabIconImageView);
		imageEndorse.setImageDrawable(drawableEndorse);

		// The endorse icon is drawn 1.3 times larger than the other icons.
		imageEndorse.setScaleX(1.3f);
		imageEndorse.setScaleY(1.3f);

		imageEndorse.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconEndorse.setBackgroundResource(R.drawable.main_tab_indicator);

		TabHost.TabSpec tabEndorse = mTabHost.newTabSpec("tabEndorse");
		tabEndorse.setContent(R.id.fragmentContainerEndorsement);
		tabEndorse.setIndicator(iconEndorse);
		mTabHost.addTab(tabEndorse);

		// Index 2 is the endorse tab added just above; this replaces the background set on its
		// indicator with the large one.
		mTabHost.getTabWidget().getChildTabViewAt(2)
				.setBackgroundResource(R.drawable.main_tab_indicator_big);


		View iconSearch = LayoutInflater.from(getActivity()).inflate(R.layout.abs__tab_indicator_layout, mTabHost.getTabWidget(), false);
		Drawable drawableSearch = getResources().getDrawable(R.drawable.main_tab_indicator_search);
		ImageView imageSearch = (ImageView) iconSearch.findViewById(R.id.tabIconImageView);
		imageSearch.setImageDrawable(drawableSearch);
		imageSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconSearch.setBackgroundResource(R.drawable.main_tab_indicator);

		TabHost.TabSpec tabSearch = mTabHost.newTabSpec("tabSearch");
		tabSearch.setContent(R.id.searchTab);
		tabSearch.setIndicator(iconSearch);
		mTabHost.addTab(tabSearch);


		View iconInvite = LayoutInflater.from(getActivity()).inflate(R.layout.abs__tab_indicator_layout, mTabHost.getTabWidget(), false);
		Drawable drawableInvite = getResources().getDrawable(R.drawable.main_tab_indicator_invite);
		ImageView imageInvite = (ImageView) iconInvite.findViewById(R.id.tabIconImageView);
		imageInvite.setImageDrawable(drawableInvite);
		imageInvite.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconInvite.setBackgroundResource(R.drawable.main_tab_indicator);

		TabHost.TabSpec tabInvite = mTabHost.newTabSpec("tabInvite");
		tabInvite.setContent(R.id.InviteTab);
		tabInvite.setIndicator(iconInvite);
		mTabHost.addTab(tabInvite);

		final TabWidget widget = mTabHost.getTabWidget();

		// Only tab views that contain an android.R.id.title view get their background reset;
		// others are skipped by the continue.
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}
			v.setBackgroundResource(R.drawable.main_tab_indicator);
		}

		mTabHost.setOnTabChangedListener(this);

		// Tab widths are unknown until layout, so the bar is sized in a global layout listener
		// that removes itself after its first call.
		widget.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// All tabs are treated as wide as the first; for example a 1080-pixel
						// widget with five equal tabs gives a 216-pixel bar.
						sTabUnderLineBarWidth = widget.getChildAt(0)
								.getMeasuredWidth();

						ViewGroup.LayoutParams lp = mViewTabUnderlineBar
								.getLayoutParams();
						lp.width = sTabUnderLineBarWidth;
						mViewTabUnderlineBar.setLayoutParams(lp);
						// Places the bar under the first tab, at x 0.
						mViewTabUnderlineBar.setTranslationX(0f);

						// removeOnGlobalLayoutListener exists from API 16; older devices need the
						// deprecated name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							widget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							@SuppressWarnings("deprecation")
							ViewTreeObserver obs = widget.getViewTreeObserver();
							obs.removeGlobalOnLayoutListener(this);
						}
					}
				});

		// Runs after all tabs exist because setHashtagSearchTerm selects a tab by tag.
		if (getArguments() != null && getArguments().containsKey(MainActivity.HASHTAG)) {
			setHashtagSearchTerm(getArguments().getString(MainActivity.HASHTAG));
		}

		return rootView;
	}

	/**
	 * Sets the search term to be searched for in {@link gd.shout.android.shoutapp.search.SearchFragment}
	 * and activates the tab to show the result.
	 * @param hashtag The hashtag to search for.
	 */
	public void setHashtagSearchTerm(String hashtag) {
		// If search is not already the current tab, this fires onTabChanged, which slides the bar
		// under it.
		mTabHost.setCurrentTabByTag("tabSearch");
		// The SearchFragment is found in this fragment's child fragment manager by layout id, so
		// it must already be inflated there.
		SearchFragment searchFragment = (SearchFragment) getChildFragmentManager().
				findFragmentById(R.id.fragmentSearch);
		searchFragment.setHashtagSearchTerm(hashtag);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabWidget widget = mTabHost.getTabWidget();

        // Tab the underline bar moves to; stays null if it should not move
        View targetTab = null;

        // A tabId not listed leaves targetTab null, so only lastTabSelected is updated.
        switch (tabId) {
            case "tabMyProfile":
                targetTab = widget.getChildAt(0);
                break;
            case "tabFeed":
                targetTab = widget.getChildAt(1);
                FeedTabHost.getInstance().prepareTabUnderlineBar();
                break;
            case "tabEndorse":
                // setCurrentTab calls onTabChanged again before returning, with the previous tab's
                // id, which moves the bar and records that index; for example from search (3),
                // tapping endorse selects 2 and then switches back to 3. The return keeps the
                // index from being overwritten.
                mTabHost.setCurrentTab(lastTabSelected);
                Intent intent = new Intent(getActivity(), EndorseActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;
            case "tabInvite":
                targetTab = widget.getChildAt(4);

                // Each visit to the invite tab runs the connection prompt check, the contact-sync
                // prompt and a contact reload, in that order.
                InviteFragment inviteFragment = (InviteFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragmentInvite);
                inviteFragment.decideToShowConnectionPrompt(getActivity());
                inviteFragment.promptToSyncContacts(getActivity());
                inviteFragment.reloadInviteContacts();
                break;
            case "tabSearch":
                targetTab = widget.getChildAt(3);
                break;
        }

		// Read after the switch so the endorse case, which returns early, leaves the previous
		// value in place.
		lastTabSelected = mTabHost.getCurrentTab();

        if (targetTab != null) {
            // callback is the activity set in AbstractFragment.onAttach; it stays null if the
            // activity does not implement the listener.
            callback.hideKeyboard();

            // Animates from the bar's current translation to the target tab's left edge, e.g. from
            // 0 to 648 when moving from profile to search with 216-pixel tabs.
            TabIndicatorAnimation animation = new TabIndicatorAnimation(
                    mViewTabUnderlineBar, mViewTabUnderlineBar.getTranslationX(), targetTab.getLeft());
            animation.setDuration(Constants.TAB_UNDERLINE_ANIMATION_DURATION);
            animation.setInterpolator(Constants.TAB_UNDERLINE_INTERPOLATOR);

            final View finalTargetTab = targetTab;
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Storing the target's left edge in translationX when the animation ends makes
                    // it the start point of the next animation, which reads getTranslationX().
                    mViewTabUnderlineBar.setTranslationX(finalTargetTab.getLeft());
                }
            });
            mViewTabUnderlineBar.startAnimation(animation);
        }
    }

	public float getXOfTab(int tabIndex) {
		// Only indexes 0 to 3 are accepted; any other value throws IllegalArgumentException.
		if (tabIndex < 0 || tabIndex > 3) {
			throw new IllegalArgumentException("Tab index must be beteen 0 and 3.");
		}
		TabWidget widget = mTabHost.getTabWidget();
		View view = widget.getChildAt(tabIndex);
		float tabX = view.getX();
		// getWidth() / 2 is integer division, so an odd width rounds down: a tab at x 216 with
		// width 215 gives 216 + 107 = 323.
		float centerOfTab = tabX + (view.getWidth() / 2);
		return centerOfTab;
	}

}
