/*
 * Robolectric tests of how AdPlaybackState finds an ad group around a content position, of its
 * equality and hash, and of how AdGroup counts unplayed ads. AdGroup is built through its
 * non-public four-argument constructor by reflection.
 */
package app.ads.state;

import static org.junit.Assert.*;

import android.net.Uri;
import app.ads.state.AdPlaybackState.AdGroup;
import java.lang.reflect.Constructor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPlaybackStateTest {
    static AdGroup group(int count, int... states) throws Exception {
        // The count, states, URI and duration constructor is not public, so it is opened with
        // setAccessible.
        Constructor<AdGroup> c = AdGroup.class.getDeclaredConstructor(int.class, int[].class, Uri[].class, long[].class);
        c.setAccessible(true);
        // The URI and duration arrays match the states' length, so only count and states vary.
        return c.newInstance(count, states, new Uri[states.length], new long[states.length]);
    }

    @Test
    public void findsGroupsAroundPositionAndSkipsPlayedOnes() throws Exception {
        // Groups sit at 0 and 5000000 us, and 2000000 falls between them.
        AdPlaybackState state = new AdPlaybackState(0, 5000000);
        assertEquals(1, state.getAdGroupIndexForPositionUs(2000000));
        assertEquals(0, state.getAdGroupIndexAfterPositionUs(2000000));
        AdPlaybackState same = new AdPlaybackState(0, 5000000);
        assertEquals(same, state);
        assertEquals(same.hashCode(), state.hashCode());
        // Both groups now hold one ad in state 3, which the lookups skip as played, so neither
        // finds a group.
        state.adGroups[0] = state.adGroups[1] = group(1, 3);
        assertEquals(-1, state.getAdGroupIndexForPositionUs(2000000));
        assertEquals(-1, state.getAdGroupIndexAfterPositionUs(2000000));
    }

    @Test
    public void endOfContentGroupAndUnplayedCounts() throws Exception {
        AdPlaybackState state = new AdPlaybackState(0, Long.MIN_VALUE);
        // The end-of-content group ends the scan and stays ahead while the duration is unknown.
        assertEquals(1, state.getAdGroupIndexForPositionUs(2000000));
        assertEquals(0, state.getAdGroupIndexAfterPositionUs(2000000));
        // An unknown-duration end group makes the state unequal to one with a group at 5000000 us.
        assertNotEquals(new AdPlaybackState(0, 5000000), state);
        // States 0 and 1 are unplayed, and so are ads past the states while below count.
        assertEquals(2, group(3, 2, 3, 1).getFirstUnplayedAdIndex());
        // Count 3 with one state: ads 1 and 2 have no state and so count as unplayed.
        assertTrue(group(3, 2).hasUnplayedAds());
        // States 4 and 2 cover both ads, and neither is 0 or 1.
        assertFalse(group(2, 4, 2).hasUnplayedAds());
    }
}
