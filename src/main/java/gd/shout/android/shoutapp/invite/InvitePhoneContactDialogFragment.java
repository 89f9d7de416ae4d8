/*
 * Shows an "Invite via" chooser for one phone contact, offering email, text message or both,
 * depending on which of the email and phone number passed to setData are non-empty. Email opens a
 * system chooser for a message/rfc822 send intent addressed to the contact. Text message opens an
 * sms: view intent for the number with a prefilled body. Both bodies are the shared invite text
 * formatted with the contact's name.
 */
package gd.shout.android.shoutapp.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class InvitePhoneContactDialogFragment extends DialogFragment {

    private String name;
    private String email;
    private String phoneNumber;

    private static final String EMAIL = "Email";
    private static final String TEXT_MESSAGE = "Text message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A label is added only for a non-empty field, so the list can hold zero, one or two
        // entries, and an option's position varies.
        final List<String> items = new ArrayList<>();
        if (email != null && email.length() > 0) {
            items.add(EMAIL);
        }
        if (phoneNumber != null && phoneNumber.length() > 0) {
            items.add(TEXT_MESSAGE);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("Invite via")
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Matches on the label, not the position: with only a phone number, index
                        // 0 is the text message option.
                        if (items.get(i).equals(EMAIL)) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Join Shout");
                            emailIntent.putExtra(Intent.EXTRA_TEXT,
                                    String.format(SocialNetworkShare.SHARE_TEXT(), name));
                            Intent chooser = Intent.createChooser(emailIntent, null);
                            startActivity(chooser);
                        } else if (items.get(i).equals(TEXT_MESSAGE)) {
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
                            smsIntent.putExtra("sms_body", String.format(SocialNetworkShare.SHARE_TEXT(), name));
                            startActivity(smsIntent);
                        }
                    }
                });

        // Only created here; the DialogFragment shows it and manages it.
        return alertDialogBuilder.create();
    }

    /**
     * Has to be called before the dialog is created, because onCreateDialog reads these fields
     * when it builds the option list.
     */
    public void setData(String name, String email, String phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

}
