package app.ads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.u1_2;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

/**
 * Ad view whose getters and setters all forward to adView. Layout and measure size it around a
 * single child.
 */
public final class PublisherAdView extends ViewGroup {

    @NotOnlyInitialized
    private u1_2 adView;

    protected PublisherAdView() {
        super(null);
    }

    public PublisherAdView(@RecentlyNonNull Context context) {
        super(context);
        this.adView = new u1_2(this);
    }

    @RecentlyNonNull
    public final AdListener getAdListener() {
        return this.adView.e();
    }

    @RecentlyNullable
    public final AdSize getAdSize() {
        return this.adView.f();
    }

    @RecentlyNonNull
    public final String getAdUnitId() {
        return this.adView.h();
    }

    @Override // android.view.ViewGroup
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, centred. 8 is View.GONE. Example: width 400 with a child
        // 320 wide gives left 40.
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != 8) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            int left = ((r - l) - measuredWidth) / 2;
            int top = ((b - t) - measuredHeight) / 2;
            childAt.layout(left, top, measuredWidth + left, measuredHeight + top);
        }
    }

    @Override // android.view.View
    protected final void onMeasure(int pw, int ph) {
        int width;
        int height = 0;
        View childAt = getChildAt(0);
        // With no visible child the ad size gives the measurement. If getAdSize throws
        // NullPointerException it is logged, and the size falls back to 0 by 0.
        if (childAt == null || childAt.getVisibility() == 8) {
            AdSize adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                fp.d("Unable to retrieve ad size.", e);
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
        // Never below the suggested minimum, then reconciled with the parent's MeasureSpec.
        int desiredWidth = Math.max(width, getSuggestedMinimumWidth());
        int desiredHeight = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(desiredWidth, pw), View.resolveSize(desiredHeight, ph));
    }

    public final void setAdListener(@RecentlyNonNull AdListener adListener) {
        this.adView.m(adListener);
    }

    public final void setAdSize(@RecentlyNonNull AdSize adSize) {
        this.adView.o(adSize);
    }

    public final void setAdUnitId(@RecentlyNonNull String adUnitId) {
        this.adView.q(adUnitId);
    }
}
