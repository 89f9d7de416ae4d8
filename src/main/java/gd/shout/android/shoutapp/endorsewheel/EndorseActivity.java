/*
 * Runs a swipe-to-endorse screen; cards, names and trait texts sit in three containers, with the
 * front person's view at child index 1 and the next person's hidden view at index 0. A right swipe
 * or plus sends a positive endorsement for the shown trait, a left swipe or minus a negative one,
 * and the next person from RandomEntityManager moves forward. A drawer, toggled by a card tap, a
 * button or a vertical swipe, shrinks the cards and shows profile data. Touch handlers, animation
 * listeners and EventBus callbacks share frontEntity, frontTrait, drawerIsOpen and isInputAllowed.
 * An empty queue at creation builds only a no-content page.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.AbstractFragment;
import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.ToolTipContext;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.Endorsement;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.RandomEntityManager;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.Trait;
import gd.shout.android.shoutapp.api.exceptions.NoRemainingTraitsException;
import gd.shout.android.shoutapp.compose.ComposeShoutActivity;
import gd.shout.android.shoutapp.endorsewheel.animations.EndorseActionAnimation;
import gd.shout.android.shoutapp.endorsewheel.animations.EndorseToggleDrawerAnimation;
import gd.shout.android.shoutapp.endorsewheel.animations.EndorseTouchUpAnimateToCurrentProfileAnimation;
import gd.shout.android.shoutapp.endorsewheel.animations.EndorseTouchUpAnimateToNextProfileAnimation;
import gd.shout.android.shoutapp.endorsewheel.endorsedfivetimes.EndorsedFiveTimesActivity;
import gd.shout.android.shoutapp.endorsewheel.endorseeachother.EndorseEachOtherActivity;
import gd.shout.android.shoutapp.event.EndorseEvent;
import gd.shout.android.shoutapp.event.FollowEvent;
import gd.shout.android.shoutapp.event.PollUserScoreEvent;
import gd.shout.android.shoutapp.event.ReloadShoutsEvent;
import gd.shout.android.shoutapp.profile.FollowActivity;
import gd.shout.android.shoutapp.profile.SegmentedControlView;
import gd.shout.android.shoutapp.profile.ShoutsFeedView;
import gd.shout.android.shoutapp.profile.TopTraitsView;
import gd.shout.android.shoutapp.settings.SocialNetworkConnectionsActivity;
import gd.shout.android.shoutapp.util.AlertDialogFactory;
import gd.shout.android.shoutapp.util.FacebookInviteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every wired button and as the touch listener for each profile
 * card, so onClick and onTouch route by view id or event action. As OnRemovePersonListener it
 * receives the confirm callback from the remove-person dialog it opens.
 */
public class EndorseActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AbstractFragment.OnInteractionCallbackListener, ToolTipContext, EndorseRemovePersonDialogFragment.OnRemovePersonListener{

    public static final String TAG = "EndorseActivity";

    /**
     * Sizes in dp; onCreate converts each once into the matching pixel field, and toggleDrawer
     * passes those pixel values to the drawer animation as start and end values.
     */
    private static final int MAINTITLEBAR_HEIGHT_DP = 48;
    private static final int OUTERTRAITCONTAINER_HEIGHT_DP = 72;
    private static final int OUTERTRAITCONTAINER_MARGIN_DP = 8;
    private static final int SCROLLVIEWTOPREGION_HEIGHT_DP = 80;
    private RelativeLayout mainTitleBarLayout;
    private RelativeLayout drawerTitleBarLayout;
    private RelativeLayout mainContainerLayout;
    private LinearLayout bottomEndorseButtonsLayout;
    private LinearLayout bottomEndorseButtonsLayout2;
    private FrameLayout picContainerLayout;
    private RelativeLayout nameContainerLayout;
    private RelativeLayout innerTraitContainerLayout;
    private FrameLayout outerTraitContainerLayout;
    private RelativeLayout drawerLayout;
    private LinearLayout noMoreTraitsLayout;
    private View titleBarRegionView;
    private View scrollTopRegionView;
    private ImageButton drawerImageButton;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private ImageButton followButton;
    private ImageButton inviteButton;
    private StickyScrollView scrollView;
    private SegmentedControlView segmentedControlView;
    private LinearLayout linearLayoutFollowViews;
    private ProgressBar progressBar;

    private TopTraitsView topTraitsView;
    private TextView numFollowingTextView;
    private TextView numFollowersTextView;

    /**
     * The trait the front card currently asks about. It is set from frontEntity.getTrait() and set
     * to null when that throws NoRemainingTraitsException; a swipe with a null trait still
     * advances to the next person but sends no endorsement.
     */
    private String frontTrait;

    private LinearLayout topEndorseButtonsLayout;

    /**
     * Flipped at the very start of toggleDrawer, before the animation runs, so during the
     * animation it already holds the state being animated to.
     */
    protected boolean drawerIsOpen = false;

    /**
     * Grows by one on every getNegativeText call; its remainder modulo 3 picks which of three
     * texts appears on a left drag.
     */
    private int mNegTextCount = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. The button handlers overwrite them with 0 so
     * a simulated ACTION_UP can be measured against a known origin.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Raw X of the last move event, or the simulated release X set by the plus and minus handlers;
     * the next-profile animation starts from this value.
     */
    private float mTouchMoveX = 0;
    /**
     * Changes only when a drag crosses from one side of the touch-down point to the other, so the
     * overlay text is set once per crossing instead of on every move event; reset to 0 when a card
     * leaves.
     */
    private int mCurrentSide = 0; /* 1 = positive, -1 = negative, 0 = center */
    /**
     * Each list holds the clipChildren flags that disableClipOnParents recorded, nearest ViewGroup
     * first, and restoreClipOnParents consumes them from the front. They are created in the first
     * global layout pass, so they are null before that pass.
     */
    private ArrayList<Boolean> mPictureContainerParentsClipStates;
    private ArrayList<Boolean> mMainContainerParentsClipStates;
    private ArrayList<Boolean> mNameContainerParentsClipStates;

    /**
     * True while a swipe-started drawer animation is running; the scroll view swipe detector
     * checks it so one gesture starts only one toggle, and each onAnimationEnd listener clears it.
     */
    private boolean isTogglingDrawer;
    public static final int DRAWER_ANIMATION_DURATION = 500;

    /**
     * Gates card touches and the plus, minus and top endorse buttons. disableInputTemporarily
     * clears it and a background thread sets it again after the delay. It is set true only in the
     * content branch of onCreate.
     */
    private boolean isInputAllowed;
    /**
     * frontEntity is the person on the card at child index 1 and stays null until a person is
     * loaded; backEntity is the preloaded next person on the hidden card at index 0 and becomes
     * the front after a successful swipe.
     */
    private ShoutEntity frontEntity = null;
    private ShoutEntity backEntity = null;

    /**
     * screenHeight is the display height in pixels; topLayoutHeight is that height less the title
     * bar, status bar and navigation bar, and is handed to the drawer animation.
     */
    private int screenHeight;
    private int topLayoutHeight;
    private LinearLayout topLayout;

    /**
     * Pixel values converted from the dp constants in onCreate; the title bar region height comes
     * from a literal 54 dp rather than a named constant.
     */
    private int mOuterTraitContainerHeight;
    private int mOuterTraitContainerMargin;
    private int mMainTitleBarRegionHeight;
    private int mMainTitleBarHeight;
    private int mScrollViewHeight;

    /**
     * State of the scroll view swipe detector: timerActive marks an open sampling window,
     * timerStart is its start in System.nanoTime units, y1 is the raw Y when it opened and y2 the
     * raw Y when it closed.
     */
    private boolean timerActive;
    private long timerStart;
    private float y1;
    private float y2;

    /**
     * Views of the no-content page, assigned only when the queue is empty at creation; the global
     * layout listener reads them to size the arrow.
     */
    private Button mButtonEmptyContentConnectSocialNetwork;
    private ImageView mImageViewEmptyContentDialog;
    private ImageView mImageViewEmptyContentArrow;
    /**
     * Builds one of two pages depending on whether RandomEntityManager's queue is empty. Only the
     * content branch enables input, reads the ENTITY_ID extra, sizes the top layout, records clip
     * states and registers with EventBus, so every field used by the wheel is set only there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Load data that is needed globally */
        ShoutGlobal.loadGlobalData(new CompletionListener<Boolean>() {
            // The completion result of the global data load is ignored here; nothing in onCreate
            // uses it.
            @Override
            public void complete(Boolean result) {
            }
        });

        /* Do endorse wheel specific loading-------------- */
        if (RandomEntityManager.getInstance().queue.isEmpty()) {
            // Empty queue: only the no-content layout is inflated, its back and connect buttons
            // route through onClick, and every wheel view field stays null.
            setContentView(R.layout.activity_endorse_no_content);
            final RelativeLayout endorseNoContentView = (RelativeLayout)findViewById(R.id.endorse_no_content);
            endorseNoContentView.setVisibility(View.VISIBLE);

            /* Load layout */
            ImageButton endorseNoContentBack = (ImageButton)findViewById(R.id.endorse_no_content_back);
            endorseNoContentBack.setOnClickListener(this);
            mImageViewEmptyContentArrow = (ImageView)findViewById(R.id.endorse_no_content_arrow);
            // Picasso's fit() resizes to the target's measured size, so it waits until the
            // ImageView has been laid out before decoding.
            Picasso.with(this).load(R.drawable.endorse_no_content_arrow).fit().centerInside().into(mImageViewEmptyContentArrow);
            mImageViewEmptyContentDialog = (ImageView)findViewById(R.id.endorse_no_content_dialog);
            Picasso.with(this).load(R.drawable.endorse_no_content_dialog).fit().centerInside().into(mImageViewEmptyContentDialog);
            mButtonEmptyContentConnectSocialNetwork = (Button)findViewById(R.id.endorse_no_content_connect_social_network);
            mButtonEmptyContentConnectSocialNetwork.setOnClickListener(this);
            ImageView endorseNoContentBackground = (ImageView)findViewById(R.id.endorse_no_content_image);
            Picasso.with(this).load(R.drawable.endorse_no_content).fit().centerCrop().into(endorseNoContentBackground);
            final FrameLayout endorseNoContentContainer = (FrameLayout)findViewById(R.id.endorse_no_content_container);
            ViewTreeObserver vto = endorseNoContentContainer.getViewTreeObserver();
            // Runs after the first layout pass, when getTop, getHeight and getLocationOnScreen
            // return real values; before layout they would all be 0 and the arrow could not be
            // sized.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // First, get the following:
                    // 1. mImageViewEmptyContentDialog's height
                    // 2. mButtonEmptyContentConnectSocialNetwork's top
                    // 3. The y coordinate of mButtonEmptyContentConnectSocialNetwork
                    // 4. The y coordinate of mImageViewEmptyContentDialog
                    int buttonTop = mButtonEmptyContentConnectSocialNetwork.getTop();
                    int buttonHeight = mButtonEmptyContentConnectSocialNetwork.getHeight();
                    int dialogHeight = mImageViewEmptyContentDialog.getHeight();
                    // buttonTop is relative to the button's parent, while the two screen locations
                    // are absolute; the height below is computed only from the absolute ones.
                    int[] buttonScreenLocation = new int[2];
                    mButtonEmptyContentConnectSocialNetwork.getLocationOnScreen(buttonScreenLocation);
                    int[] dialogScreenLocation = new int[2];
                    mImageViewEmptyContentDialog.getLocationOnScreen(dialogScreenLocation);

                    // Set arrow properties
                    // 1. Set arrow's top startY value
                    // 2. Set arrow's height
                    mImageViewEmptyContentArrow.setY(buttonTop + buttonHeight/2);
                    ViewGroup.LayoutParams params = mImageViewEmptyContentArrow.getLayoutParams();
                    // The arrow starts at the button's vertical middle and its height reaches from
                    // the button's screen top to a quarter of the way down the dialog. Example:
                    // button at screen y 300, dialog at screen y 500 with height 160 gives (500 +
                    // 40) - 300 = 240 px.
                    params.height = (dialogScreenLocation[1] + dialogHeight/4) - (buttonScreenLocation[1]);
                    params.width = ShoutGlobal.dpToPx(32, getApplicationContext());
                    mImageViewEmptyContentArrow.setLayoutParams(params);

                    // Unregister this OnGlobalLayoutListener
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // removeOnGlobalLayoutListener exists from API 16, older releases have
                        // removeGlobalOnLayoutListener. Removing the listener makes the sizing run
                        // once, since setLayoutParams above requests another layout that would
                        // otherwise call it again.
                        endorseNoContentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        endorseNoContentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            /* End of loading layout for no content page */
        }
        else { /* There is content so load the endorse wheel */
            // Content branch: everything below assumes the queue held at least one person when the
            // screen opened; EventBus registration at the end of this branch means event callbacks
            // only arrive when these views exist.
            setContentView(R.layout.activity_endorse);
            isInputAllowed = true;

            // Every button found here routes through onClick by id; handlers that need a person
            // check frontEntity themselves, because a requested entity may still be loading.
            topEndorseButtonsLayout = (LinearLayout) findViewById(R.id.endorse_top);
            //great buttons at the top of the activity_endorse wheel that take the user back to the home screen
            ImageButton backButton = (ImageButton) findViewById(R.id.topButtonBack);
            backButton.setOnClickListener(this);
            ImageButton invertedBackButton = (ImageButton) findViewById(R.id.inverted_back_button);
            invertedBackButton.setOnClickListener(this);

            ImageButton removePersonButton = (ImageButton) findViewById(R.id.topButtonRemovePerson);
            removePersonButton.setOnClickListener(this);

            ImageButton minusTopButton = (ImageButton) findViewById(R.id.top_minus);
            minusTopButton.setOnClickListener(this);

            ImageButton checkButton = (ImageButton) findViewById(R.id.top_check);
            checkButton.setOnClickListener(this);

            //BottomP: follow, shout, invite buttons
            followButton = (ImageButton) findViewById(R.id.followButton);
            // followButton and inviteButton are kept as fields because loadFrontProfile and the
            // FollowEvent handler change their state per person.
            followButton.setOnClickListener(this);
            inviteButton = (ImageButton) findViewById(R.id.inviteButton);
            inviteButton.setOnClickListener(this);
            ImageButton shoutButton = (ImageButton) findViewById(R.id.shoutButton);
            shoutButton.setOnClickListener(this);

            //These buttons are at the bottom of the activity_endorse wheel at first:
            minusButton = (ImageButton) findViewById(R.id.minusButton);
            minusButton.setOnClickListener(this);
            plusButton = (ImageButton) findViewById(R.id.plusButton);
            plusButton.setOnClickListener(this);
            drawerImageButton = (ImageButton) findViewById(R.id.imageButtonGoUp);
            /* bottom2 */
            drawerImageButton.setOnClickListener(this);
            // The scroll view hosts the drawer content; its touch listener below turns vertical
            // swipes into drawer toggles.
            scrollView = (StickyScrollView) findViewById(R.id.endorse_scroll_view);
            // Samples vertical motion over windows of 100 ms. The first event of a window records
            // raw Y; the first event after 100 ms compares. Example: y1 = 900, 120 ms later rawY =
            // 700 gives distanceY = -200, a finger moving up, which opens a closed drawer. A
            // downward move closes an open drawer only when its content is scrolled to the top.
            // The window is kept across events of any action type.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d(TAG, "rawY: "+String.valueOf(event.getRawY()));

                    boolean isSwipe = false;

                    // Starts a new window on the first event after the previous one closed.
                    if (timerActive == false) {
                        timerStart = System.nanoTime();
                        timerActive = true;
                        y1 = event.getRawY();
                    }

                    // 100000000 ns is 100 ms; events inside the window fall through and return
                    // false, so the scroll view keeps handling them.
                    if (System.nanoTime() - timerStart > 100000000) {

                        timerActive = false;
                        y2 = event.getRawY();

                        float distanceY = y2 - y1;

                        Log.d(TAG, "distanceY: "+String.valueOf(distanceY));

                        /* Open our drawer */
                        if (drawerIsOpen == false && distanceY < 0 && frontEntity != null) {
                            // Opening needs a person on the wheel because toggleDrawer reads
                            // frontEntity.
                            isSwipe = true;
                            if (isTogglingDrawer == false) {
                                // The scroll view is disabled during the animation; both
                                // onAnimationEnd listeners in toggleDrawer enable it again and
                                // clear isTogglingDrawer.
                                scrollView.setEnabled(false);
                                isTogglingDrawer = true;
                                toggleDrawer();
                            }

                            /* Close our drawer */
                        } else if (drawerIsOpen == true && distanceY > 0 && scrollView.getScrollY() == 0) {
                            isSwipe = true;
                            if (isTogglingDrawer == false) {
                                scrollView.setEnabled(false);
                                isTogglingDrawer = true;
                                toggleDrawer();
                            }
                        }

                    }

                    // Returning true consumes the event that triggered a swipe; otherwise
                    // StickyScrollView scrolls as usual.
                    return isSwipe;
                }
            });
            // Tapping either count opens FollowActivity for the front person;
            // onClickFollowTextView tells the two apart by view id.
            numFollowingTextView = (TextView) findViewById(R.id.numFollowingTextView);
            numFollowingTextView.setOnClickListener(this);
            numFollowersTextView = (TextView) findViewById(R.id.numFollowersTextView);
            numFollowersTextView.setOnClickListener(this);

            linearLayoutFollowViews = (LinearLayout) findViewById(R.id.linearLayoutFollows);

            // MULTIPLY tints the spinner's drawable with the shout green colour. The spinner is
            // shown while the drawer's data loads and hidden by loadDrawerData.
            progressBar = (ProgressBar) findViewById(R.id.drawerProgressBar);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.shout_green),
                            PorterDuff.Mode.MULTIPLY);

            mainTitleBarLayout = (RelativeLayout) findViewById(R.id.main_title_bar_layout);
            drawerTitleBarLayout = (RelativeLayout) findViewById(R.id.drawer_title_bar_linear_layout);
            titleBarRegionView = findViewById(R.id.title_bar_region);
            innerTraitContainerLayout = (RelativeLayout) findViewById(R.id.inner_trait_container_layout);
            outerTraitContainerLayout = (FrameLayout) findViewById(R.id.outer_trait_container_layout);
            mainContainerLayout = (RelativeLayout) findViewById(R.id.main_container);
            bottomEndorseButtonsLayout2 = (LinearLayout) findViewById(R.id.bottom_endorse_buttons_layout2);
            bottomEndorseButtonsLayout = (LinearLayout) findViewById(R.id.bottom_endorse_buttons_layout);
            picContainerLayout = (FrameLayout) findViewById(R.id.picture_container);
            picContainerLayout.setOnClickListener(this);
            nameContainerLayout = (RelativeLayout) findViewById(R.id.name_container);
            drawerLayout = (RelativeLayout) findViewById(R.id.drawer_layout);
            // This panel is shown by displayNoMoreTraits when the front person has no trait left
            // to ask about; tapping it skips to the next person through onClickGotIt.
            noMoreTraitsLayout = (LinearLayout) findViewById(R.id.to_hide_when_drawer_is_collapsed);
            noMoreTraitsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "got it");
                    onClickGotIt();
                }
            });
            scrollTopRegionView = findViewById(R.id.scroll_top_region);
            segmentedControlView = (SegmentedControlView) findViewById(R.id.drawer_container);

            // Converted once here because toggleDrawer uses them on every open and close.
            mOuterTraitContainerHeight = ShoutGlobal.dpToPx(OUTERTRAITCONTAINER_HEIGHT_DP, getApplicationContext());
            mOuterTraitContainerMargin = ShoutGlobal.dpToPx(OUTERTRAITCONTAINER_MARGIN_DP, getApplicationContext());
            mMainTitleBarRegionHeight = ShoutGlobal.dpToPx(54, getApplicationContext());
            mMainTitleBarHeight = ShoutGlobal.dpToPx(MAINTITLEBAR_HEIGHT_DP, getApplicationContext());
            mScrollViewHeight = ShoutGlobal.dpToPx(SCROLLVIEWTOPREGION_HEIGHT_DP, getApplicationContext());
            topTraitsView = (TopTraitsView) findViewById(R.id.top_traits_view);

            // With an ENTITY_ID extra the person is fetched from EntityStore and the wheel stays
            // empty until the callback; frontEntity is null meanwhile, which is why the follow,
            // shout, remove and drawer handlers check it.
            String entityID = getIntent().getStringExtra("ENTITY_ID");
            if (getIntent().hasExtra("ENTITY_ID")) {


            /* First get the entity from the EntityStore (cache), then setup EndorseWheel for viewing
             */
                EntityStore.getInstance().getEntityById(entityID, new CompletionListener<ShoutEntity>() {
                    @Override
                    public void complete(final ShoutEntity item) {
                        // The completion may arrive off the UI thread, and
                        // setupEndorseWheelProfile changes views, so it is posted to the UI
                        // thread.
                        EndorseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                /* We need to do this on the main thread because this could make changes to the UI
                 * which needs to be done on the main thread
                 */
                                setupEndorseWheelProfile(item);
                            }
                        });

                    }
                });
            } else {
                // No extra: setupEndorseWheelProfile(null) takes the next person from
                // RandomEntityManager.
                setupEndorseWheelProfile(null);
            }

            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
            // Taken from the default display size; toggleDrawer moves the upper container by a
            // tenth of this value.
            screenHeight = screenSize.y;

            topLayout = (LinearLayout) findViewById(R.id.top_layout);
            LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            int statusBarHeight = getStatusBarHeight();
            int navBarHeight = getNavigationBarHeight();
            int mainTitleBarHeight = mMainTitleBarHeight;

            // Example: a 1920 px display, a 48 dp title bar at density 3 (144 px), a 75 px status
            // bar and a 144 px navigation bar give 1920 - 144 - 75 - 144 = 1557 px.
            // getStatusBarHeight and getNavigationBarHeight return 0 when the platform dimension
            // is not found.
            topLayoutHeight = screenHeight - mainTitleBarHeight - statusBarHeight - navBarHeight;
            // Written into the existing params object before the first layout pass.
            topLayoutParams.height = topLayoutHeight;

            final FrameLayout endorseContainer = (FrameLayout)findViewById(R.id.endorse_container);
            ViewTreeObserver vto = endorseContainer.getViewTreeObserver();
            // Runs once after the first layout so the parent chain exists. Clipping is turned off
            // for the name, main and picture containers' ancestors so a dragged, rotated card can
            // draw outside its container; the old flags are kept for when the drawer opens.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The lists are created here, so toggleDrawer's restore and disable calls need
                    // this first layout to have happened.
                    mPictureContainerParentsClipStates = new ArrayList<Boolean>();
                    mMainContainerParentsClipStates = new ArrayList<Boolean>();
                    mNameContainerParentsClipStates = new ArrayList<Boolean>();
                    /* Setting these to false */
                    disableClipOnParents(nameContainerLayout, mNameContainerParentsClipStates);
                    disableClipOnParents(mainContainerLayout, mMainContainerParentsClipStates);
                    disableClipOnParents(picContainerLayout, mPictureContainerParentsClipStates);
                    // Same API split as in the no-content listener; removal keeps the clip states
                    // from being recorded again on every later layout.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        endorseContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        endorseContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            /* Show the tutorial screen if first time */
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The flag defaults to true when never written, so the tutorial shows on the first
            // content visit only.
            boolean firstTimeSeen = sharedPref.getBoolean(getString(R.string.first_time_endorse_wheel), true);
            if (firstTimeSeen) {
                // Written as false before the tutorial is shown, so it never shows again even if
                // the user leaves without tapping the button; apply writes asynchronously.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.first_time_endorse_wheel), Boolean.FALSE);
                editor.apply();
                // The tutorial overlay is removed from its parent by onClickTutorialGotIt.
                FrameLayout tutorialContainer = (FrameLayout) findViewById(R.id.endorse_tutorial_container);
                ImageView tutorialPic = (ImageView) findViewById(R.id.endorse_tutorial);
                Picasso.with(this).load(R.drawable.endorse_tutorial).fit().into(tutorialPic);
                tutorialContainer.setVisibility(View.VISIBLE);
                ImageButton gotItButton = (ImageButton) findViewById(R.id.endorse_tutorial_got_it);
                gotItButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickTutorialGotIt();
                    }
                });
            }
            /*--------------------------------------------*/

            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters in both branches; registration happened only in the content branch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parent call finishes the activity, then the slide-left transition replaces the default
     * exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /* Disables clipping on the view and its ancestors, remembering the previous states.
     Only done on API 18 and above.
     */
    private void disableClipOnParents(View v, ArrayList<Boolean> clipChildrenValues) {
        // Walks from v up through its parents, adding one flag per ViewGroup in order, nearest
        // first. Example: picture container inside main container inside the decor view records
        // [picture, main, ..., decor]. getClipChildren exists only from API 18, so below that
        // nothing is recorded and the list stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // A detached view records nothing and stops the walk.
        if (v.getParent() == null) {
            return;
        }


        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            // The old value is stored before being overwritten, so restoreClipOnParents can put it
            // back.
            clipChildrenValues.add(vg.getClipChildren());
            vg.setClipChildren(false);

        }

        // The top of a window's hierarchy has a ViewParent that is not a View, which ends the
        // recursion at the decor view.
        if (v.getParent() instanceof View)
            disableClipOnParents((View) v.getParent(), clipChildrenValues);
    }

    /**
     * Consumes the list from index 0, pairing each ViewGroup on the walk with the flag recorded at
     * the same depth, until the list is empty. Pairing lines up only when it starts from the same
     * view and the tree has not changed since disableClipOnParents; afterwards the list is empty
     * and ready to be refilled.
     */
    private void restoreClipOnParents(View v, ArrayList<Boolean> clipChildrenValues) {
        if (v.getParent() == null) {
            return;
        }
        // An empty list, as on API below 18 where nothing was recorded, leaves every view
        // unchanged.
        if (clipChildrenValues.size() == 0) {
            return;
        }

        // A non-ViewGroup start view consumes no flag, matching disableClipOnParents, which
        // recorded none for it.
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup)v;
            boolean originalClip = clipChildrenValues.get(0);
            vg.setClipChildren(originalClip);
            clipChildrenValues.remove(0);
        }
        // Recursion continues while flags remain, so the walk stops one level above the last
        // ViewGroup that was recorded.
        if (clipChildrenValues.size() > 0)
            restoreClipOnParents((View) v.getParent(), clipChildrenValues);
    }


    /**
     * Keeps exactly two cards: each new card goes in at index 0, pushing an existing one to index
     * 1. After a swipe removes the front card at index 1, the old back card slides to 1 and a new
     * back card is added at 0.
     */
    private void loadUserPictureViews() {
        while (picContainerLayout.getChildCount() < 2) {
            RoundProfilePicView card = new RoundProfilePicView(this);
            // Each card's gestures go to onTouch in this activity.
            card.setOnTouchListener(this);
            picContainerLayout.addView(card, 0);
            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            cardParams.gravity = Gravity.CENTER_HORIZONTAL;
            card.setLayoutParams(cardParams);
        }

    }

    /**
     * Fetches the person on the wheel from the server, not the cache, and shows the new score on
     * the card and in the drawer.
     */
    public void pollForUserScore() {
        // Needs frontEntity to be set, since its id is read when the request is built. The result
        // comes from the network, not EntityStore.
        ShoutNetworking.getInstance().getProfile(frontEntity.entityID(), new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the wheel has moved on to another person meanwhile
                        if (item != null && item.equals(frontEntity)) {
                            // Stores the fresh copy in EntityStore so later getEntityById calls
                            // see the new score, then makes it the front entity and redraws the
                            // front card at index 1 and the drawer.
                            EntityStore.getInstance().putEntity(item);
                            frontEntity = item;
                            ((RoundProfilePicView) picContainerLayout.getChildAt(1)).configure(item);
                            loadDrawerData();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One switch serves both pages; the two no-content ids exist only in the empty-queue
        // layout, and the rest only in the wheel layout.
        switch (v.getId()) {
            case R.id.topButtonBack:
                onClickBack();

                break;
            case R.id.topButtonRemovePerson:
                onClickRemovePerson();
                break;
            case R.id.top_check:
                onClickCheckTop();
                break;
            case R.id.top_minus:
                onClickMinusTop();
                break;
            case R.id.followButton:
                /* Update so that the ShoutEntity knows this person is being followed now */
                onClickFollow();
                break;
            case R.id.inviteButton:
                FacebookInviteUtil.show(this);
                break;
            case R.id.shoutButton:
                onClickShout();
                break;
            case R.id.minusButton:
                onClickMinus();
                break;
            case R.id.plusButton:
                onClickCheck();
                break;
            case R.id.numFollowingTextView:
            case R.id.numFollowersTextView:
                onClickFollowTextView(v.getId());
                break;
            case R.id.imageButtonGoUp:
            case R.id.inverted_back_button:
                // The drawer button and the inverted back button toggle in either direction, but
                // only once a person is shown, because toggleDrawer reads frontEntity.
                if (frontEntity != null) {
                    toggleDrawer();
                }
                break;
            case R.id.picture_container:
                // A tap on the picture container only closes the drawer; opening by tap is handled
                // in onTouchUp when a card is released without any horizontal movement.
                if (drawerIsOpen) {
                    toggleDrawer();
                }
                break;
            case R.id.endorse_no_content_connect_social_network:
                onClickNoContentConnectSocialNetwork();
                break;
            case R.id.endorse_no_content_back:
                onClickBack();
                break;
            default:
                break;
        }
    }

    /**
     * Named for EventBus's main-thread delivery, so it can change the view directly. Events arrive
     * only after registration in the content branch, so followButton is set by then.
     */
    public void onEventMainThread(FollowEvent event) {
        followButton.setSelected(event.isFollowing());
    }

    /**
     * pollForUserScore needs frontEntity, which is set once the wheel shows a person.
     */
    public void onEventMainThread(PollUserScoreEvent event) {
        pollForUserScore();
    }

    /**
     * Delivered on an EventBus background thread, so the 200 ms pause doesn't block the UI; the
     * drawer reload then runs on the UI thread because it changes views.
     */
    public void onEventBackgroundThread(ReloadShoutsEvent event) {
        /* Wait briefly before reloading the drawer data */

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // loadDrawerData reads frontEntity at run time, so it reloads whichever person is in front
        // when this runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDrawerData();
            }
        });
    }

    /**
     * Runs off the UI thread. It reloads the endorsed person, and on the UI thread takes the
     * result as the front entity only while that person is still in front.
     */
    public void onEventBackgroundThread(EndorseEvent event) {
        /* Reload the endorsed entity and refresh the trait arc after an endorsement */

        EntityStore.getInstance().getEntityById(event.getEntityId(), new CompletionListener<ShoutEntity>() {
            // Only the trait data is refreshed here; counts, score and the other drawer sections
            // keep their values until the next loadDrawerData.
            @Override
            public void complete(final ShoutEntity item) {
                EndorseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    /* Update the front entity if still shown, and refresh the arc with the new traits */
                        if (item != null && item.equals(frontEntity)) {
                            // The refreshed copy replaces frontEntity, so later endorsements and
                            // checks read its updated traits.
                            frontEntity = item;
                            topTraitsView.setTraitData(frontEntity.traits());
                        }
                    }
                });
            }
        });
    }

    /**
     * onBackPressed already applies the slide-left transition after finishing; the same pair is
     * applied once more here.
     */
    private void onClickBack() {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Fetches the social network auth URLs, stores them in ShoutGlobal for
     * SocialNetworkConnectionsActivity, and only then opens that screen from the callback.
     */
    private void onClickNoContentConnectSocialNetwork() {
        ShoutNetworking.getInstance().getSNAuthURLs(new CompletionListener<JSONObject>() {
            @Override
            public void complete(JSONObject result) {
                ShoutGlobal.setSNAuthURLs(result);
                Intent intent = new Intent(EndorseActivity.this, SocialNetworkConnectionsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
            }
        });
    }

    /**
     * Does nothing until a person is shown. The dialog reports a confirmed removal back through
     * removePerson.
     */
    private void onClickRemovePerson() {
        if (frontEntity == null) {
            return;
        }
        EndorseRemovePersonDialogFragment endorseRemovePersonDialogFragment = new EndorseRemovePersonDialogFragment();
        endorseRemovePersonDialogFragment.setOnRemovePersonListener(this);
        endorseRemovePersonDialogFragment.show(getSupportFragmentManager(), "removePerson");
    }

    /**
     * Follows or unfollows depending on the entity's current state. This method does not change
     * the button's selected state; onEventMainThread(FollowEvent) does.
     */
    private void onClickFollow() {
        // frontEntity is null until the wheel shows a person (a given person may still be loading)
        if (frontEntity == null) {
            return;
        }
        if (!frontEntity.following()) {
            /* Not already following this person so follow it */
            frontEntity.follow();
        } else {
            /* Already following this person so unfollow */
            frontEntity.unfollow();
        }
    }

    /**
     * ComposeShoutActivity receives an array holding the single front person's id under its
     * ENTITY_IDS key.
     */
    private void onClickShout() {
        if (frontEntity == null) {
            return;
        }
        Intent shoutIntent = new Intent(this, ComposeShoutActivity.class);
        shoutIntent.putExtra(ComposeShoutActivity.ENTITY_IDS(), new String[]{frontEntity.entityID()});
        startActivity(shoutIntent);
        overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
    }

    /**
     * Plays the spin on the minus button and then fakes a left swipe, so the endorsement and the
     * advance to the next person follow the same path as a real swipe. Ignored while input is
     * blocked or no person is shown.
     */
    private void onClickMinus() {
        if (isInputAllowed && frontEntity != null) {
            EndorseActionAnimation endorseActionAnimation = new EndorseActionAnimation(minusButton);
            endorseActionAnimation.setEndorseActionParams(720f, 0f);
            endorseActionAnimation.setDuration(600);
            minusButton.startAnimation(endorseActionAnimation);

            /* Do a simulated touch to get the next person; the swipe sends the endorsement */
            mTouchDownX = 0.0f;
            mTouchDownY = 0.0f;
            // Places the simulated release just past a quarter of the screen width to the left of
            // the zero origin, beyond onTouchUp's one-fifth threshold. Example: width 1080 gives
            // -270 - 1 = -271, and 271 > 216, so the swipe counts and is negative.
            mTouchMoveX = -ShoutGlobal.getScreenWidth(this)/4 - 1;
            MotionEvent simulatedMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mTouchMoveX, 0.0f, 0);
            // The synthetic ACTION_UP has its X at mTouchMoveX; onTouchUp measures it against
            // mTouchDownX, which was set to 0 just above.
            onTouchUp(simulatedMotionEvent);
        }
    }

    /**
     * Mirror of onClickMinus: the simulated release lands at +271 on a 1080 px screen, so
     * onTouchUp sees a positive swipe and sends a positive endorsement.
     */
    private void onClickCheck() {
        if (isInputAllowed && frontEntity != null) {
            EndorseActionAnimation endorseActionAnimation = new EndorseActionAnimation(plusButton);
            endorseActionAnimation.setEndorseActionParams(0f, 720f);
            endorseActionAnimation.setDuration(600);
            plusButton.startAnimation(endorseActionAnimation);

            /* Do a simulated touch to get the next person; the swipe sends the endorsement */
            mTouchDownX = 0.0f;
            mTouchDownY = 0.0f;
            mTouchMoveX = ShoutGlobal.getScreenWidth(this)/4 + 1;
            MotionEvent simulatedMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mTouchMoveX, 0.0f, 0);
            onTouchUp(simulatedMotionEvent);
        }
    }

    /**
     * Endorses the current trait negatively without changing the card, then moves to the person's
     * next trait. It reads frontEntity without a null check, so it needs a person to be shown.
     */
    private void onClickMinusTop() {
        if (isInputAllowed) {
            if (frontEntity.hasEndorsableTraits()) {
                // Blocks the card and the plus, minus and top buttons for 500 ms so one press
                // sends one endorsement.
                disableInputTemporarily(500);

                // Uses the trait shown before this press; frontTrait is replaced only after the
                // call.
                frontEntity.endorse(frontTrait, Constants.ENDORSE_NEG);

                try {
                    // A thrown NoRemainingTraitsException clears frontTrait and shows the
                    // no-more-traits panel.
                    frontTrait = frontEntity.getTrait();
                } catch (NoRemainingTraitsException e) {
                    frontTrait = null;
                    displayNoMoreTraits();
                }
                // With a trait left, the front trait text at child index 1 shows it with a
                // question mark; with none left the drawer is toggled instead.
                if (frontEntity.hasEndorsableTraits()) {
                    try {
                        TextView textView = (TextView) innerTraitContainerLayout.getChildAt(1);
                        textView.setText(frontTrait + "?");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    toggleDrawer();
                }


                // Waits one second on a separate thread, then reloads the drawer on the UI thread
                // so the view changes happen there.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EndorseActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                loadDrawerData();
                            }
                        });
                    }
                }).start();

            }
        }
    }

    /**
     * Positive counterpart of onClickMinusTop; it also checks for the endorse-each-other and
     * five-upvote screens before frontTrait moves on, since both read the trait or endorsements
     * just sent.
     */
    private void onClickCheckTop() {
        if (isInputAllowed) {
            if (frontEntity.hasEndorsableTraits()) {
                disableInputTemporarily(500);

                frontEntity.endorse(frontTrait, Constants.ENDORSE_POS);
                // Both checks run with the trait just endorsed; frontTrait is replaced only after
                // them.
                checkForEndorseEachOther(frontEntity, frontTrait);
                decideToShowEndorsedFiveTimesScreen();

                try {
                    frontTrait = frontEntity.getTrait();
                } catch (NoRemainingTraitsException e) {
                    frontTrait = null;
                    displayNoMoreTraits();
                }

                if (frontEntity.hasEndorsableTraits()) {
                    try {
                        TextView textView = (TextView) innerTraitContainerLayout.getChildAt(1);
                        textView.setText(frontTrait + "?");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    toggleDrawer();
                }



                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EndorseActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                loadDrawerData();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Hides the trait question and the bottom endorse buttons and shows the panel that skips to
     * the next person. INVISIBLE keeps the hidden views' space in the layout.
     */
    private void displayNoMoreTraits() {
        bottomEndorseButtonsLayout2.setVisibility(View.INVISIBLE);
        noMoreTraitsLayout.setVisibility(View.VISIBLE);
        outerTraitContainerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes 0 for the following count and 1 for the followers count. It reads frontEntity without
     * a null check, so it needs a person to be shown.
     */
    private void onClickFollowTextView(int id) {
        ShoutEntity entity = frontEntity;
        Intent intent = new Intent(this, FollowActivity.class);
        intent.putExtra("gd.shout.android.shoutapp.profile.ENTITY_ID", entity.entityID());
        // The extra keys are literal strings that FollowActivity has to read under the same names.
        intent.putExtra("gd.shout.android.shoutapp.profile.WHICH_TEXT_VIEW", (id == R.id.numFollowingTextView) ? 0 : 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
    }

    /**
     * Toggles between the open and closed drawer in one animation run on the picture container;
     * each setter takes a start value and an end value, and the close branch passes the open
     * branch's pairs swapped. It reads frontEntity, so callers make sure a person is shown.
     */
    void toggleDrawer() {
        drawerIsOpen = !drawerIsOpen;

        // The animation drives all of these views, so the per-view calls below only set visibility
        // at its start and end.
        EndorseToggleDrawerAnimation endorseToggleDrawerAnimation = new EndorseToggleDrawerAnimation(
                mainTitleBarLayout,
                drawerTitleBarLayout,
                titleBarRegionView,
                scrollTopRegionView,
                outerTraitContainerLayout,
                innerTraitContainerLayout,
                drawerImageButton,
                picContainerLayout,
                bottomEndorseButtonsLayout,
                bottomEndorseButtonsLayout2,
                noMoreTraitsLayout,
                drawerLayout,
                topLayout,
                topLayoutHeight);
        endorseToggleDrawerAnimation.setDuration(DRAWER_ANIMATION_DURATION);
        // With fill-before, the start values apply before the animation begins.
        endorseToggleDrawerAnimation.setFillBefore(true);
        endorseToggleDrawerAnimation.setInterpolator(new DecelerateInterpolator(1f));
        if (drawerIsOpen) {
            /* Open the drawer */
            endorseToggleDrawerAnimation.setOuterTraitContainerParams(mOuterTraitContainerHeight, mMainTitleBarHeight, mOuterTraitContainerMargin, 0f);
            // Opening collapses the title bar region from its full height to 0.
            endorseToggleDrawerAnimation.setTitleBarRegionParams(mMainTitleBarRegionHeight, 0f);
            // The picture container shrinks to six tenths of its height on open and grows by ten
            // sixths on close, in integer arithmetic. Example: 500 px becomes 500 * 6 / 10 = 300,
            // and on close 300 * 10 / 6 = 500.
            endorseToggleDrawerAnimation.setPictureContainerHeightParams(picContainerLayout.getHeight(), picContainerLayout.getHeight() * 6/10);
            endorseToggleDrawerAnimation.setDrawerButtonRotationParams(0, 180);
            endorseToggleDrawerAnimation.setEndorseWheelItemsAlphaParams(1f, 0f);
            endorseToggleDrawerAnimation.setScrollViewTopRegionParams(mScrollViewHeight, 0f);
            // The upper container rises by a tenth of the screen height. Example: 1920 px gives
            // -192 px.
            endorseToggleDrawerAnimation.setUpperContainerTransYParams(0f, -(screenHeight / 10));
            endorseToggleDrawerAnimation.setTraitTextSizeParams(30f, 22f);
            // The bottom buttons move up by their own height plus 50 px.
            endorseToggleDrawerAnimation.setBottomButtonsTransYParams(0f, -bottomEndorseButtonsLayout2.getHeight() - 50);
            // With no trait left, the animation is told to hide the trait container in its closed
            // state.
            if (!frontEntity.hasEndorsableTraits()) {
                endorseToggleDrawerAnimation.setHideTraitContainerWhenClosed(true);
            }

            endorseToggleDrawerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The drawer title bar is made visible at alpha 0 so it starts fully
                    // transparent.
                    drawerTitleBarLayout.setAlpha(0f);
                    drawerTitleBarLayout.setVisibility(View.VISIBLE);

                    /* If there are no endorable traits, then make it visible at the beginning
                     of the animation, else it will disappear somewhat like downward magic
                     near the end of the animation
                     */
                    if (!frontEntity.hasEndorsableTraits()) {
                        outerTraitContainerLayout.setVisibility(View.VISIBLE);
                        outerTraitContainerLayout.setAlpha(0f);
                    }
                }

                // The card title bar and bottom endorse buttons are hidden only once the animation
                // ends, after they have been animated out.
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomEndorseButtonsLayout2.setVisibility(View.INVISIBLE);
                    mainTitleBarLayout.setVisibility(View.INVISIBLE);
                    // Clearing the flag and enabling the scroll view lets the next vertical swipe
                    // start another toggle.
                    isTogglingDrawer = false;
                    scrollView.setEnabled(true);

                    /* If there are no endorsable traits, hide the no-more-traits layout
                    once the drawer is open
                    */
                    if (!frontEntity.hasEndorsableTraits()) {
                        noMoreTraitsLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            picContainerLayout.startAnimation(endorseToggleDrawerAnimation);
            // The drawer content becomes visible right away, as the animation starts.
            drawerLayout.setVisibility(View.VISIBLE);

            // While the drawer is open, clipping goes back to the recorded values. The three walks
            // share ancestors and were disabled in the order name, main, picture, so a shared
            // ancestor's original flag sits in the name list; restoring in reverse order leaves
            // that original as the final value.
            restoreClipOnParents(picContainerLayout, mPictureContainerParentsClipStates);
            restoreClipOnParents(mainContainerLayout, mMainContainerParentsClipStates);
            restoreClipOnParents(nameContainerLayout, mNameContainerParentsClipStates);
        } else {
            /* Close the drawer */
            endorseToggleDrawerAnimation.setOuterTraitContainerParams(mMainTitleBarHeight, mOuterTraitContainerHeight, 0f, mOuterTraitContainerMargin);
            // Closing grows the scroll view top region from 0 back to its full height, the reverse
            // of the open branch.
            endorseToggleDrawerAnimation.setScrollViewTopRegionParams(0f, mScrollViewHeight);
            endorseToggleDrawerAnimation.setTitleBarRegionParams(0f, mMainTitleBarRegionHeight);
            endorseToggleDrawerAnimation.setFillBefore(true);
            endorseToggleDrawerAnimation.setPictureContainerHeightParams(picContainerLayout.getHeight(), picContainerLayout.getHeight() * 10/6);
            endorseToggleDrawerAnimation.setDrawerButtonRotationParams(180, 360);
            endorseToggleDrawerAnimation.setEndorseWheelItemsAlphaParams(0f, 1f);
            // The upper container returns from a tenth of the screen height above its place to 0.
            endorseToggleDrawerAnimation.setUpperContainerTransYParams(-(screenHeight / 10), 0f);
            endorseToggleDrawerAnimation.setTraitTextSizeParams(22f, 30f);
            endorseToggleDrawerAnimation.setBottomButtonsTransYParams(-bottomEndorseButtonsLayout2.getHeight() - 50, 0f);
            if (!frontEntity.hasEndorsableTraits()) {
                endorseToggleDrawerAnimation.setHideTraitContainerWhenClosed(true);
            }

            endorseToggleDrawerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The trait text and bottom endorse buttons come back only when the person
                    // still has a trait to ask about; otherwise the no-more-traits panel is shown.
                    if (frontEntity.hasEndorsableTraits()) {
                        bottomEndorseButtonsLayout2.setVisibility(View.VISIBLE);
                        innerTraitContainerLayout.setVisibility(View.VISIBLE);
                    }
                    mainTitleBarLayout.setAlpha(0f);
                    mainTitleBarLayout.setVisibility(View.VISIBLE);
                    // The drawer content is scrolled back to the top so the next open starts
                    // there.
                    scrollView.smoothScrollTo(0, 0);
                    if (!frontEntity.hasEndorsableTraits()) {
                        noMoreTraitsLayout.setVisibility(View.VISIBLE);
                    }
                    topTraitsView.closeAll();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The drawer views are hidden only after the animation has finished with them.
                    drawerTitleBarLayout.setAlpha(0f);
                    drawerTitleBarLayout.setVisibility(View.INVISIBLE);
                    drawerLayout.setVisibility(View.GONE);
                    isTogglingDrawer = false;
                    scrollView.setEnabled(true);
                    // With no trait left, the trait container is hidden again after the animation,
                    // which showed it at the start of opening.
                    if (!frontEntity.hasEndorsableTraits()) {
                        outerTraitContainerLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            picContainerLayout.startAnimation(endorseToggleDrawerAnimation);

            // Clipping is turned off again, in the same order as in onCreate, so the restore on
            // the next open pairs up again.
            disableClipOnParents(nameContainerLayout, mNameContainerParentsClipStates);
            disableClipOnParents(mainContainerLayout, mMainContainerParentsClipStates);
            disableClipOnParents(picContainerLayout, mPictureContainerParentsClipStates);
        }
    }


    /**
     * Pushes the front person's counts, score breakdown, history, traits, archetype and stats into
     * the drawer, then hides the spinner. It reads frontEntity, so it needs a person to be shown.
     */
    private void loadDrawerData() {
        // Both the top traits view and the shout feed are given the person's id.
        topTraitsView.setEntityID(frontEntity.entityID());

        ShoutsFeedView shoutsFeedView = (ShoutsFeedView) segmentedControlView.findViewById(R.id.segmented_control_container_shout_feed_view);
        shoutsFeedView.setEntityID(frontEntity.entityID());

        // The counts come from the entity as text and get an English suffix.
        numFollowingTextView.setText(frontEntity.numFollowingText() + " Following");
        numFollowersTextView.setText(frontEntity.numFollowersText() + " Followers");
        segmentedControlView.setScoreBreakdownData(frontEntity.shoutScore(), frontEntity.scoreBreakdown());
        topTraitsView.setTraitData(frontEntity.traits());
        segmentedControlView.setScoreHistory(frontEntity.scoreHistory());
        segmentedControlView.setArchetypeData(frontEntity.archetype());
        segmentedControlView.setShoutStatsData(frontEntity.stats());

        // runOnUiThread runs the Runnable at once when already on the UI thread, which every
        // caller here is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                segmentedControlView.setVisibility(View.VISIBLE);
                linearLayoutFollowViews.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Dismisses the no-more-traits panel and skips to the next person: it restores the trait and
     * button views and then fakes a left swipe like onClickMinus. It skips the isInputAllowed
     * check, and the fake swipe sends an endorsement only if frontTrait is non-null.
     */
    private void onClickGotIt() {
        outerTraitContainerLayout.setVisibility(View.VISIBLE);
        bottomEndorseButtonsLayout2.setVisibility(View.VISIBLE);
        noMoreTraitsLayout.setVisibility(View.GONE);
        topEndorseButtonsLayout.setVisibility(View.VISIBLE);

        EndorseActionAnimation endorseActionAnimation = new EndorseActionAnimation(minusButton);
        endorseActionAnimation.setEndorseActionParams(720f, 0f);
        endorseActionAnimation.setDuration(600);
        minusButton.startAnimation(endorseActionAnimation);

        /* Do a simulated touch to get the next person */
        mTouchDownX = 0.0f;
        mTouchDownY = 0.0f;
        // Same release point as onClickMinus: one pixel past a quarter of the screen width to the
        // left, beyond onTouchUp's one-fifth threshold.
        mTouchMoveX = -ShoutGlobal.getScreenWidth(this)/4 - 1;
        MotionEvent simulatedMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mTouchMoveX, 0.0f, 0);
        onTouchUp(simulatedMotionEvent);
    }

    /**
     * The tutorial overlay is hidden and then removed from its parent, so it no longer takes
     * touches or space; its button is the only caller.
     */
    private void onClickTutorialGotIt() {
        FrameLayout tutorialContainer = (FrameLayout) findViewById(R.id.endorse_tutorial_container);
        tutorialContainer.setVisibility(View.GONE);
        ViewManager parent = (ViewManager) tutorialContainer.getParent();
        parent.removeView(tutorialContainer);
    }

    /**
     * Cycles through three texts by the counter's remainder modulo 3. Example: the first call uses
     * case 0, the second case 1, the fourth case 0 again. Once the counter wraps past
     * Integer.MAX_VALUE the remainder can be negative, matches no case, and the empty initial
     * value is returned.
     */
    private String getNegativeText() {
        String result = "";
        switch (mNegTextCount++ % 3) {
            case 0:
                result = "We've just met";
                break;
            case 1:
                result = "I have no idea";
                break;
            case 2:
                result = "I'm not sure";
                break;
        }
        return result;
    }

    /**
     * Handles gestures on the profile cards. It always returns true, so a card keeps receiving the
     * rest of a gesture even while input is blocked and events are ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isInputAllowed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging is ignored while the drawer is open or the no-more-traits panel is
                    // shown; a touch-down is still recorded.
                    if (!drawerIsOpen && noMoreTraitsLayout.getVisibility() != View.VISIBLE) {
                        onTouchMove(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release is ignored while the no-more-traits panel is shown, so the panel
                    // can only be dismissed by its own tap.
                    if (noMoreTraitsLayout.getVisibility() != View.VISIBLE) {
                        onTouchUp(event);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Stores raw screen coordinates, which stay stable while the card under the finger moves.
     */
    private void onTouchDown(MotionEvent event) {
        mTouchDownX = event.getRawX();
        mTouchDownY = event.getRawY();
    }

    /**
     * Drags the front card with the finger and grows the hidden back card with drag progress,
     * progress = min(1, |dx| / (width / 5)). Example: width 1080 gives a 216 px threshold; dx =
     * 108 gives progress 0.5, a 22.5° tilt, and a back card at half scale and alpha.
     */
    private void onTouchMove(MotionEvent event) {
        mTouchMoveX = event.getRawX();
        float touchMoveY = event.getRawY();

        float progress = Math.min(1.0f, Math.abs(mTouchMoveX - mTouchDownX) / (ShoutGlobal.getScreenWidth(this)/5));

        RoundProfilePicView currentPic = (RoundProfilePicView) picContainerLayout.getChildAt(1);
        RoundProfilePicView nextPic = (RoundProfilePicView) picContainerLayout.getChildAt(0);
        ViewGroup parent = (ViewGroup) currentPic.getParent();
        // Turned off on every move so the tilted card is not cut off at its container's edge.
        parent.setClipChildren(false);

        currentPic.setTranslationX(mTouchMoveX - mTouchDownX);
        currentPic.setTranslationY(touchMoveY - mTouchDownY);
        // Tilts up to 45 degrees, clockwise for a right drag and counterclockwise for a left drag.
        currentPic.setRotation(mTouchMoveX - mTouchDownX > 0 ? (45 * progress) : (-45 * progress));

        // The overlay text is set only when the drag crosses sides, so a left drag keeps one
        // negative text for the whole gesture.
        if (mTouchMoveX - mTouchDownX > 0 && mCurrentSide <= 0) {
            currentPic.setWhiteOverlayText("YES!", getResources().getColor(R.color.shout_green));
            mCurrentSide = 1;
        } else if (mTouchMoveX - mTouchDownX < 0 && mCurrentSide >= 0){
            currentPic.setWhiteOverlayText(getNegativeText(), getResources().getColor(R.color.gray_4));
            mCurrentSide = -1;
        }
        // The overlay scales with the same progress as the tilt.
        currentPic.setWhiteOverlayScale(progress);

        /* Animate the other card as well */
        nextPic.setScaleX(progress);
        // Starting from scale 0 and alpha 0, set in loadBackProfile, the next card grows in as the
        // drag moves further.
        nextPic.setScaleY(progress);
        nextPic.setAlpha(progress);
    }

    /**
     * Chooses among three outcomes from how far the release is from the touch-down point: past a
     * fifth of the screen width the card leaves and the next person comes forward, exactly zero
     * toggles the drawer as a tap, and anything else snaps back. Nothing happens while the drawer
     * is open.
     */
    private void onTouchUp(MotionEvent event) {
        /* Only animate when the drawer is not open */
        if (!drawerIsOpen) {
            // Child index 1 of each container is the front view and index 0 the next person's
            // view, as kept by the refill methods.
            RoundProfilePicView currentPic = (RoundProfilePicView) picContainerLayout.getChildAt(1);
            ViewGroup parent = (ViewGroup) currentPic.getParent();
            parent.setClipChildren(false);
            RoundProfilePicView nextPic = (RoundProfilePicView) picContainerLayout.getChildAt(0);
            TextView currentNameText = (TextView) nameContainerLayout.getChildAt(1);
            TextView nextNameText = (TextView) nameContainerLayout.getChildAt(0);
            TextView currentTraitText = (TextView) innerTraitContainerLayout.getChildAt(1);
            TextView nextTraitText = (TextView) innerTraitContainerLayout.getChildAt(0);
            // Measured from the release event itself, while the next-profile animation starts from
            // mTouchMoveX; the simulated button presses set both to the same value.
            float totalDeltaX = Math.abs(event.getRawX() - mTouchDownX);
            boolean onTheRight = event.getRawX() - mTouchDownX > 0;
            // Example: on a 1080 px screen the threshold is 216 px, so a release 250 px to the
            // right counts as a positive swipe.
            if (totalDeltaX > (ShoutGlobal.getScreenWidth(this)/5) ) {
                // Copied into a final local because the animation listener reads it later.
                final boolean isPositive = onTheRight;
                /* Animate to the next profile card */
                EndorseTouchUpAnimateToNextProfileAnimation animation = new EndorseTouchUpAnimateToNextProfileAnimation(this, mTouchMoveX, mTouchDownX, currentPic, nextPic, currentNameText, nextNameText, currentTraitText, nextTraitText, minusButton, plusButton);
                animation.setDuration(400);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Blocks input for 500 ms while the transition runs, and resets the side
                        // so the next drag sets its overlay text again.
                        disableInputTemporarily(500);
                        mCurrentSide = 0;
                        // Removing the front views at once moves the next person's views to index
                        // 1; setupEndorseWheelProfile then adds fresh views at index 0.
                        nameContainerLayout.removeViewAt(1);
                        picContainerLayout.removeViewAt(1);
                        innerTraitContainerLayout.removeViewAt(1);

                        /* If touch up success send message to server */
                        if (frontTrait != null) {
                            // frontEntity still holds the departing person here; the endorsement
                            // has to be sent before setupEndorseWheelProfile replaces frontEntity
                            // and frontTrait.
                            ShoutEntity entity = frontEntity;
                            if (isPositive) {
                                entity.endorse(frontTrait, Constants.ENDORSE_POS);
                                checkForEndorseEachOther(entity, frontTrait);
                                decideToShowEndorsedFiveTimesScreen();
                            } else {
                                entity.endorse(frontTrait, Constants.ENDORSE_NEG);
                            }
                        }
                        // Counts every successful swipe, simulated ones too, before the share
                        // screen check reads it, so the first swipe tests 1.
                        swipeCounter++;
                        decideToShowShareScreen();
                        // backEntity becomes the front; if it is null, setupEndorseWheelProfile
                        // falls back to RandomEntityManager.
                        setupEndorseWheelProfile(backEntity);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                currentPic.startAnimation(animation);
            } else if (totalDeltaX == 0) {
                // A release at exactly the touch-down X is treated as a tap and toggles the
                // drawer.
                toggleDrawer();
            } else {
                /* Animate the current profile card to go back to the center*/
                EndorseTouchUpAnimateToCurrentProfileAnimation animation = new EndorseTouchUpAnimateToCurrentProfileAnimation(currentPic, nextPic, currentNameText, nextNameText);
                // Moves the card back to the centre and takes the next card back to its hidden
                // state.
                animation.setDuration(400);
                currentPic.startAnimation(animation);
            }
        }
    }



    /**
     * Clears the flag at once and sets it again from a new thread after the given milliseconds.
     * Calls don't extend each other: each thread sets the flag back after its own delay. An
     * interrupted sleep returns without setting the flag.
     */
    private void disableInputTemporarily(final int length) {
        isInputAllowed = false;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(length);
                } catch (InterruptedException e) {
                    return;
                }
                isInputAllowed = true;
            }
        }).start();
    }

    /**
     * Looks the trait up in five trait sets in a fixed order (HOOT, BIRDS, GREATMINDS, TWOOFAKIND,
     * PEAS), and the first match names the type. Then, on the UI thread, it finds the trait among
     * the entity's traits and opens EndorseEachOtherActivity when the entity's own id is among
     * that trait's endorsers.
     */
    private void checkForEndorseEachOther(final ShoutEntity entity, final String trait) {
        // Null entity, trait or trait list means no check and no screen.
        if (entity == null || trait == null || entity.traits() == null) {
            return;
        }

        
        boolean showEndorseEachOther = false;
        // Stays empty unless a set matches, and is passed as the TRAITTYPE extra.
        String traitType = "";

        // HOOT
        for (int i = 0; i < EndorseEachOtherActivity.TRAITSET_HOOT.length; i++) {
            // Matching uses equals, so it is case-sensitive and exact.
            if (EndorseEachOtherActivity.TRAITSET_HOOT[i].equals(trait)) {
                traitType = "HOOT";
                showEndorseEachOther = true;
                break;
            }
        }

        // BIRDS
        for (int i = 0; showEndorseEachOther == false &&
                i < EndorseEachOtherActivity.TRAITSET_BIRDS.length; i++) {
            // Each later loop's condition stops as soon as an earlier set has matched, so a trait
            // listed in several sets takes the first set's type.
            if (EndorseEachOtherActivity.TRAITSET_BIRDS[i].equals(trait)) {
                traitType = "BIRDS";
                showEndorseEachOther = true;
                break;
            }
        }

        // GREATMINDS
        for (int i = 0; showEndorseEachOther == false &&
                i < EndorseEachOtherActivity.TRAITSET_GREATMINDS.length; i++) {
            if (EndorseEachOtherActivity.TRAITSET_GREATMINDS[i].equals(trait)) {
                traitType = "GREATMINDS";
                showEndorseEachOther = true;
                break;
            }
        }

        // TWOOFAKIND
        for (int i = 0; showEndorseEachOther == false &&
                i < EndorseEachOtherActivity.TRAITSET_TWOOFAKIND.length; i++) {
            if (EndorseEachOtherActivity.TRAITSET_TWOOFAKIND[i].equals(trait)) {
                traitType = "TWOOFAKIND";
                showEndorseEachOther = true;
                break;
            }
        }

        // PEAS
        for (int i = 0; showEndorseEachOther == false &&
                i < EndorseEachOtherActivity.TRAITSET_PEAS.length; i++) {
            if (EndorseEachOtherActivity.TRAITSET_PEAS[i].equals(trait)) {
                traitType = "PEAS";
                showEndorseEachOther = true;
                break;
            }
        }

        /* If we need to show the screen, then do so */
        if (showEndorseEachOther) {
            final String finalTraitType = traitType;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when the entity's trait list has no trait with this name, and
                    // then no screen opens.
                    List<String> endorsers = null;
                    List<Trait> traits = entity.traits();
                    for (Trait t : traits){
                        if (t.traitName().equals(trait)){
                            endorsers = t.endorsers();
                            break;
                        }
                    }

                    if (endorsers != null) {
                        for (String s : endorsers) {
                            // The screen is started once for every endorser entry equal to the
                            // entity's id.
                            if (entity.entityID().equals(s)) {
                                Intent intent = new Intent(EndorseActivity.this, EndorseEachOtherActivity.class);
                                intent.putExtra("ENTITY_ID", entity.entityID());
                                intent.putExtra("TRAIT", trait);
                                intent.putExtra("TRAITTYPE", finalTraitType);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
                            }
                        }
                    }
                }
            });
        }
    }




    /**
     * Package-private count of successful swipes for this activity instance; it starts at 0 each
     * time the activity is created.
     */
    int swipeCounter = 0;
    /**
     * Asks the server for the count of endorsable contacts and opens the share screen on every
     * 100th swipe, or every 20th swipe when fewer than 10 contacts remain. Example: swipe 40 with
     * 5 contacts opens it, swipe 40 with 12 does not, swipe 100 always does.
     */
    private void decideToShowShareScreen() {

        ShoutNetworking.getInstance().getEndorsableContactCount(new CompletionListener<Integer>() {
            @Override
            public void complete(Integer result) {
                // swipeCounter is read when the reply arrives, so swipes made while the request
                // was pending are counted.
                if (swipeCounter % 100 == 0 || (swipeCounter % 20 == 0 && result < 10)) {
                    Intent intent = new Intent(EndorseActivity.this, EndorseShareActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
                }
            }
        });
    }

    /**
     * Opens the five-upvote screen for a person without a shout handle once your positive
     * endorsements of them reach exactly five; a sixth upvote doesn't open it again.
     */
    private void decideToShowEndorsedFiveTimesScreen() {

        /* If this person already has a shout handle, then don't send */
        if (frontEntity.shoutHandle() != null && frontEntity.shoutHandle().length() != 0) {
            // A non-empty handle means the person already uses Shout, so no screen opens.
            return; /* return early */
        }

        List<Endorsement> myEndorsements = frontEntity.myEndorsements();
        int numUpvotes = 0;
        List<String> upvotedTraits = new ArrayList<>();
        for (int i = 0; i < myEndorsements.size(); i++) {
            Endorsement e = myEndorsements.get(i);
            // Only endorsements with a state above 0 count as upvotes, and their trait names are
            // collected for the screen.
            if (e.state() > 0) {
                numUpvotes++;
                upvotedTraits.add(e.traitName());
            }
        }

        /* Reached five upvotes, display our screen */
        if (numUpvotes == 5) {
            Intent endorsedFiveTimes = new Intent(this, EndorsedFiveTimesActivity.class);
            endorsedFiveTimes.putExtra("username", frontEntity.name());
            // With exactly five upvotes the list holds five names, which fills the five-slot array
            // passed to toArray.
            String[] traitsArray = new String[5];
            traitsArray = upvotedTraits.toArray(traitsArray);
            endorsedFiveTimes.putExtra("traits", traitsArray);
            endorsedFiveTimes.putExtra("pic_url", frontEntity.profilePicURL());
            endorsedFiveTimes.putExtra("ENTITY_ID", frontEntity.entityID());

            startActivity(endorsedFiveTimes);
            overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
        }
    }

    /**
     * Shows the given entity on the endorse wheel, or the next random entity if none is given.
     */
    private void setupEndorseWheelProfile(ShoutEntity backingEntity) {
        // A given entity wins; otherwise the next random one is taken. If both are null, an error
        // dialog shows and either of its buttons leaves the screen.
        if (backingEntity != null) {
            frontEntity = backingEntity;
        } else {
            frontEntity = RandomEntityManager.getInstance().get();
        }
        if (frontEntity == null) {
            // Posted to the UI thread because this method can be reached from a completion
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogFactory.getErrorDialog(EndorseActivity.this, R.string.something_went_wrong)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog leaves the screen too, so the user
                                    // can't stay on an empty wheel.
                                    onBackPressed();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onBackPressed();
                                }
                            }).show();
                }
            });
        } else {
            // The views are refilled first because loadFrontProfile and loadBackProfile read child
            // indexes 1 and 0, and a swipe has just removed the front ones.
            refillEndorseWheelWithViews();
            loadFrontProfile(frontEntity);
            loadBackProfile();

            // Shows the no-more-traits panel when the new front person has no trait left to ask
            // about.
            if (!frontEntity.hasEndorsableTraits()) {
                displayNoMoreTraits();
            }

            /* Show the progress bar and hide the drawer lower containers until they've been loaded */
            progressBar.setVisibility(View.VISIBLE);
            // Drawer sections are hidden behind the spinner until loadDrawerData fills them.
            segmentedControlView.setVisibility(View.GONE);
            linearLayoutFollowViews.setVisibility(View.GONE);

            loadDrawerData();
        }
    }

    /**
     * Resets every transform because the view at index 1 is often the former back card, left at
     * scale 0 and alpha 0 by loadBackProfile, or moved by the swipe animation. Its parameter is
     * the field frontEntity at the only call site.
     */
    private void loadFrontProfile(ShoutEntity frontEntity) {
        RoundProfilePicView profilePicView = (RoundProfilePicView) picContainerLayout.getChildAt(1);
        profilePicView.setGetScoreVisible(true);
        profilePicView.configure(frontEntity);
        profilePicView.setTranslationX(0f);
        profilePicView.setTranslationY(0f);
        profilePicView.setScaleX(1f);
        profilePicView.setScaleY(1f);
        profilePicView.setAlpha(1f);

        TextView nameTextView = (TextView) nameContainerLayout.getChildAt(1);
        nameTextView.setText(frontEntity.name());
        nameTextView.setTranslationY(0f);
        nameTextView.setScaleX(1f);
        nameTextView.setScaleY(1f);
        nameTextView.setAlpha(1f);

        // The trait text's offset, set to 100 in loadTraitViews, is cleared here so the front
        // question sits in place.
        TextView traitText = (TextView) innerTraitContainerLayout.getChildAt(1);
        traitText.setTranslationY(0f);
        traitText.setScaleX(1f);
        traitText.setScaleY(1f);
        traitText.setAlpha(1f);
        try {
            // When no trait remains, frontTrait is cleared and the no-more-traits panel is shown.
            frontTrait = frontEntity.getTrait();
            traitText.setText(frontTrait + "?");
        } catch (NoRemainingTraitsException e) {
            frontTrait = null;
            displayNoMoreTraits();
        }

        // The follow button's selected state mirrors whether the user already follows this person.
        followButton.setSelected(frontEntity.following());

        String shoutHandle = frontEntity.shoutHandle();
        // Null and empty handles both count as no Shout account, which shows the invite button.
        if (shoutHandle != null && !shoutHandle.equals("")) {
            /* Then this person is a Shout User! and invite button not to be shown */
            inviteButton.setVisibility(View.GONE);
        } else {
            inviteButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Takes the next person from RandomEntityManager and puts them on the hidden views at index 0.
     * When it returns null, the back views keep what they had and backEntity is null, so the next
     * swipe falls back to RandomEntityManager.
     */
    private void loadBackProfile() {
        backEntity = RandomEntityManager.getInstance().get();

        if (backEntity != null) {
            RoundProfilePicView profilePicView = (RoundProfilePicView) picContainerLayout.getChildAt(0);
            profilePicView.setGetScoreVisible(true);
            profilePicView.configure(backEntity);
            profilePicView.setTranslationX(0f);
            // Scale 0 and alpha 0 hide the card until onTouchMove grows it with drag progress.
            profilePicView.setAlpha(0f);
            profilePicView.setScaleX(0f);
            profilePicView.setScaleY(0f);

            TextView nameTextView = (TextView) nameContainerLayout.getChildAt(0);
            nameTextView.setAlpha(0f);
            nameTextView.setText(backEntity.name());

            // Only the trait text's alpha is set here; its text is set when this view becomes the
            // front in loadFrontProfile.
            TextView traitText = (TextView) innerTraitContainerLayout.getChildAt(0);
            traitText.setAlpha(0f);
        }
    }

    /**
     * Each call tops up its container to two views, so the order of the three calls doesn't
     * matter.
     */
    private void refillEndorseWheelWithViews() {
        loadNameViews();
        loadTraitViews();
        loadUserPictureViews();
    }

    private void loadNameViews() {
        // New name views go in at index 0, the back slot; the style is set in code because these
        // views aren't inflated.
        while (nameContainerLayout.getChildCount() < 2) {
            TextView cardNameTextView = new TextView(this);
            cardNameTextView.setTextSize(22);
            cardNameTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            cardNameTextView.setTextColor(getResources().getColor(R.color.gray_4));
            nameContainerLayout.addView(cardNameTextView, 0);
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) cardNameTextView.getLayoutParams();
            nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cardNameTextView.setLayoutParams(nameParams);
        }
    }

    private void loadTraitViews() {

        // New trait views start 100 px lower; loadFrontProfile resets that offset when a view
        // becomes the front.
        while (innerTraitContainerLayout.getChildCount() < 2) {
            TextView cardTraitTextView = new TextView(this);
            cardTraitTextView.setTextColor(Color.WHITE);
            cardTraitTextView.setTextSize(30f);
            cardTraitTextView.setTranslationY(100f);
            innerTraitContainerLayout.addView(cardTraitTextView, 0);
            RelativeLayout.LayoutParams cardTraitParams = (RelativeLayout.LayoutParams) cardTraitTextView.getLayoutParams();
            cardTraitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // 26 is in raw pixels, not dp, so the gap varies with screen density.
            cardTraitParams.topMargin = 26;
            cardTraitTextView.setLayoutParams(cardTraitParams);
        }
    }


    @Override
    public void removePerson() {
        // The ignore goes first: requests run in order, so the queue's refill can't hand the person back.
        ShoutNetworking.getInstance().putIgnore(frontEntity.entityID());
        // The local queue drops the person too, so RandomEntityManager doesn't hand them out again
        // from memory.
        RandomEntityManager.getInstance().remove(frontEntity);
        /* Do a simulated bottom button press */
        onClickMinus();
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view there is nothing to hide.
     */
    @Override
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimension resource by name; getIdentifier returns 0 when it
        // doesn't exist, and the height is then 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight for the navigation bar; the result is subtracted in the
     * top layout height calculation.
     */
    public int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Shows the endorse tooltip cover above all sibling views; one tap on it hides both the cover
     * and the given tooltip image. The cover stays in the layout for the next call.
     */
    @Override
    public void blockByTooltip(final ImageView tooltip) {
        final View toolTipView = findViewById(R.id.endorse_tooltip);
        toolTipView.setVisibility(View.VISIBLE);
        toolTipView.bringToFront();
        toolTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setVisibility(View.INVISIBLE);
                toolTipView.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Opens the wheel for a given person unless the id is null or belongs to the current user.
     * Both checks run inside the callback after the current user's entity has loaded. The context
     * must be an Activity because the transition is applied through a cast.
     */
    public static void startWithEntity(final Context context, final String entityID) {
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(ShoutEntity item) {
                if (entityID == null) {
                    return;
                }
                // Comparing with the current user's own id keeps the user from being shown on
                // their own wheel.
                if (entityID.equals(item.entityID())) {
                    return;
                }
                // The ENTITY_ID extra makes onCreate fetch this person instead of taking one from
                // the random queue.
                Intent intent = new Intent(context, EndorseActivity.class);
                intent.putExtra("ENTITY_ID", entityID);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_no_change);
            }
        });
    }
}
