/*
 * Drives the profile views under Robolectric inside a bare Host activity and checks what they
 * show. The first test feeds one SegmentedControlView a score, a breakdown, a history, stats and
 * an archetype, then taps its info icon and its shout segment. It also checks the sign-up variant
 * of the breakdown bars. The second test fills a TopTraitsView in a signed-in session, opens and
 * closes a trait's pictures and follows the see-all button. It then builds AllTraitsActivity from
 * the started intent, once for an entity with traits and once for one with none.
 */
package gd.shout.android.shoutapp.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.TestSupport;
import gd.shout.android.shoutapp.ToolTipContext;
import gd.shout.android.shoutapp.api.Archetype;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ScoreBreakdownData;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.ShoutStats;
import gd.shout.android.shoutapp.api.Trait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person's profile data (segmented control with score, trend, stats, archetype; top traits; all traits). */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest {

    /** A screen that shows tooltips, as EndorseActivity does. */
    public static class Host extends Activity implements ToolTipContext {
        /**
         * Holds the last view passed to blockByTooltip, so a test can check which tooltip the
         * control reported. It stays null until a tooltip opens.
         */
        public ImageView blocked;

        @Override
        public void blockByTooltip(ImageView tipView) {
            blocked = tipView;
        }
    }

    /**
     * Reads the text of the view with this id under root. It throws ClassCastException if that
     * view is not a TextView, and NullPointerException if no view has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the layout weight of the view with this id, which is how the tests read bar
     * proportions. The view's layout params must be LinearLayout params, or the cast fails.
     */
    private static float weight(View root, int id) {
        return ((LinearLayout.LayoutParams) root.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void segmentedControlShowsScoreTrendStatsArchetypeAndTooltips() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The archetype list is a static in ShoutGlobal, so it has to be set before
        // setArchetypeData looks up id 1.
        ShoutGlobal.archetypes = Arrays.asList(new Archetype(1, "The Thinker", "You see further."));
        SegmentedControlView control = new SegmentedControlView(host);
        host.setContentView(control);

        // For a breakdown of 30, 50 and 20, the checks below expect weight 30 on the top paid bar,
        // 50 on the top views unpaid bar and 80 on the bottom unpaid bar.
        control.setScoreBreakdownData(42, new ScoreBreakdownData(30, 50, 20));
        assertEquals("42", text(control, R.id.view_score_breakdown_shout_score));
        assertEquals(30f, weight(control, R.id.view_score_breakdown_bars_top_bar_paid), 0f);
        assertEquals(50f, weight(control, R.id.view_score_breakdown_bars_top_views_bar_unpaid), 0f);
        assertEquals(80f, weight(control, R.id.view_score_breakdown_bars_bottom_bar_unpaid), 0f);
        // No score yet: "?"; no breakdown: the bars stay.
        control.setScoreBreakdownData(-1, null);
        assertEquals("?", text(control, R.id.view_score_breakdown_shout_score));
        assertEquals(30f, weight(control, R.id.view_score_breakdown_bars_top_bar_paid), 0f);

        // A null history after a valid one leaves the labels from the last valid call, so the
        // first and third months still read 10 and 30.
        control.setScoreHistory(new int[]{10, 20, 30});
        control.setScoreHistory(null);
        assertEquals("10", text(control, R.id.view_score_trend_first_month_value));
        assertEquals("30", text(control, R.id.view_score_trend_third_month_value));

        // Five stats give five table rows; the fifth row's label and value are checked.
        control.setShoutStatsData(new ShoutStats(1, 2, 3, 4, 5));
        StatsTableLayout table = control.findViewById(R.id.view_score_breakdown_stats_table);
        assertEquals(5, table.getChildCount());
        assertEquals("Loves", text(table.getChildAt(4), R.id.stats_table_row_label));
        assertEquals("5", text(table.getChildAt(4), R.id.stats_table_row_value));

        control.setArchetypeData(1);
        // Archetype texts appear only after the main looper runs its pending work, hence the idle
        // before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Thinker", text(control, R.id.textViewOuterTitle));
        assertEquals("You see further.", text(control, R.id.textViewMessage));
        // Id 9 matches no entry in the archetype list, so the archetype view is hidden with GONE.
        control.setArchetypeData(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, control.findViewById(R.id.view_profile_tab_container_archetype_view).getVisibility());

        // The top info icon opens the endorsements tooltip only; a tap on it closes it.
        control.findViewById(R.id.view_score_breakdown_bars_tooltip_info_top).performClick();
        ImageView endorsementsTip = control.findViewById(R.id.view_score_breakdown_tooltip_endorsements);
        assertEquals(View.VISIBLE, endorsementsTip.getVisibility());
        // Opening a tooltip hands its view to the host through blockByTooltip, and Host records
        // it.
        assertSame(endorsementsTip, host.blocked);
        // The shouts tooltip stays INVISIBLE, so only the tooltip for the tapped icon opens.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.view_score_breakdown_tooltip_shouts).getVisibility());
        endorsementsTip.performClick();
        assertEquals(View.INVISIBLE, endorsementsTip.getVisibility());

        // Tapping the shout segment swaps the containers: the feed becomes VISIBLE and the profile
        // tab GONE.
        control.findViewById(R.id.segment_control_shout_button).performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.segmented_control_container_shout_feed_view).getVisibility());
        assertEquals(View.GONE, control.findViewById(R.id.segmented_control_container_profile_tab_view).getVisibility());

        // On the sign-up screen only the bars are shown.
        ScoreBreakdownView bars = new ScoreBreakdownView(host);
        // This ScoreBreakdownView is built on its own and never attached, so only its own child
        // visibilities are checked.
        bars.onlyShowBars();
        assertEquals(View.GONE, bars.findViewById(R.id.view_score_breakdown_social_footprint_heading).getVisibility());
        assertEquals(View.GONE, bars.findViewById(R.id.view_score_breakdown_shout_score_label).getVisibility());
    }

    @Test
    public void topTraitsShowTheFirstThreeAndOpenAllTraits() {
        // The session sits at signup state 5, the last state the create-account steps reach. The
        // see-all step and AllTraitsActivity load entities from the test server.
        TestSupport.signIn(5);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TopTraitsView top = new TopTraitsView(host);
        host.setContentView(top);
        // The id set here is the one the see-all button later puts in the ENTITY_ID_TAG extra.
        top.setEntityID("1");
        // Four traits are given but only three rows appear. The first trait has two endorser ids,
        // which give its count text "2" and a picture adapter of size 2.
        top.setTraitData(Arrays.asList(new Trait("Smart", 2, Arrays.asList("2", "3")),
                new Trait("Wise", 1, Arrays.asList("3")), new Trait("Curious", 1, Arrays.asList("1")),
                new Trait("Brave", 1, Arrays.asList("4"))));

        LinearLayout rows = top.findViewById(R.id.top_traits_rows);
        assertEquals(3, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("Smart", text(first, R.id.textViewTrait));
        assertEquals("2", text(first, R.id.textViewCount));
        RecyclerView pictures = first.findViewById(R.id.recyclerViewPictures);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Pictures start hidden; tapping the row shows them, and closeAll hides them again.
        assertEquals(View.GONE, pictures.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, pictures.getVisibility());
        top.closeAll();
        assertEquals(View.GONE, pictures.getVisibility());

        top.findViewById(R.id.top_traits_see_all_button).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AllTraitsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(AllTraitsActivity.ENTITY_ID_TAG));

        // Loads entity 1 through EntityStore, so the list size can be compared with its traits.
        ShoutEntity ada = TestSupport.await(cb -> EntityStore.getInstance().getEntityById("1", cb));
        AllTraitsActivity all = Robolectric.buildActivity(AllTraitsActivity.class, next).setup().get();
        ListView list = all.findViewById(R.id.listViewTraits);
        // The list adapter is set asynchronously, so the test polls until it exists before
        // counting.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(ada.traits().size(), list.getAdapter().getCount());

        // Nobody endorsed this person: the message shows instead.
        AllTraitsActivity none = Robolectric.buildActivity(AllTraitsActivity.class,
                new Intent().putExtra(AllTraitsActivity.ENTITY_ID_TAG, "8")).setup().get();
        // Entity 8 has no traits, so the no-traits layout becomes visible. Its message is looked
        // up from the window's decor view and begins with that person's name.
        TestSupport.waitUntil(() -> none.findViewById(R.id.linearLayoutNoTraits).getVisibility() == View.VISIBLE);
        assertTrue(text(none.getWindow().getDecorView(), R.id.textViewMessage).startsWith("Carl Sagan has not been endorsed"));
    }
}
