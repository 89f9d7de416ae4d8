/*
 * Runs a shout search each time the search box text changes, using the trimmed text. Each search
 * stores its term in mCurrentTerm. Its answer becomes ShoutPostView rows through
 * ShoutPostView.createAll, and showViews keeps them only if that term is still current, so a slow
 * answer for an earlier term cannot replace newer results. setHashtagSearchTerm writes into the
 * box, which fires the watcher. Before the view exists, the term waits in mPendingTerm and is
 * written in onCreateView.
 */
package gd.shout.android.shoutapp.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import gd.shout.android.shoutapp.AbstractFragment;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.api.ShoutPost;
import gd.shout.android.shoutapp.feed.ShoutPostView;

import java.util.List;

/**
 * The search tab: a search box and the shouts that match what it holds, searched on every edit.
 */
public class SearchFragment extends AbstractFragment {

    /**
     * The most results asked of searchShouts for one term.
     */
    private static final int SEARCH_LIMIT = 25;

    private EditText mSearchBox;
    private LinearLayout mResults;

    /**
     * A term set before the view exists, searched once it does.
     */
    private String mPendingTerm;

    /**
     * The term of the latest search; answers to older ones are dropped.
     */
    private String mCurrentTerm = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mResults = (LinearLayout) rootView.findViewById(R.id.search_results);
        mSearchBox = (EditText) rootView.findViewById(R.id.search_box);
        // Only afterTextChanged acts, so each edit leads to exactly one search call.
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  #fun " searches "#fun", and text made only of spaces becomes
                // empty and clears the results.
                search(s.toString().trim());
            }
        });
        // This runs after the watcher is attached, so writing the pending term starts its search
        // at once.
        if (mPendingTerm != null) {
            mSearchBox.setText(mPendingTerm);
            mPendingTerm = null;
        }
        return rootView;
    }

    /**
     * Puts the hashtag in the search box and searches for it.
     */
    public void setHashtagSearchTerm(String hashtag) {
        if (mSearchBox == null) {
            mPendingTerm = hashtag;
        } else {
            mSearchBox.setText(hashtag);
            // Moves the cursor to the end; for "#cats" the selection is 5.
            mSearchBox.setSelection(hashtag.length());
        }
    }

    private void search(final String term) {
        mCurrentTerm = term;
        // mCurrentTerm is already updated, so answers still on their way for earlier terms fail
        // the check in showViews. An empty term only clears the results and makes no network call.
        if (term.length() == 0) {
            mResults.removeAllViews();
            return;
        }
        ShoutNetworking.getInstance().searchShouts(term, SEARCH_LIMIT, new CompletionListener<List<ShoutPost>>() {
            @Override
            public void complete(List<ShoutPost> posts) {
                if (posts != null) {
                    showPosts(term, posts);
                }
            }
        });
    }

    /**
     * The term is carried through both callbacks, so showViews can compare it with the latest one.
     */
    private void showPosts(final String term, List<ShoutPost> posts) {
        ShoutPostView.createAll(mResults.getContext(), new CompletionListener<ShoutPostView[]>() {
            @Override
            public void complete(ShoutPostView[] views) {
                showViews(term, views);
            }
        }, posts);
    }

    private void showViews(String term, ShoutPostView[] views) {
        // A stale answer: the box has changed since this search began, so these views are thrown
        // away.
        if (!term.equals(mCurrentTerm)) {
            return;
        }
        mResults.removeAllViews();
        for (ShoutPostView view : views) {
            // A full-width divider 10 dp tall goes before each post, including the first one.
            View divider = new View(mResults.getContext());
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ShoutGlobal.dpToPx(10, mResults.getContext())));
            divider.setBackgroundColor(mResults.getResources().getColor(R.color.spinner_dropdown_background_color));
            mResults.addView(divider);
            mResults.addView(view);
        }
    }
}
