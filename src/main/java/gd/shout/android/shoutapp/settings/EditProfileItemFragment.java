package gd.shout.android.shoutapp.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;

/**
 * One editable profile field: a label (the property) and its text box. The setters may be
 * called before the fragment is attached; their values are applied when its view is made.
 */
public class EditProfileItemFragment extends Fragment {

    private String mProperty = "";
    private CharSequence mValue = "";
    private int mInputType = -1;
    private int mInputLimit = -1;

    private TextView mTextViewProperty;
    private EditText mEditTextValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile_item, container, false);

        mTextViewProperty = (TextView) view.findViewById(R.id.edit_profile_item_property);
        mEditTextValue = (EditText) view.findViewById(R.id.edit_profile_item_value);

        mTextViewProperty.setText(mProperty);
        if (mInputType != -1) {
            mEditTextValue.setInputType(mInputType);
        }
        if (mInputLimit != -1) {
            mEditTextValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mInputLimit) });
        }
        mEditTextValue.setText(mValue);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Keep what was typed in case the view is made again.
        mValue = getValue().toString();
        mTextViewProperty = null;
        mEditTextValue = null;
        super.onDestroyView();
    }

    public void setProperty(String property) {
        mProperty = property;
        if (mTextViewProperty != null) {
            mTextViewProperty.setText(property);
        }
    }

    /**
     * A null value leaves the field empty.
     */
    public void setValue(String value) {
        mValue = value == null ? "" : value;
        if (mEditTextValue != null) {
            mEditTextValue.setText(mValue);
        }
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
        if (mEditTextValue != null) {
            mEditTextValue.setInputType(inputType);
        }
    }

    public void setInputLimit(int maxLength) {
        mInputLimit = maxLength;
        if (mEditTextValue != null) {
            mEditTextValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
    }

    /**
     * The text in the field, or the value set so far while there is no view.
     */
    public CharSequence getValue() {
        return mEditTextValue != null ? mEditTextValue.getText() : mValue;
    }
}
