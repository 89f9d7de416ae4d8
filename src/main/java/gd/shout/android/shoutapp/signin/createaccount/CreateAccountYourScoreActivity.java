/*
 * Shows a new user's first name, profile picture, score bars and a sentence giving their score and
 * percentile, then leads on to the trait screen. Two independent requests fill the screen.
 * EntityStore.getMyEntity supplies the name, picture and breakdown, while
 * ShoutNetworking.getPercentile is followed by a second getMyEntity call for the score. The
 * greeting and the message can therefore appear in either order. As a ToolTipContext, it also puts
 * an overlay over the screen while a tooltip is shown.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.ToolTipContext;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.profile.ScoreBreakdownView;

public class CreateAccountYourScoreActivity extends Activity implements View.OnClickListener, ToolTipContext {
        /**
         * These are joined around the score and the percentile. For example, score 72 and
         * percentile 15 give "Your Shout Score of 72 puts you in the top 15% for the values ...".
         */
        private final String MESSAGE_FRAGMENT_1 = "Your Shout Score of ";
        private final String MESSAGE_FRAGMENT_2 = " puts you in the top ";
        private final String MESSAGE_FRAGMENT_3 = "% for the values you display in social media posts. Next, we need to see what friends say about you.";

        private TextView mTextViewGreetings;
        private TextView mTextViewMessage;
        private RoundProfilePicView mRoundProfilePic;
        private ScoreBreakdownView mScoreBreakDown;

        /**
         * Full-screen layer that blockByTooltip shows; its click listener is set there.
         */
        private FrameLayout mTooltipOverlay;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_create_account_your_score);

                ((ImageButton)findViewById(R.id.forward_button)).setOnClickListener(this);

                mTextViewGreetings = (TextView) findViewById(R.id.greetings);
                mTextViewMessage = (TextView) findViewById(R.id.message);
                mRoundProfilePic = (RoundProfilePicView) findViewById(R.id.round_profile_pic);
                mScoreBreakDown = (ScoreBreakdownView) findViewById(R.id.score_breakdown);
                mScoreBreakDown.onlyShowBars();

                mTooltipOverlay = (FrameLayout) findViewById(R.id.tooltip_overlay);

                EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                        @Override
                        public void complete(final ShoutEntity entity) {
                                // The first name is the text before the first space, so "Sam Lee"
                                // gives "Sam", and a name without a space is used whole. It is
                                // worked out in the callback and captured as final for the UI
                                // runnable.
                                String name = entity.name();
                                final String firstName;
                                if(name.contains(" ")) {
                                        firstName = name.substring(0, name.indexOf(" "));
                                } else {
                                        firstName = name;
                                }
                                // The view updates come from a network callback, so they are
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                mRoundProfilePic.configure(entity);
                                                mTextViewGreetings.setText(String.format("Hi %s!", firstName));
                                                mScoreBreakDown.setScoreBreakdownData(entity.scoreBreakdown());
                                        }
                                });
                        }
                });

                ShoutNetworking.getInstance().getPercentile(new CompletionListener<Integer>() {
                        @Override
                        public void complete(final Integer percentile) {

                                // The score comes from a fresh getMyEntity call nested in the
                                // percentile callback, so both numbers are known when the message
                                // is built.
                                EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
                                        @Override
                                        public void complete(ShoutEntity entity) {
                                                final int score = entity.shoutScore();
                                                runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                mTextViewMessage.setText(MESSAGE_FRAGMENT_1 + score + MESSAGE_FRAGMENT_2 + String.valueOf(percentile) + MESSAGE_FRAGMENT_3);
                                                        }
                                                });
                                        }
                                });

                        }
                });

        }


        /**
         * Opens the home screen in a new task without calling super, so back neither finishes this
         * screen nor returns to phone verification.
         */
        @Override
        public void onBackPressed() {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                switch (id) {

                        case R.id.forward_button:
                                // Stores signup state 4 before opening the trait selection screen
                                // with the upward slide.
                                ShoutNetworking.getInstance().setSignupState(4);
                                Intent intent = new Intent(this, CreateAccountTopStrengthsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom_with_fade, R.anim.slide_out_top_with_fade);
                                break;
                }
        }

        /**
         * Shows the overlay and raises the breakdown, then the overlay. bringToFront moves a view
         * to the top of its parent's child order, so the overlay, raised last, sits above the
         * breakdown when they share a parent. Tapping the overlay hides both the given tooltip and
         * the overlay.
         */
        @Override
        public void blockByTooltip(final ImageView tooltip) {
                mTooltipOverlay.setVisibility(View.VISIBLE);
                mScoreBreakDown.bringToFront();
                mTooltipOverlay.bringToFront();
                // Each call replaces the overlay's click listener, so a tap hides only the tooltip
                // passed most recently.
                mTooltipOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                tooltip.setVisibility(View.INVISIBLE);
                                mTooltipOverlay.setVisibility(View.INVISIBLE);
                        }
                });
        }
}
