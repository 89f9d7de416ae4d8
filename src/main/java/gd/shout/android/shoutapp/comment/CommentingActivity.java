/*
 * Shows a single shout with its comments and lets the user post a new comment. onCreate wires up
 * the views and reads the post ID from the intent. It then makes sure global data is loaded before
 * createPost builds the shout view. Only once that view exists does loadData fetch the comments
 * and rebuild the list, so the comment list always depends on shoutPostView being set. Network
 * callbacks move back onto the UI thread before they touch views. Sending a comment checks and
 * filters the text, posts it, and on success reloads the list and broadcasts a ReloadShoutsEvent.
 */
package gd.shout.android.shoutapp.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutComment;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.event.ReloadShoutsEvent;
import gd.shout.android.shoutapp.feed.ShoutPostView;
import gd.shout.android.shoutapp.util.AlertDialogFactory;
import gd.shout.android.shoutapp.util.ProfanityFilter;
import gd.shout.android.shoutapp.util.StyleUtil;

import java.util.List;

public class CommentingActivity extends FragmentActivity implements View.OnClickListener {
  private LinearLayout mLayoutComments;
  private FrameLayout mLayoutShout;
  private EditText mCommentBox;

  /**
   * Recreated on every loadData call; onClick matches clicks against this exact instance.
   */
  private LoveInfoStripView mLoveInfoStripView;

  /**
   * Null until createPost's callback succeeds; loadData and sendMessage rely on it after that.
   */
  private ShoutPostView shoutPostView;

  /**
   * Read from the "POST_ID" intent extra in onCreate; used both to build the shout view and to
   * fetch its comments.
   */
  private String postID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comments);

    // Close button listener
    ImageButton shoutCloseButton = (ImageButton) findViewById(R.id.btnShoutCloseButton);
    shoutCloseButton.setOnClickListener(this);

    mLayoutShout = (FrameLayout) findViewById(R.id.layout_shout);
    mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);
    mCommentBox = (EditText) findViewById(R.id.etxt_comment_view);

    // The Send action on the soft keyboard posts the comment; any other editor action returns
    // false so default handling continues.
    mCommentBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          sendMessage();
          return true;
        }
        return false;
      }
    });

    mCommentBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The watcher detaches itself while styling, so changes made through the Editable during
        // styling don't call back into it recursively; it reattaches afterwards.
        mCommentBox.removeTextChangedListener(this);

        // Mentions are styled first, and the resulting Spannable then gets hashtag styling.
        Spannable targets = StyleUtil.styleMentions(CommentingActivity.this, s, null);
        StyleUtil.styleHashtags(CommentingActivity.this, targets, false);

        mCommentBox.addTextChangedListener(this);
      }
    });

    this.postID = getIntent().getStringExtra("POST_ID");
    
    // createPost runs either after global data finishes loading or straight away if it already
    // has; the Boolean result of loading is not checked.
    if (!ShoutGlobal.globalDataLoaded) {
      ShoutGlobal.loadGlobalData(new CompletionListener<Boolean>() {
        @Override
        public void complete(Boolean result) {
          createPost();
        }
      });
    } else {
      createPost();
    }
  }
  
  private void createPost() {
    // The callback may run off the UI thread, so every view change inside it is posted with
    // runOnUiThread.
    ShoutPostView.create(this, new CompletionListener<ShoutPostView>() {
      @Override
      public void complete(ShoutPostView result) {
        // A null view means the shout could not be built; an error dialog is shown and comments
        // are never loaded.
        if (result == null) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              AlertDialogFactory.getErrorDialog(CommentingActivity.this, R.string.error_creating_shout_post).setPositiveButton(getResources().getString(R.string.error_button_text_ok), null).show();
            }
          });
        } else {
          shoutPostView = result;

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              shoutPostView.setShadowEnabled(false);
              mLayoutShout.addView(shoutPostView);
            }
          });

          // Comments are loaded only after shoutPostView is assigned, because loadData reads its
          // love count.
          loadData();
        }
      }
    }, this.postID, false, false);
  }

  private void loadData() {
    // Rebuilds the comment list from the server; it runs once after the shout view loads and again
    // after each comment is posted.
    ShoutNetworking.getInstance().getCommentsForPost(postID, 25, new CompletionListener<List<ShoutComment>>() {
      @Override
      public void complete(final List<ShoutComment> comments) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mLoveInfoStripView = new LoveInfoStripView(CommentingActivity.this);
            mLoveInfoStripView.setNumLoves(shoutPostView.numLoves());
            mLoveInfoStripView.setOnClickListener(CommentingActivity.this);

            // Clearing first makes repeated loads replace the list instead of appending
            // duplicates, and keeps the love strip as the top row.
            mLayoutComments.removeAllViews();
            mLayoutComments.addView(mLoveInfoStripView);

            // A null list leaves only the love strip.
            if (comments != null) {
              for (ShoutComment comment: comments) {
                final CommentView commentView = new CommentView(CommentingActivity.this);
                commentView.setMessage(comment.getMessage(), comment.getTaggedUsers());
                commentView.setDate(ShoutGlobal.getTimeElapsedText(comment.getTimestamp()));

                // The author is fetched asynchronously, so the row is added right away and its
                // name and picture are filled in later on the UI thread.
                EntityStore.getInstance().getEntityById(comment.getSourceID(), new CompletionListener<ShoutEntity>() {
                  @Override
                  public void complete(final ShoutEntity result) {
                    // An author who can't be loaded (e.g. a deleted account) leaves the row
                    // without name and picture.
                    if (result == null) {
                      return;
                    }
                    CommentingActivity.this.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        commentView.profilePic.configure(result);
                        commentView.profilePic.setScoreVisible(true);
                        commentView.setSourceName(result.name());
                        commentView.setEntity(result);
                      }
                    });
                  }
                });

                commentView.setShoutHandle(comment.getSourceHandle());
                commentView.setNumLoves(comment.getLikes());
                commentView.setLoved(comment.getLikesList());
                commentView.setCommentID(comment.getCommentID());

                addComment(commentView);
              }
            }
          }
        });
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnShoutCloseButton:
        onBackPressed();
        break;
      default:
        // The strip has no layout ID, so it is matched by identity in the default branch; it
        // exists only after loadData has run.
        if (v == mLoveInfoStripView) {
          shoutPostView.startAmountOfLovesActivity(this);
        }
        break;
    }
  }

  /**
   * Appends the row and then a 1dp gray divider, so every comment, including the last, is followed
   * by a separator.
   */
  public void addComment(CommentView view) {
    mLayoutComments.addView(view);

    View separator = new View(this);
    separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(1, this)));
    separator.setBackgroundResource(R.color.shoutGray);
    mLayoutComments.addView(separator);
  }

  private void sendMessage() {
    // Nothing is sent until the shout view has loaded, because its post ID is needed.
    if (shoutPostView == null) {
      return;
    }

    String comment = mCommentBox.getText().toString();
    // Whitespace-only input such as "   " trims to empty and is ignored.
    if (comment.trim().equals("")) {
      return;
    }

    // Text flagged by the profanity filter is not sent, and the box keeps its contents so the user
    // can edit them.
    if (ProfanityFilter.containsProfanity(comment)) {
      new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_find_add_username_not_found)).setMessage(getResources().getString(R.string.bad_words_text)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) { }
      }).setIcon(android.R.drawable.ic_dialog_alert).show();
    } else {
      ShoutNetworking.getInstance().addComment(shoutPostView.postID(), comment, new CompletionListener<Boolean>() {
        @Override
        public void complete(Boolean result) {
          // A null or false result leaves the list as it is; on success the list is reloaded and
          // other screens are told to reload shouts.
          if (result != null && result) {
            loadData();

            EventBus.getDefault().post(new ReloadShoutsEvent());
          }
        }
      });

      // Hiding the keyboard, clearing the box and raising the count all happen straight away,
      // without waiting for the server's reply.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mCommentBox.getWindowToken(), 0);

      mCommentBox.setText("");

      // The shout view's comment count goes up by one locally, for example from 4 to 5.
      shoutPostView.numComments_$eq(shoutPostView.numComments() + 1);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays the slide-right transition when leaving.
    overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
  }
}
