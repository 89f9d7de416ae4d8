/*
 * Renders one comment: the author's picture, name and handle, the message text, the date, and a
 * love button with its count. The caller fills it in through the setters. setEntity and
 * setCommentID must be called before any click, because the profile clicks open EndorseActivity
 * with the entity's id and the love button sends like or unlike for the comment id. setMessage and
 * setLoved fetch entities through EntityStore and then post their view changes with runOnUiThread,
 * so the view's context must be an Activity. numLoves is the local count that setLove moves up or
 * down.
 */
package gd.shout.android.shoutapp.comment;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.endorsewheel.EndorseActivity;
import gd.shout.android.shoutapp.util.StyleUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CommentView extends LinearLayout implements View.OnClickListener {

    public RoundProfilePicView profilePic;
    private TextView nameTextView, shoutHandleTextView, messageTextView, dateTextView, numLikesTextView;
    private ImageButton likeButton;

    private String commentId;
    private ShoutEntity entity;
    private int numLoves = 0;

    public CommentView(Context context) {
        super(context);
        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the child views exist however the view is created. The
     * picture, name and handle share one click path to the profile screen.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_view, this);
        profilePic = (RoundProfilePicView) findViewById(R.id.commentProfilePic);
        profilePic.setScoreVisible(false);
        profilePic.setOnClickListener(this);
        nameTextView = (TextView) findViewById(R.id.name);
        nameTextView.setOnClickListener(this);
        shoutHandleTextView = (TextView) findViewById(R.id.shouthandle);
        shoutHandleTextView.setOnClickListener(this);
        messageTextView = (TextView) findViewById(R.id.message);
        // LinkMovementMethod lets any clickable spans in the message respond to taps.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        dateTextView = (TextView) findViewById(R.id.date);
        likeButton = (ImageButton) findViewById(R.id.buttonLikeComment);
        numLikesTextView = (TextView) findViewById(R.id.likes);

        likeButton.setOnClickListener(this);
    }

    public void setEntity(ShoutEntity entity) {
        this.entity = entity;
    }

    public void setNumLoves(int numLoves) {
        this.numLoves = numLoves;
        // The singular form is used only for exactly 1; a count of 0 shows "0 loves".
        if (numLoves == 1) {
            numLikesTextView.setText("1 love");
        } else {
            numLikesTextView.setText(Integer.toString(this.numLoves) + " loves");
        }
    }

    public void setSourceName(String name) {
        nameTextView.setText(name);
    }

    public void setShoutHandle(String handle) {
        // Prefixes the handle with an at sign and a space, so "abc" shows as "@ abc".
        shoutHandleTextView.setText("@ " + handle);
    }

    public void setCommentID(String id) {
        this.commentId = id;
    }

    public void setMessage(final String message, final List<String> taggedEntityIDs) {
        // Without tag ids the plain text is set right away; with them, the text appears only after
        // every tagged entity has been looked up.
        if (taggedEntityIDs == null) {
            messageTextView.setText(message);
        } else {
            // A new thread is used because latch.await blocks until each lookup calls back. An
            // empty id list gives a zero count and no wait.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ShoutEntity[] taggedEntities = new ShoutEntity[taggedEntityIDs.size()];

                    final CountDownLatch latch = new CountDownLatch(taggedEntities.length);
                    for (int i = 0; i < taggedEntities.length; i++) {
                        // Writes by index, so the entities stay in the id list's order when passed
                        // to styleMentions.
                        final int finalI = i;
                        EntityStore.getInstance().getEntityById(taggedEntityIDs.get(i),
                                new CompletionListener<ShoutEntity>() {
                                    @Override
                                    public void complete(ShoutEntity result) {
                                        taggedEntities[finalI] = result;
                                        latch.countDown();
                                    }
                                });
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Hashtags are styled first, and then mentions are styled on the same builder
                    // against the entities that were looked up.
                    final Editable span = StyleUtil.styleMentions(getContext(), StyleUtil.styleHashtags(getContext(), new SpannableStringBuilder(message), true), Arrays.asList(taggedEntities));

                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageTextView.setText(span);
                        }
                    });

                }
            }).start();
        }
    }

    public void setDate(String date) {
        dateTextView.setText(date);
    }

    /**
     * Selects the love button, without changing the count, when the current user is in the list.
     */
    public void setLoved(final List<String> likesList) {
        EntityStore.getInstance().getMyEntity(new CompletionListener<ShoutEntity>() {
            @Override
            public void complete(final ShoutEntity me) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null likes list leaves the button unselected.
                        likeButton.setSelected(likesList != null && likesList.contains(me.entityID()));
                    }
                });
            }
        });
    }

    /**
     * Moves the stored numLoves by exactly one before showing it; for example, 4 loves with love
     * set to true gives "5 loves".
     */
    public void setLove(boolean love) {
        likeButton.setSelected(love);
        if (love) {
            setNumLoves(++numLoves);
        } else {
            setNumLoves(--numLoves);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentProfilePic:
                EndorseActivity.startWithEntity(getContext(), entity.entityID());
                break;
            case R.id.name:
                EndorseActivity.startWithEntity(getContext(), entity.entityID());
                break;
            case R.id.shouthandle:
                EndorseActivity.startWithEntity(getContext(), entity.entityID());
                break;
            case R.id.buttonLikeComment:
                // The selected state decides which request is sent. The button and count change at
                // once, and nothing here waits on the request's result.
                if (likeButton.isSelected()) {
                    ShoutNetworking.getInstance().unlikeComment(commentId);
                    setLove(false);
                } else {
                    ShoutNetworking.getInstance().likeComment(commentId);
                    setLove(true);
                }
                break;
        }
    }
}
