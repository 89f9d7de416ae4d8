package gd.shout.android.shoutapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import gd.shout.android.shoutapp.GlobalThreadPool;
import gd.shout.android.shoutapp.api.ShoutPhoneContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts, each with its name, one e-mail address and one phone number.
 */
public class PhoneContactsUtil {

    public interface OnGetPhoneContactsListener {
        /**
         * Called on a worker thread, with an empty list while the user has not allowed reading
         * the contacts.
         */
        public void onGetPhoneContacts(List<ShoutPhoneContact> phoneContacts);
    }

    /**
     * Reads the contacts off the UI thread when the default preference "ALLOW_CONTACTS" is set,
     * then calls back.
     */
    public static void getPhoneContacts(FragmentActivity activity, final OnGetPhoneContactsListener listener) {
        final Context context = activity.getApplicationContext();
        GlobalThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ShoutPhoneContact> phoneContacts = new ArrayList<>();
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ALLOW_CONTACTS", false)) {
                    phoneContacts = readContacts(context.getContentResolver());
                }
                listener.onGetPhoneContacts(phoneContacts);
            }
        });
    }

    /**
     * One query over the phone and e-mail rows; the first number and the first address of each
     * contact are kept.
     */
    private static List<ShoutPhoneContact> readContacts(ContentResolver resolver) {
        Map<Long, String[]> contacts = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String[] contact = contacts.get(cursor.getLong(0));
                    if (contact == null) {
                        // name, e-mail, phone number
                        contact = new String[] { cursor.getString(1) == null ? "" : cursor.getString(1), "", "" };
                        contacts.put(cursor.getLong(0), contact);
                    }
                    int field = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? 1 : 2;
                    if (contact[field].length() == 0 && cursor.getString(3) != null) {
                        contact[field] = cursor.getString(3);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        List<ShoutPhoneContact> phoneContacts = new ArrayList<>();
        for (String[] contact : contacts.values()) {
            phoneContacts.add(new ShoutPhoneContact(contact[0], contact[1], contact[2]));
        }
        return phoneContacts;
    }
}
