package app.ads.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPlaybackStateTest {
    @Test
    public void smoke() {
        AdPlaybackState state = new AdPlaybackState(0, 5000000);
        assertEquals(2, state.adGroupCount);
    }
}
