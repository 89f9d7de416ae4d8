/*
 * Lets the user pick the Twitter account that belongs to a given entity. The list starts with a
 * search for the entity's name from the intent, and every edit of the search box runs a new
 * search. Each result set replaces the list's adapter. Tapping a row asks for confirmation, then
 * sends the link request for the entity and closes the screen. A successful link posts a
 * PollUserScoreEvent.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.TwitterSearchResult;
import gd.shout.android.shoutapp.event.PollUserScoreEvent;

import java.util.ArrayList;
import java.util.List;

public class LinkTwitterAccountActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {  
  private ListView mListViewAccounts;

  private List<TwitterSearchResult> accountsList;
  private LinkTwitterAccountAdapter adapter;
  private String entityID;
  private String name;
  /**
   * The latest query sent; results that arrive for any older query are dropped.
   */
  private String currentQuery;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_link_twitter_account);

    // Close button listener
    ImageButton imageButtonBackButton = (ImageButton) findViewById(R.id.imageButtonBackButton);
    imageButtonBackButton.setOnClickListener(this);

    mListViewAccounts = (ListView) findViewById(R.id.listview_traits);
    mListViewAccounts.setOnItemClickListener(this);

    accountsList = new ArrayList<TwitterSearchResult>();
    // This adapter wraps an empty list, and searchTwitter later builds and attaches a fresh list
    // and adapter for every search.
    adapter = new LinkTwitterAccountAdapter(this, R.layout.statement_row, R.id.statement, accountsList);
    
    Intent intent = getIntent();
    // The name is the first search query and appears in the confirmation text; entityID is the
    // entity the chosen account gets linked to.
    name = intent.getStringExtra("USER_NAME");
    entityID = intent.getStringExtra("ENTITY_ID");
    
    final EditText searchBar = (EditText) findViewById(R.id.editer_search_box);
    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every text change starts a new search, so typing fires one request per keystroke.
        searchTwitter(s.toString());
      }
    });
    
    searchTwitter(name);
  }  
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imageButtonBackButton:
      onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row's result is read back from the adapter currently attached to the list.
    final TwitterSearchResult twitterAccount = (TwitterSearchResult) parent.getItemAtPosition(position);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Are you sure?");
    builder.setMessage("Are you sure that " + twitterAccount.getScreenName() + " is the right Twitter account for " + name + "?");
    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The screen closes as soon as the request is sent, without waiting for the result; the
        // score poll event is posted only when the link succeeds.
        ShoutNetworking.getInstance().linkTwitter(new CompletionListener<Boolean>() {
          @Override
          public void complete(Boolean result) {
            if (result) {
              EventBus.getDefault().post(new PollUserScoreEvent());
            }  
          }
        }, entityID, twitterAccount.getScreenName());
        onBackPressed();
      }
    });
    
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Cancelled
      }
    });
    
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
  private void searchTwitter(final String query) {
    currentQuery = query;
    // An empty query clears the list locally without a network request.
    if (query.equals("")) {
      accountsList = new ArrayList<TwitterSearchResult>();
      adapter = new LinkTwitterAccountAdapter(this, R.layout.statement_row, R.id.statement, accountsList);
      mListViewAccounts.setAdapter(adapter); 
    } else {
      ShoutNetworking.getInstance().searchTwitter(query, new CompletionListener<List<TwitterSearchResult>>() {
        @Override
        public void complete(final List<TwitterSearchResult> accounts) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Ignore results of a search that has since been replaced
              if (query.equals(currentQuery)) {
                // For example, typing "ab" and then "abc" sends two searches; if the "ab" reply
                // arrives last, it is skipped because currentQuery is already "abc".
                accountsList = accounts;
                adapter = new LinkTwitterAccountAdapter(LinkTwitterAccountActivity.this, R.layout.statement_row, R.id.statement, accountsList);
                mListViewAccounts.setAdapter(adapter);
              }
            }
          });
        }
      });
    }
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays the slide-right transition when leaving.
    overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
  }
}
