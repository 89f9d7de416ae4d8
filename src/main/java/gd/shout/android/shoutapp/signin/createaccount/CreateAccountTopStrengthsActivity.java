/*
 * Lets the user pick three traits from a list fetched from the server and submits them as the last
 * signup step. onCreate wires the three slot fields and their cancel buttons, fills selectedTraits
 * with three empty strings, and requests the trait list. applyTraitList then builds one tappable
 * TextView per trait inside a FlowLayout. Tapping a trait puts its text into the first empty slot
 * of selectedTraits and styles it through selectIndex, while each cancel button empties its slot
 * again. The forward button appears once all three slots are filled, and sendSelectedTraits posts
 * them and opens the share screen on success.
 */
package gd.shout.android.shoutapp.signin.createaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import gd.shout.android.shoutapp.Constants;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.util.AlertDialogFactory;
import gd.shout.android.shoutapp.util.ShoutFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class CreateAccountTopStrengthsActivity extends Activity implements View.OnClickListener {

    /**
     * Tag set on every generated trait view, so onClick can tell trait taps apart from the fixed
     * buttons, which are handled by id.
     */
    private static final String buttonViewTrait = "TRAIT";

    /**
     * The trait view shown in each slot, or null when that slot is empty. selectIndex only styles
     * a view into a slot whose field is null, and the matching cancel case restores that view's
     * white style and clears the field.
     */
    private TextView mSelected1;
    private TextView mSelected2;
    private TextView mSelected3;

    /**
     * Hidden until hasSelectedThree returns true, and hidden again whenever any slot is cancelled.
     */
    private ImageButton mButtonForward;
    private ImageButton mCancelButtonTrait1;
    private ImageButton mCancelButtonTrait2;
    private ImageButton mCancelButtonTrait3;

    /**
     * Show the text of the traits held in slots 0, 1 and 2. selectIndex writes them and the cancel
     * buttons clear them.
     */
    private EditText mEditTextTrait1;
    private EditText mEditTextTrait2;
    private EditText mEditTextTrait3;

    /**
     * Sorts without regard to case and breaks ties with the case-sensitive compareTo, so names
     * that differ only in case still get a fixed order. For example, "apple" and "Apple" first
     * compare equal, then "Apple" comes first because 'A' sorts before 'a'.
     */
    private static Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
        public int compare(String str1, String str2) {
            int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
            if (res == 0) {
                res = str1.compareTo(str2);
            }
            return res;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account_top_strengths);

        ((ImageButton)findViewById(R.id.back_button)).setOnClickListener(this);

        mEditTextTrait1 = (EditText)findViewById(R.id.trait_1);
        mCancelButtonTrait1 = (ImageButton)findViewById(R.id.trait_1_cancel);
        mCancelButtonTrait1.setOnClickListener(this);

        mEditTextTrait2 = (EditText)findViewById(R.id.trait_2);
        mCancelButtonTrait2 = (ImageButton)findViewById(R.id.trait_2_cancel);
        mCancelButtonTrait2.setOnClickListener(this);

        mEditTextTrait3 = (EditText)findViewById(R.id.trait_3);
        mCancelButtonTrait3 = (ImageButton)findViewById(R.id.trait_3_cancel);
        mCancelButtonTrait3.setOnClickListener(this);

        // Gives selectedTraits its three slots, with "" meaning empty. getFirstAvailableIndex,
        // hasSelectedThree and the set(index, ...) calls all rely on exactly three entries
        // existing.
        for (int i = 0; i < 3; i++) {
            selectedTraits.add("");
        }

        TextView mTextViewTitle = (TextView) findViewById(R.id.top_strengths);
        mTextViewTitle.setTypeface(ShoutFont.robotoRegular());

        TextView textViewDescription = (TextView)findViewById(R.id.top_strengths_description);
        textViewDescription.setTypeface(ShoutFont.robotoLight());

        mEditTextTrait1.setTypeface(ShoutFont.robotoRegular());
        mEditTextTrait2.setTypeface(ShoutFont.robotoRegular());
        mEditTextTrait3.setTypeface(ShoutFont.robotoRegular());

        mButtonForward = (ImageButton)findViewById(R.id.forward_button);
        mButtonForward.setOnClickListener(this);

        // The list arrives through a callback, so building the trait views is posted back to the
        // UI thread with runOnUiThread.
        ShoutNetworking.getInstance().getTraitList(new CompletionListener<List<String>>() {
            @Override
            public void complete(final List<String> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTraitList(data);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        String tag = (String) v.getTag();

        // Trait views carry the TRAIT tag; every other click falls through to the id switch below.
        if (tag != null && tag.equals(buttonViewTrait)) {
            TextView traitTextView = (TextView) v;
            String traitString = traitTextView.getText().toString();
            // This is -1 when all three slots are full, and then the tap is ignored.
            int firstAvailableIndex = getFirstAvailableIndex();

            //not already selected and not all of the traits were selected
            if (firstAvailableIndex != -1 && !alreadySelected(traitString)) {
                selectedTraits.set(firstAvailableIndex,traitString);
                selectIndex(firstAvailableIndex, traitTextView);

                // For example, slots ["Kind","Brave","Honest"] after this tap make
                // hasSelectedThree true and reveal the forward button.
                if(hasSelectedThree()){
                    mButtonForward.setVisibility(View.VISIBLE);
                }
            }

        } else {
            switch (id) {
                case R.id.back_button:
                    this.onBackPressed();
                    break;
                case R.id.forward_button:

                    sendSelectedTraits();
                    break;
                // Cancelling slot 0 restores its trait view to the unselected white style with 8
                // dp padding, forgets that view, empties the slot and hides the forward button,
                // since fewer than three traits remain. The next two cases do the same for slots 1
                // and 2.
                case R.id.trait_1_cancel :
                    mEditTextTrait1.setText("");
                    mSelected1.setBackground(getResources().getDrawable(R.drawable.trait_white_bg));
                    mSelected1.setTextColor(getResources().getColor(R.color.shout_theme_color_light));
                    int padding = ShoutGlobal.dpToPx(8, this);
                    mSelected1.setPadding(padding, padding, padding, padding);
                    // The released view keeps its click listener, so a later tap on it fills the
                    // first empty slot, which can differ from this one.
                    mSelected1 = null;
                    selectedTraits.set(0, "");
                    mCancelButtonTrait1.setVisibility(View.INVISIBLE);
                    if (mButtonForward.getVisibility() == View.VISIBLE ) {
                        mButtonForward.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.trait_2_cancel :
                    mEditTextTrait2.setText("");
                    mSelected2.setBackground(getResources().getDrawable(R.drawable.trait_white_bg));
                    mSelected2.setTextColor(getResources().getColor(R.color.shout_theme_color_light));
                    int padding2 = ShoutGlobal.dpToPx(8, this);
                    mSelected2.setPadding(padding2, padding2, padding2, padding2);
                    mSelected2 = null;
                    selectedTraits.set(1, "");
                    mCancelButtonTrait2.setVisibility(View.INVISIBLE);
                    if (mButtonForward.getVisibility() == View.VISIBLE ) {
                        mButtonForward.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.trait_3_cancel :
                    mEditTextTrait3.setText("");
                    mSelected3.setBackground(getResources().getDrawable(R.drawable.trait_white_bg));
                    mSelected3.setTextColor(getResources().getColor(R.color.shout_theme_color_light));
                    int padding3 = ShoutGlobal.dpToPx(8, this);
                    mSelected3.setPadding(padding3, padding3, padding3, padding3);
                    mSelected3 = null;
                    selectedTraits.set(2, "");
                    mCancelButtonTrait3.setVisibility(View.INVISIBLE);
                    if (mButtonForward.getVisibility() == View.VISIBLE ) {
                        mButtonForward.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the home screen in a new task instead of calling super, so back neither finishes this
     * activity nor returns to the previous signup screen.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Uses an exact, case-sensitive match against all three slots, so a given trait string can
     * occupy at most one slot.
     */
    private boolean alreadySelected(String traitString) {
        boolean result = false;
        for (int i = 0; i < selectedTraits.size(); i++) {
            if (traitString.equals(selectedTraits.get(i))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Keys trait1 to trait3 map to slots 0 to 2. Because the forward button only shows once all
     * three slots are filled, each value is normally a chosen trait.
     */
    private void sendSelectedTraits() {

        Map<String, String> topTraits = new HashMap<>(3);
        topTraits.put("trait1", selectedTraits.get(0));
        topTraits.put("trait2", selectedTraits.get(1));
        topTraits.put("trait3", selectedTraits.get(2));

        ShoutNetworking.getInstance().sendTopTraits(topTraits, new CompletionListener<Boolean>() {
            @Override
            public void complete(final Boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is handled like a failure. On success, the signup state is
                        // set to SIGNUP_COMPLETE before the share screen opens.
                        if (success != null && success) {
                            ShoutNetworking.getInstance().setSignupState(Constants.SIGNUP_COMPLETE);
                            Intent intent = new Intent(CreateAccountTopStrengthsActivity.this, CreateAccountShareActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom_with_fade, R.anim.slide_out_top_with_fade);

                        } else {
                            AlertDialogFactory.getErrorDialog(CreateAccountTopStrengthsActivity.this, R.string.top_traits_failed_to_send)
                                    .setPositiveButton(getResources().getString(R.string.ok), null)
                                    .show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Initialised when the activity object is built, before onCreate runs, so onCreate can add the
     * three empty slots to it.
     */
    private List<String> selectedTraits = new ArrayList<>(3);

    /**
     * Returns true only if every slot before index 2 is filled and index 2 holds a value. For
     * example, ["Kind","","Brave"] breaks at i = 1 and returns false.
     */
    private boolean hasSelectedThree(){
        boolean result = false;
        for (int i = 0; i < selectedTraits.size(); i++) {
            if(selectedTraits.get(i).equals("")){
                break;
            } else if(i == 2){
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the lowest empty slot, or -1. For example, after slot 1 of ["Kind","Brave","Honest"]
     * is cancelled, it returns 1 even though slots 0 and 2 are filled.
     */
    private int getFirstAvailableIndex(){
        int result = -1;
        for (int i = 0; i < selectedTraits.size(); i++) {
            if(selectedTraits.get(i).equals("")){
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Styles the tapped view in the slot's colour (green, navy or light blue background) and
     * copies selectedTraits.get(i) into the slot field, so the caller must set that slot first.
     * Nothing happens if the slot already has a view or i is outside 0 to 2.
     */
    private void selectIndex(int i, TextView traitTextView) {
        if (i >= 0 && i <= 2){
            if(i == 0){
                if(mSelected1 == null) {
                    traitTextView.setTextColor(getResources().getColor(android.R.color.white));
                    traitTextView.setBackground(getResources().getDrawable(R.drawable.trait_green_bg));
                    // Setting a background drawable can replace a view's padding with the
                    // drawable's own, so the 8 dp padding is applied again afterwards; the same
                    // holds in the other branches and cancel cases.
                    int padding = ShoutGlobal.dpToPx(8, this);
                    traitTextView.setPadding(padding, padding, padding, padding);
                    mEditTextTrait1.setText(selectedTraits.get(i));
                    mEditTextTrait1.setTextColor(getResources().getColor(R.color.trait_1));

                    mSelected1 = traitTextView;
                    mCancelButtonTrait1.setVisibility(View.VISIBLE);
                }
            }else if (i == 1){
                if(mSelected2 == null) {
                    traitTextView.setTextColor(getResources().getColor(android.R.color.white));
                    traitTextView.setBackground(getResources().getDrawable(R.drawable.trait_navy_bg));
                    int padding = ShoutGlobal.dpToPx(8, this);
                    traitTextView.setPadding(padding, padding, padding, padding);
                    mEditTextTrait2.setText(selectedTraits.get(i));
                    mEditTextTrait2.setTextColor(getResources().getColor(R.color.trait_2));

                    mSelected2 = traitTextView;
                    mCancelButtonTrait2.setVisibility(View.VISIBLE);
                }
            }else if (i == 2){
                if(mSelected3 == null) {
                    traitTextView.setTextColor(getResources().getColor(android.R.color.white));
                    traitTextView.setBackground(getResources().getDrawable(R.drawable.trait_light_blue_bg));
                    int padding = ShoutGlobal.dpToPx(8, this);
                    traitTextView.setPadding(padding, padding, padding, padding);
                    mEditTextTrait3.setText(selectedTraits.get(i));
                    mEditTextTrait3.setTextColor(getResources().getColor(R.color.trait_3));

                    mSelected3 = traitTextView;
                    mCancelButtonTrait3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sorts the caller's list in place and stores it through ShoutGlobal.setTraitList. It then
     * appends to the FlowLayout a 16 dp spacer, one chip per trait and another 16 dp spacer. It
     * only adds views, so each call appends another full set.
     */
    public void applyTraitList(List<String> traitList) {
        Collections.sort(traitList, ALPHABETICAL_ORDER);
        ShoutGlobal.setTraitList(traitList);

        FlowLayout traitSelectionLayout = (FlowLayout) findViewById(R.id.trait_flow_layout);

        // Add a top margin
        View topSpacer = new View(this);
        topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(16, this)));
        traitSelectionLayout.addView(topSpacer);

        for (String trait : traitList) {
            TextView traitTextView = new TextView(this);
            traitTextView.setText(trait);
            // Each chip gets 18 sp text, 4 dp top and bottom margins, an 8 dp right margin, 8 dp
            // padding and a white background. It also gets the TRAIT tag and this activity as its
            // listener, so taps reach onClick.
            traitTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            traitTextView.setTypeface(ShoutFont.robotoMedium());
            traitTextView.setTextColor(getResources().getColor(R.color.shout_theme_color_light));

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, ShoutGlobal.dpToPx(4, this), ShoutGlobal.dpToPx(8, this), ShoutGlobal.dpToPx(4, this));

            traitTextView.setBackground(getResources().getDrawable(R.drawable.trait_white_bg));
            int padding = ShoutGlobal.dpToPx(8, this);
            traitTextView.setPadding(padding, padding, padding, padding);
            traitTextView.setLayoutParams(params);
            traitTextView.setTag(buttonViewTrait);
            traitTextView.setOnClickListener(this);
            traitTextView.setAllCaps(false);
            traitSelectionLayout.addView(traitTextView);
        }

        // Add a bottom margin
        View bottomSpacer = new View(this);
        bottomSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShoutGlobal.dpToPx(16, this)));
        traitSelectionLayout.addView(bottomSpacer);
    }
}
