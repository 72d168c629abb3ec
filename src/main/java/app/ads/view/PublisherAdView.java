/*
 * A view group that shows an ad and passes the ad listener, size and unit id straight through to
 * the zzxt object its Context constructor creates. Measurement sizes the view to its first child,
 * or to the configured AdSize while that child is missing or gone, and layout then centres that
 * child.
 */
package app.ads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.zzazh;
import com.google.android.gms.internal.ads.zzxt;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class PublisherAdView extends ViewGroup {

    @NotOnlyInitialized
    private zzxt adView;

    /**
     * Leaves adView unassigned; only the Context constructor creates it.
     */
    protected PublisherAdView() {
        super(null);
    }

    public PublisherAdView(@RecentlyNonNull Context context) {
        super(context);
        this.adView = new zzxt(this);
    }

    @RecentlyNonNull
    public final AdListener getAdListener() {
        return this.adView.getAdListener();
    }

    @RecentlyNullable
    public final AdSize getAdSize() {
        return this.adView.getAdSize();
    }

    @RecentlyNonNull
    public final String getAdUnitId() {
        return this.adView.getAdUnitId();
    }

    @Override // android.view.ViewGroup
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, centred. Example: width 400 with a child
        // 320 wide gives left 40.
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            int left = ((r - l) - measuredWidth) / 2;
            // Integer division drops an odd pixel: 81 spare pixels give an offset of 40.
            int top = ((b - t) - measuredHeight) / 2;
            childAt.layout(left, top, measuredWidth + left, measuredHeight + top);
        }
    }

    @Override // android.view.View
    protected final void onMeasure(int pw, int ph) {
        int width;
        int height = 0;
        View childAt = getChildAt(0);
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            AdSize adSize = null;
            // A NullPointerException from the size lookup is passed to zzazh.zzc with a message
            // and treated as no size, which leaves width and height at 0.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                zzazh.zzc("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                width = 0;
            }
        } else {
            measureChild(childAt, pw, ph);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        // The larger of the content size and the suggested minimum is then clipped by the parent's
        // spec through View.resolveSize. For example, a desired width of 320 under an AT_MOST 300
        // spec becomes 300.
        int desiredWidth = Math.max(width, getSuggestedMinimumWidth());
        int desiredHeight = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(desiredWidth, pw), View.resolveSize(desiredHeight, ph));
    }

    public final void setAdListener(@RecentlyNonNull AdListener adListener) {
        this.adView.setAdListener(adListener);
    }

    public final void setAdSize(@RecentlyNonNull AdSize adSize) {
        // Sends the single size through setAdSizes.
        this.adView.setAdSizes(adSize);
    }

    public final void setAdUnitId(@RecentlyNonNull String adUnitId) {
        this.adView.setAdUnitId(adUnitId);
    }
}
