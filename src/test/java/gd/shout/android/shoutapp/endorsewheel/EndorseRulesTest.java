/*
 * Checks two rules EndorseActivity's gestures depend on: a drag commits only past a fifth of the
 * screen width, and a tap opens the drawer, which holds the card still. It also checks the case
 * where a person has no trait left: the no-more-traits view moves on to the next person without
 * endorsing again. Both tests start from signInAndLoad. The second replaces the queue's contents,
 * so the person who comes next is known.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutGlobal;
import gd.shout.android.shoutapp.api.RandomEntityManager;
import gd.shout.android.shoutapp.api.ShoutEntity;

import static gd.shout.android.shoutapp.endorsewheel.EndorseTestSupport.*;
import static org.junit.Assert.assertEquals;

/** The rules the wheel's jobs rest on: where a drag becomes a swipe, and what happens when no trait is left. */
@RunWith(RobolectricTestRunner.class)
public class EndorseRulesTest {

    @Test
    public void aDragCommitsOnlyBeyondAFifthOfTheScreenAndATapTogglesTheDrawer() {
        List<ShoutEntity> q = signInAndLoad();
        EndorseActivity a = open(null);
        // For the 320 px screen this is 64. A drag of exactly 64 stays put, and 65 commits.
        int fifth = ShoutGlobal.getScreenWidth(a) / 5;

        swipe(a, fifth);
        assertEquals(q.get(0).name(), frontName(a));
        // 0 means no endorsement was sent.
        assertEquals(0, myEndorsement(q.get(0).entityID(), "Funny"));

        swipe(a, -(fifth + 1));
        assertEquals(-1, myEndorsement(q.get(0).entityID(), "Funny"));
        // Holding a left drag shows the overlay text without committing, and the release at the
        // same spot ends the gesture.
        drag(a, -40);
        assertEquals("I have no idea", overlay(a));
        release(a, -40);

        // A zero-length drag is a tap, and it opens the drawer.
        swipe(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_layout).getVisibility());
        swipe(a, 100); // the open drawer holds the card still
        assertEquals(q.get(1).name(), frontName(a));
        swipe(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_layout).getVisibility());
        click(a, R.id.inverted_back_button);
        assertEquals(View.GONE, a.findViewById(R.id.drawer_layout).getVisibility());
    }

    @Test
    public void withNoTraitLeftGotItMovesOnWithoutEndorsingAgain() {
        signInAndLoad();
        List<String> traits = ShoutGlobal.getTraitList();
        String last = traits.get(traits.size() - 1);
        // The first id lacks only the last trait, and the second has them all, so neither has a
        // trait left after one more step.
        endorse("7", 1, traits.subList(0, traits.size() - 1));
        endorse("8", 1, traits);
        RandomEntityManager.getInstance().queue.clear();
        // The queue holds only the second id, so it is the next person shown.
        RandomEntityManager.getInstance().queue.add(profile("8"));

        EndorseActivity a = open("7");
        assertEquals(last + "?", frontTrait(a));
        swipe(a, 0);
        // Confirming the last trait from the drawer shows the no-more-traits view and closes the
        // drawer.
        click(a, R.id.top_check);
        View noMoreTraits = a.findViewById(R.id.to_hide_when_drawer_is_collapsed);
        assertEquals(View.VISIBLE, noMoreTraits.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.drawer_layout).getVisibility());

        click(a, R.id.to_hide_when_drawer_is_collapsed);
        // The tap keeps the single +1 on the last trait and moves on to the queued person.
        assertEquals(1, myEndorsement("7", last));
        assertEquals("Carl Sagan", frontName(a));
        assertEquals(View.VISIBLE, noMoreTraits.getVisibility());
        // Swipes do nothing while the no-more-traits view is showing.
        swipe(a, 100);
        assertEquals("Carl Sagan", frontName(a));

        click(a, R.id.to_hide_when_drawer_is_collapsed);
        // Tapping again moves on without endorsing anything new; both endorsements stay at 1.
        assertEquals(1, myEndorsement("8", last));
        assertEquals(1, myEndorsement("8", traits.get(0)));
    }
}
