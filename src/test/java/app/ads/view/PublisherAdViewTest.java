/*
 * Drives PublisherAdView through measure and layout with a zero spec. It checks that an empty view
 * reports its minimum height, that listener, size and unit id come back as set, that a visible
 * child's size is wrapped and centred, and that the ad size is used once the child is gone.
 */
package app.ads.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublisherAdViewTest {
    @Test
    public void forwardsSettingsAndSizesAroundChild() {
        Context context = RuntimeEnvironment.getApplication();
        PublisherAdView view = new PublisherAdView(context);
        view.setMinimumHeight(30);
        view.measure(0, 0); // no size, no child
        assertEquals(0, view.getMeasuredWidth());
        // With no ad size and no child, the width is 0 and the height falls back to
        // setMinimumHeight's 30.
        assertEquals(30, view.getMeasuredHeight());
        AdListener listener = new AdListener() {};
        view.setAdListener(listener);
        view.setAdSize(AdSize.MEDIUM_RECTANGLE);
        view.setAdUnitId("unit");
        assertSame(listener, view.getAdListener());
        assertEquals(AdSize.MEDIUM_RECTANGLE, view.getAdSize());
        assertEquals("unit", view.getAdUnitId());
        View child = new View(context);
        view.addView(child, new ViewGroup.LayoutParams(320, 50));
        view.measure(0, 0);
        // The 320 by 50 child's size wins over the medium rectangle while the child is visible.
        assertEquals(320, view.getMeasuredWidth());
        view.layout(0, 0, 400, 100);
        // Centred in a 400 by 100 box: (400 − 320) / 2 = 40 from the left and (100 − 50) / 2 = 25
        // from the top.
        assertEquals(40, child.getLeft());
        assertEquals(25, child.getTop());
        child.setVisibility(View.GONE);
        view.measure(0, 0);
        assertEquals(300, view.getMeasuredWidth()); // 300 by 250 dp at density 1
        assertEquals(250, view.getMeasuredHeight());
    }
}
