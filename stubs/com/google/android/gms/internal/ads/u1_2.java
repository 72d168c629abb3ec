package com.google.android.gms.internal.ads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ads SDK's internal ad view delegate: holds the listener, size and unit id of
 * the view it serves and lays the view out again when the size changes. It loads no ad.
 */
public final class u1_2 {
    private final ViewGroup view;
    private AdListener listener;
    private AdSize size;
    private String unitId;

    public u1_2(ViewGroup view) {
        this.view = view;
    }

    public AdListener e() {
        return listener;
    }

    public AdSize f() {
        return size;
    }

    public String h() {
        return unitId;
    }

    public void m(AdListener listener) {
        this.listener = listener;
    }

    public void o(AdSize size) {
        this.size = size;
        view.requestLayout();
    }

    public void q(String unitId) {
        this.unitId = unitId;
    }
}
