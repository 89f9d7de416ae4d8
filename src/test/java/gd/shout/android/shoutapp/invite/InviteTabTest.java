/*
 * Robolectric tests run InviteFragment inside MainActivity against the test server, using the
 * InviteTestSupport helpers to seed phone contacts, open the tab and find dialogs, rows and shown
 * names. Opening the tab raises a contact-sync prompt and a social-connection prompt. The answers
 * decide whether phone contacts are read and which people the phonebook list shows, merged with
 * people the server knows. Started activities are read from the application's shadow, so starts
 * from any activity count, even one re-created mid-test. Waits are needed throughout because
 * contacts, filtering and server calls finish asynchronously.
 */
package gd.shout.android.shoutapp.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.AppInviteDialog;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gd.shout.android.shoutapp.MainActivity;
import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutNetworking;
import gd.shout.android.shoutapp.settings.SocialNetworkConnectionsActivity;

import static gd.shout.android.shoutapp.invite.InviteTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The invite tab, from the main screen against the server stand-in, and the once-a-day prompt. */
@RunWith(RobolectricTestRunner.class)
public class InviteTabTest {

    /**
     * Each array is a name, an e-mail and a phone number in the order phoneContacts takes; NORA
     * has an empty e-mail, so it can only be invited by text.
     */
    private static final String[] BOB = {"Bob Phone", "bob@example.com", "5550001"};
    private static final String[] NORA = {"nora Text", "", "5550002"};

    /**
     * Taking the next start from the application, not from one activity, also catches starts made
     * by a re-created MainActivity.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Settles after the press so the work the button handler queued has run before the next check.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.settle();
    }

    /** Facebook sub-tab first, both prompts; OK reads the contacts, CONNECT opens the connections. */
    @Test
    public void openTabThenAllowAndConnect() {
        // The contacts are seeded before the main screen is built, so they are present when the
        // sync prompt's OK reads them.
        phoneContacts(BOB);
        MainActivity main = mainScreen();
        InviteFragment invite = openInviteTab(main);
        // The tab opens on the Facebook sub-tab, with the results list hidden.
        assertEquals(View.VISIBLE, invite.getView().findViewById(R.id.facebookShareScreen).getVisibility());
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        assertEquals(View.GONE, list.getVisibility());

        click(dialog(main.getString(R.string.sync_contacts_prompt)), DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).contains("Bob Phone"));

        click(dialog(main.getString(R.string.see_more_friends_message)), DialogInterface.BUTTON_POSITIVE);
        // The start comes after asynchronous work, so the test waits until one is queued before
        // taking it.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SocialNetworkConnectionsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ShoutGlobal.getSNAuthURLS().isEmpty());
    }

    /** The prompts' other answers: Don't allow reads none, SKIP closes; then the connection prompt comes at most once a
     *  day, the sync prompt once a run until allowed. */
    @Test
    public void dontAllowSkipAndPromptRules() {
        phoneContacts(BOB);
        MainActivity main = mainScreen();
        InviteFragment invite = openInviteTab(main);
        String connectText = main.getString(R.string.see_more_friends_message);
        String syncText = main.getString(R.string.sync_contacts_prompt);
        AlertDialog connect = dialog(connectText);
        click(dialog(syncText), DialogInterface.BUTTON_NEGATIVE);
        click(connect, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(connect.isShowing());
        assertNull(nextStarted());
        // The phonebook still shows the people the server knows, but Bob's absence is checked only
        // after a settle, so a late read of the phone contacts would also be caught.
        invite.getView().findViewById(R.id.phonebookButton).performClick();
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).contains("Marie Curie"));
        TestSupport.settle();
        assertFalse(shownNames(adapter(list)).contains("Bob Phone"));

        // Straight after being answered, neither prompt shows again.
        invite.decideToShowConnectionPrompt(main);
        invite.promptToSyncContacts(main);
        assertNull(dialog(connectText));
        assertNull(dialog(syncText));
        // Moves the stored last-shown time back 25 hours, more than a day, so the connection
        // prompt is due again; the key must match the one InviteFragment writes.
        main.getPreferences(Context.MODE_PRIVATE).edit().putLong(
                "gd.shout.android.shoutapp.invite.InviteFragment.TIMESTAMP_LAST_SHOWN",
                System.currentTimeMillis() - 25L * 60 * 60 * 1000).commit();
        invite.decideToShowConnectionPrompt(main);
        assertNotNull(dialog(connectText));

        // Resetting the flag lets the sync prompt show once more; after it is allowed, a reset no
        // longer brings it back.
        ShoutGlobal.hasBeenPromptedToSyncContacts = false; // a new run of the app
        invite.promptToSyncContacts(main);
        click(dialog(syncText), DialogInterface.BUTTON_POSITIVE);
        ShoutGlobal.hasBeenPromptedToSyncContacts = false;
        invite.promptToSyncContacts(main);
        assertNull(dialog(syncText));
    }

    /**
     * Opens the tab, declines the connection prompt and switches to the phonebook sub-tab, leaving
     * the sync prompt to earlier settings.
     */
    private static InviteFragment phonebook(MainActivity main) {
        InviteFragment invite = openInviteTab(main);
        click(dialog(main.getString(R.string.see_more_friends_message)), DialogInterface.BUTTON_NEGATIVE);
        invite.getView().findViewById(R.id.phonebookButton).performClick();
        return invite;
    }

    /** A to Z under letter headers, the current one pinned; the search box filters, empty shows all. */
    @Test
    public void phonebookLettersAndSearch() throws Exception {
        allowContacts();
        // Zoe has an e-mail and no phone number.
        phoneContacts(BOB, NORA, new String[] {"zoe Last", "zoe@example.com", ""});
        InviteFragment invite = phonebook(mainScreen());
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).containsAll(Arrays.asList("[B]", "Bob Phone", "Marie Curie")));
        List<String> names = shownNames(adapter(list));
        // Server people and phone contacts are merged and sorted without regard to case: "nora
        // Text" follows "Nikola Tesla" under [N], and the lowercase "zoe Last" gets an uppercase
        // [Z] header.
        assertEquals(Arrays.asList("[A]", "Ada Lovelace", "Alan Turing", "[B]", "Bob Phone", "[C]", "Carl Sagan",
                "[F]", "Frida Kahlo", "[G]", "Grace Hopper", "[M]", "Marie Curie", "[N]", "Nikola Tesla", "nora Text",
                "[R]", "Rosalind Franklin", "[Z]", "zoe Last"), names);

        // Positions include the list's own header row, hence the +1 when scrolling to Grace
        // Hopper.
        list.setSelection(1 + names.indexOf("Grace Hopper")); // + the list's own header row
        TestSupport.settle();
        // Reads the list's private mPinnedSection field and then that object's "view" field by
        // reflection, so renaming either field in the list class breaks this check.
        Field pinned = list.getClass().getDeclaredField("mPinnedSection");
        pinned.setAccessible(true);
        Object section = pinned.get(list);
        assertNotNull(section);
        Field view = section.getClass().getField("view");
        view.setAccessible(true);
        View pinnedView = (View) view.get(section);
        assertEquals("G", ((TextView) pinnedView.findViewById(R.id.headerText)).getText().toString());

        EditText search = (EditText) invite.getView().findViewById(R.id.searchEditText);
        // The mixed-case "nOr" still matches "nora Text" alone, with its letter header.
        search.setText("nOr");
        TestSupport.waitUntil(() -> shownNames(adapter(list)).equals(Arrays.asList("[N]", "nora Text")));
        search.setText("");
        // Clearing the box must give back exactly the full list read earlier, headers included.
        TestSupport.waitUntil(() -> shownNames(adapter(list)).equals(names));
    }

    /** Invite a phone contact by e-mail or SMS; a person the server knows by SMS, and follow/unfollow. */
    @Test
    public void inviteContactsAndFollow() {
        allowContacts();
        phoneContacts(BOB, NORA);
        MainActivity main = mainScreen();
        InviteFragment invite = phonebook(main);
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).containsAll(Arrays.asList("[B]", "Bob Phone", "Marie Curie")));
        // Narrowing the list to one person keeps that person's row on screen, so row() can find
        // it.
        search(invite, "bob", "Bob Phone");
        row(list, "Bob Phone").findViewById(R.id.imageButtonInvite).performClick();
        TestSupport.settle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Bob has both an e-mail and a phone number, so both choices appear; e-mail starts a
        // chooser whose EXTRA_INTENT holds the message to Bob's address.
        assertEquals(Arrays.asList("Email", "Text message"), Arrays.asList((Object[]) choice.getItems()));
        choice.clickOnItem(0);
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hey Bob Phone, join me on Shout!", email.getStringExtra(Intent.EXTRA_TEXT));

        search(invite, "nora", "nora Text");
        row(list, "nora Text").findViewById(R.id.imageButtonInvite).performClick();
        TestSupport.settle();
        choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Text message"), Arrays.asList((Object[]) choice.getItems()));
        choice.clickOnItem(0);
        Intent sms = nextStarted();
        // The text invite goes to an sms: URI for the contact's number, with the greeting in
        // "sms_body".
        assertEquals("sms:5550002", sms.getDataString());
        assertEquals("Hey nora Text, join me on Shout!", sms.getStringExtra("sms_body"));

        search(invite, "marie", "Marie Curie");
        row(list, "Marie Curie").findViewById(R.id.imageButtonInvite).performClick();
        TestSupport.settle();
        choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A person the server knows gets "Text Message" first and then "Email", in a different
        // order and casing from phone contacts, and the text goes to the number the server holds.
        assertEquals(Arrays.asList("Text Message", "Email"), Arrays.asList((Object[]) choice.getItems()));
        choice.clickOnItem(0);
        sms = nextStarted();
        assertEquals("sms:+15550100005", sms.getDataString());
        assertEquals("Hey Marie Curie, join me on Shout!", sms.getStringExtra("sms_body"));

        // The test waits both for the server's following list and for the button's selected state,
        // since the row is redrawn after the call returns.
        final View follow = row(list, "Marie Curie").findViewById(R.id.imageButtonFollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertFalse(follow.isSelected());
        follow.performClick();
        TestSupport.waitUntil(() -> following().contains("5"));
        TestSupport.waitUntil(() -> row(list, "Marie Curie").findViewById(R.id.imageButtonFollow).isSelected());
        row(list, "Marie Curie").findViewById(R.id.imageButtonFollow).performClick();
        TestSupport.waitUntil(() -> !following().contains("5"));
        TestSupport.waitUntil(() -> !row(list, "Marie Curie").findViewById(R.id.imageButtonFollow).isSelected());
    }

    /** Types the query and waits until the list shows just that one person under its letter. */
    private static void search(InviteFragment invite, String query, String name) {
        ((EditText) invite.getView().findViewById(R.id.searchEditText)).setText(query);
        // The expected rows are the name's first letter, uppercased, in brackets, followed by the
        // name itself.
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).equals(Arrays.asList("[" + name.substring(0, 1).toUpperCase() + "]", name)));
        TestSupport.settle();
    }

    /**
     * Fetches the signed-in user's following list through the server and waits for the callback,
     * then keeps only the ids.
     */
    private static List<String> following() {
        List<ShoutEntity> people = TestSupport.await((CompletionListener<List<ShoutEntity>> cb) ->
                ShoutNetworking.getInstance().getFollowing("me", cb));
        List<String> ids = new java.util.ArrayList<>();
        for (ShoutEntity e : people) ids.add(e.entityID());
        return ids;
    }

    /** The Facebook sub-tab's button opens the Facebook stand-in's invite dialog for the app link. */
    @Test
    public void inviteFacebookFriends() throws Exception {
        // Clears AppInviteDialog's static lastShownContent by reflection, so content left by
        // another test cannot satisfy the checks below.
        Field last = AppInviteDialog.class.getDeclaredField("lastShownContent");
        last.setAccessible(true);
        last.set(null, null);
        MainActivity main = mainScreen();
        InviteFragment invite = openInviteTab(main);
        invite.getView().findViewById(R.id.buttonShowInvite).performClick();
        assertEquals(ShoutGlobal.APP_LINK_URL, AppInviteDialog.getLastShownContent().getApplinkUrl());
        assertEquals(ShoutGlobal.PREVIEW_IMAGE_URL, AppInviteDialog.getLastShownContent().getPreviewImageUrl());
    }

    /** The tab's view made again without a logout (as a pager or back stack does); removed, it stops listening. */
    @Test
    public void tabViewMadeAgain() {
        MainActivity main = mainScreen();
        FragmentManager fm = main.getSupportFragmentManager();
        // Adds a fresh tab to the main container, then detaches and reattaches it so its view is
        // built again; it must still be registered on the EventBus afterwards.
        InviteFragment tab = new InviteFragment();
        fm.beginTransaction().add(R.id.fragmentContainerMainFragment, tab).commit();
        fm.executePendingTransactions();
        TestSupport.detachAndAttach(fm, tab);
        assertTrue(EventBus.getDefault().isRegistered(tab));
        // Once the fragment is removed, it must no longer be registered, so the bus stops
        // delivering events to it.
        fm.beginTransaction().remove(tab).commit();
        fm.executePendingTransactions();
        assertFalse(EventBus.getDefault().isRegistered(tab));
    }

    /** The screen re-created (rotation) with the invite dialog open: the choice still invites that person. */
    @Test
    public void inviteDialogOutlivesRecreation() {
        allowContacts();
        phoneContacts(BOB);
        TestSupport.signIn(5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Uses a controller so the activity can be re-created while the invite dialog is open.
        InviteFragment invite = phonebook(controller.get());
        final ListView list = (ListView) invite.getView().findViewById(R.id.listViewResults);
        TestSupport.waitUntil(() -> shownNames(adapter(list)).contains("Marie Curie"));
        search(invite, "marie", "Marie Curie");
        row(list, "Marie Curie").findViewById(R.id.imageButtonInvite).performClick();
        TestSupport.settle();
        controller.recreate();
        TestSupport.settle();
        // After re-creation the latest dialog still sends its first choice as a text to Marie's
        // number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("sms:+15550100005", nextStarted().getDataString());
    }

    /** Slow network: the user leaves before the contacts the server knows come; they throw nothing. */
    @Test
    public void contactsAfterLeavingAreDropped() {
        allowContacts();
        phoneContacts(BOB);
        TestSupport.signIn(5);
        // Server calls are held while the screen is built, the tab is opened and the activity is
        // destroyed; the test passes only if thrownInBackground reports an empty list once those
        // calls finish.
        assertEquals(Collections.emptyList(), TestSupport.thrownInBackground(() -> TestSupport.withCallsHeld(() -> {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            openInviteTab(controller.get());
            controller.pause().stop().destroy();
        })));
    }
}
