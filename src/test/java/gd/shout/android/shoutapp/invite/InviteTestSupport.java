/*
 * Gives the invite tests a made-up phone address book, a signed-in main screen with its invite tab
 * open, and lookups for shown alert dialogs, list names and laid-out rows. phoneContacts fills the
 * static PhoneBook.rows list and registers PhoneBook under the contacts authority, so a later
 * contacts query gets those rows back as a MatrixCursor. A test calls mainScreen, then
 * openInviteTab, then reads the list through adapter, shownNames and row, and finds prompts with
 * dialog.
 */
package gd.shout.android.shoutapp.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.MainFragment;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/** The invite tests' helpers: a phone address book, the main screen's invite tab, its dialogs and rows. */
final class InviteTestSupport {

    private InviteTestSupport() {}

    /** The phone's contacts: each row name, e-mail ("" for none), number ("" for none). */
    static void phoneContacts(String[]... contacts) {
        // rows is static, so it is cleared first; otherwise each call would add to the address
        // book an earlier test left behind.
        PhoneBook.rows.clear();
        // Ids start at 1 and rise once per contact, not per row, so a contact with both an e-mail
        // and a number gives two rows with one id. Example: {"Ada","a@x","555"}, {"Bob","","777"}
        // gives (1,Ada,email,a@x), (1,Ada,phone,555), (2,Bob,phone,777).
        long id = 0;
        for (String[] c : contacts) {
            id++;
            // An empty field adds no row, so a contact with both fields empty uses up an id but
            // has no rows at all.
            if (!c[1].isEmpty()) PhoneBook.rows.add(new Object[] {id, c[0], ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, c[1]});
            if (!c[2].isEmpty()) PhoneBook.rows.add(new Object[] {id, c[0], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, c[2]});
        }
        // The provider reads the shared list on every query, so queries return whatever rows are
        // in the list when they run.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    static void allowContacts() {
        // commit writes synchronously, so the flag is stored before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ALLOW_CONTACTS", true).commit();
    }

    /** A signed-in member on the main screen. */
    static MainActivity mainScreen() {
        TestSupport.signIn(5);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the invite tab and returns the tab's fragment. */
    static InviteFragment openInviteTab(MainActivity activity) {
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // The tab is chosen by its tag; settle follows so the tab's fragment is attached before it
        // is looked up.
        tabs.setCurrentTabByTag("tabInvite");
        TestSupport.settle();
        // The invite fragment is a child of the main fragment, so it is looked up in that
        // fragment's child manager; the result is null if nothing is attached under that id.
        return (InviteFragment) mainFragment(activity).getChildFragmentManager().findFragmentById(R.id.fragmentInvite);
    }

    static Fragment mainFragment(MainActivity activity) {
        // The tag is MainFragment.class.toString(), that is "class " followed by the full class
        // name.
        return activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.toString());
    }

    /** The showing AlertDialog with that message, or null. */
    static AlertDialog dialog(String message) {
        // Only showing AlertDialogs with a non-null message are compared, and the first match
        // wins; a null message argument makes equals throw.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The names shown in the list, letter headers as "[A]". */
    static List<String> shownNames(InviteSearchResultsAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchResultItem item = adapter.getItem(i);
            // A section item shows as its text in brackets (section "A" gives "[A]"); every other
            // item shows its name.
            names.add(item.resultType() == SearchResultItem.SECTION() ? "[" + item.resultText() + "]" : item.name());
        }
        return names;
    }

    static InviteSearchResultsAdapter adapter(ListView list) {
        // The cast expects the ListView's adapter to be a HeaderViewListAdapter, and it unwraps
        // that to reach the search results adapter.
        return (InviteSearchResultsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The laid-out row of that name (the list must show it). */
    static View row(ListView list, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found and an
        // AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.nameTextView);
            // Children without a nameTextView, such as headers, give null and are passed over.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The phone's address book: ContactsContract.Data rows (contact id, display name, mime type, data1). */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so the rows are shared by every provider instance and last from one test to the
         * next until phoneContacts clears them.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // uri, projection, selection and sort are all ignored: every row comes back in
            // insertion order under these four columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        /**
         * Only reading is supported; the write methods change nothing and report null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
