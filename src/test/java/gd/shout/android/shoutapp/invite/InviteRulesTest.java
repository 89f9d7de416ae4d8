/*
 * Tests check the plain rules behind the invite list: the three row kinds used as adapter view
 * types, sorting by name without regard to case, and the filter in InviteSearchResultsAdapter. The
 * filter test feeds four contacts to the adapter, then waits on each asynchronous filter pass and
 * compares the shown rows, with letter headers written as "[A]", against the expected list.
 */
package gd.shout.android.shoutapp.invite;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutPhoneContact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the invite jobs rest on: the row kinds and their order, letter headers, the search filter. */
@RunWith(RobolectricTestRunner.class)
public class InviteRulesTest {

    /**
     * Builds a phone-contact row in which only the name varies, since these rules depend on the
     * name alone.
     */
    private static SearchResultItem contact(String name) {
        return new SearchResultItem(new ShoutPhoneContact(name, "", "1"));
    }

    @Test
    public void rowKindsAreViewTypesAndSortByNameWithoutCase() {
        // The three kinds must be exactly 0, 1 and 2 in some order, because Android requires item
        // view types to run from zero up to the type count minus one.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(Arrays.asList(SearchResultItem.SECTION(),
                SearchResultItem.PHONE_CONTACT(), SearchResultItem.PROFILE())));
        ShoutEntity ada = new ShoutEntity("1");
        ada.name_$eq("ada Person");
        SearchResultItem person = new SearchResultItem(ada);

        List<SearchResultItem> items = new ArrayList<>(Arrays.asList(contact("bob"), person, contact("Carl"), contact("Alice")));
        // Profiles and phone contacts sort together without regard to case: "ada Person" comes
        // before "Alice" because d sorts before l.
        Collections.sort(items);
        List<String> names = new ArrayList<>();
        for (SearchResultItem i : items) names.add(i.name());
        assertEquals(Arrays.asList("ada Person", "Alice", "bob", "Carl"), names);
    }

    @Test
    public void filterShowsMatchesUnderOneHeaderPerLetter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final InviteSearchResultsAdapter adapter = new InviteSearchResultsAdapter(activity, 0, new ArrayList<SearchResultItem>());
        adapter.setAllContacts(Arrays.asList(contact("Alice"), contact("anna"), contact("bob"), contact("Carl")));

        adapter.getFilter().filter("");
        // An empty query keeps all four names, and each of the three letters adds a header row,
        // giving seven rows.
        TestSupport.waitUntil(() -> adapter.getCount() == 7);
        assertEquals(Arrays.asList("[A]", "Alice", "anna", "[B]", "bob", "[C]", "Carl"), InviteTestSupport.shownNames(adapter));
        assertArrayEquals(new Character[] {'A', 'B', 'C'}, adapter.getSections());
        // Section 1 is B, which starts at position 3, after "[A]", "Alice" and "anna".
        assertEquals(3, adapter.getPositionForSection(1));
        assertEquals(SearchResultItem.SECTION(), adapter.getItemViewType(0));

        // The spaces around "a" are ignored, and matching ignores case, so Alice, anna and Carl
        // match; B has no match and loses its header.
        adapter.getFilter().filter(" a ");
        TestSupport.waitUntil(() -> InviteTestSupport.shownNames(adapter).equals(Arrays.asList("[A]", "Alice", "anna", "[C]", "Carl")));

        adapter.getFilter().filter("n");
        TestSupport.waitUntil(() -> InviteTestSupport.shownNames(adapter).equals(Arrays.asList("[A]", "anna")));
    }
}
