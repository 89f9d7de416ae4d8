/*
 * Shows up to three traits as rows in mRows. Each row shows the trait's name in a highlight color
 * chosen by its rank, its count, and a collapsed horizontal strip of endorser pictures fed by
 * EndorserPicturesAdapter. Tapping a row opens or closes its strip, and closeAll collapses them
 * all. init wires the see-all button to onClick, which passes the ID from setEntityID to
 * AllTraitsActivity, so that ID needs to be set before the button is pressed.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.Trait;

import java.util.List;

/**
 * A person's top three traits, in the order given (the same order AllTraitsActivity highlights).
 * A tap on a trait shows or hides the pictures of its endorsers; the button below opens
 * AllTraitsActivity for the entity set with setEntityID.
 */
public class TopTraitsView extends LinearLayout implements View.OnClickListener {

    /**
     * Rank i picks highlightColors[i], so the array needs at least TOP_TRAIT_COUNT entries.
     */
    private static final int TOP_TRAIT_COUNT = 3;
    private static final int highlightColors[] = { R.color.flat_alizarin,
            R.color.flat_orange, R.color.flat_peter_river };

    /**
     * Holds only trait rows; closeAll expects each child to contain recyclerViewPictures.
     */
    private LinearLayout mRows;
    private String mEntityID;

    public TopTraitsView(Context context) {
        super(context);
        init();
    }

    public TopTraitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopTraitsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor runs this. The layout is inflated with this view as its parent, so its
     * children are added here directly.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_top_traits, this);
        mRows = (LinearLayout) findViewById(R.id.top_traits_rows);
        findViewById(R.id.top_traits_see_all_button).setOnClickListener(this);
    }

    public void setEntityID(String entityID) {
        mEntityID = entityID;
    }

    /**
     * Rebuilds the rows from the first three traits; null or empty shows none.
     */
    public void setTraitData(List<Trait> traits) {
        // Old rows are removed first, so repeated calls replace the rows instead of adding to
        // them.
        mRows.removeAllViews();
        if (traits == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both bounds apply: five traits give three rows, and two traits give two.
        for (int i = 0; i < traits.size() && i < TOP_TRAIT_COUNT; i++) {
            Trait trait = traits.get(i);
            // Not attached yet; the inflater only takes layout params from mRows, and the row is
            // added at the end of the loop.
            View row = inflater.inflate(R.layout.list_item_endorsement_trait, mRows, false);

            TextView textViewTrait = (TextView) row.findViewById(R.id.textViewTrait);
            textViewTrait.setText(trait.traitName());
            textViewTrait.setTextColor(getResources().getColor(highlightColors[i]));
            textViewTrait.setTypeface(null, Typeface.BOLD);
            ((TextView) row.findViewById(R.id.textViewCount)).setText(Integer.toString(trait.count()));

            // Final so that this row's click listener captures its own strip, not the last row's.
            final RecyclerView pictures = (RecyclerView) row.findViewById(R.id.recyclerViewPictures);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            pictures.setLayoutManager(layoutManager);
            pictures.setAdapter(new EndorserPicturesAdapter(getContext(), trait.endorsers()));
            // Every strip starts collapsed.
            pictures.setVisibility(View.GONE);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictures.setVisibility(pictures.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            mRows.addView(row);
        }
    }

    /**
     * Hides every open endorser row.
     */
    public void closeAll() {
        // Walks every row, whether its strip is open or not.
        for (int i = 0; i < mRows.getChildCount(); i++) {
            mRows.getChildAt(i).findViewById(R.id.recyclerViewPictures).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is set only on the see-all button, so no view ID check is needed.
        Intent intent = new Intent(getContext(), AllTraitsActivity.class);
        intent.putExtra(AllTraitsActivity.ENTITY_ID_TAG, mEntityID);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
