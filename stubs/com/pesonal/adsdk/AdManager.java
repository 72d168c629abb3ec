package com.pesonal.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's manager. No ad service is rebuilt and no ad ever shows: every show
 * call answers at once through the caller's callback (a full-screen ad fails, so the caller's
 * continuation runs; a native ad fails and its container stays empty). The flags hold "0", the
 * privacy policy URL is null and the promoted-app list is empty until a test or a run sets them
 * (the public static fields, {@link #privacyPolicyUrl} and {@link #setAdList}).
 */
public class AdManager {

    /** "1" turns on the ad paths of the screens that read them. */
    public static String showAdFlag = "0", adFlag = "0", adEnabled = "0", adStatus = "0", interstitialStatus = "0";

    /** Placement ids and options the callers hand back to the show calls; unused here. */
    public static String resumeAdConfig = "", interstitialAdConfig = "", resumeAdId = "", dismissAdId = "",
            nativeAdId = "", nativeAdType = "", nativeAdOptions = "", interstitialAdId = "", interstitialType = "";

    private static AdManager instance;
    private static final ArrayList<PlaylistItem> adList = new ArrayList<>();

    public String privacyPolicyUrl;

    public static synchronized AdManager getInstance(Activity activity) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /** Sets the promoted apps that getAdList gives from now on. */
    public static synchronized void setAdList(List<PlaylistItem> items) {
        adList.clear();
        adList.addAll(items);
    }

    /** The promoted apps, as a new list each call. */
    public ArrayList<PlaylistItem> getAdList() {
        synchronized (AdManager.class) {
            return new ArrayList<>(adList);
        }
    }

    /** Continues at once: no ad shows. */
    public void showAd(Activity activity, AdShowCallback callback) {
        callback.onAdComplete();
    }

    public void showAdAndContinue(Activity activity, AdShowCallback callback) {
        callback.onAdComplete();
    }

    public void showInterstitial(Activity activity, AdShowCallback callback) {
        callback.onAdComplete();
    }

    /** The ad fails at once: there is none to show. */
    public void showAd(Activity activity, AdDismissCallback callback, String adId) {
        callback.onAdFailed();
    }

    public void showInterstitial(Activity activity, AdDismissCallback callback, String config) {
        callback.onAdFailed();
    }

    public void showInterstitialAd(Activity activity, AdDismissCallback callback, String adId) {
        callback.onAdFailed();
    }

    public void showOnResume(Activity activity, AdResumeCallback callback, String config) {
        callback.onAdFailed();
    }

    public void showResumeAd(Activity activity, AdResumeCallback callback, String adId) {
        callback.onAdFailed();
    }

    public void showNativeAd(Activity activity, ViewGroup container, AdLoadListener listener, String adId) {
        listener.onAdFailed();
    }

    public void showNativeAd(Activity activity, ViewGroup container, NativeAdListener listener, String type, String options) {
        listener.onAdFailed();
    }

    /** No ad is loaded, so back, exit and release have nothing to do. */
    public void handleBackPress() {
    }

    public void onExit() {
    }

    public void destroy() {
    }

    public void release() {
    }

    /** Continuation after an ad; the three names are one event. */
    public interface AdShowCallback {
        default void onAdShown() {
        }

        default void onAdClosed() {
            onAdShown();
        }

        default void onAdComplete() {
            onAdClosed();
        }
    }

    /** A full-screen ad closed (three names, one event) or failed (two names, one event). */
    public interface AdDismissCallback {
        default void onDismissed() {
        }

        default void onAdFinished() {
            onDismissed();
        }

        default void onAdClosed() {
            onAdFinished();
        }

        default void onFailed() {
        }

        default void onAdFailed() {
            onFailed();
        }
    }

    public interface AdResumeCallback extends AdDismissCallback {
    }

    public interface AdLoadListener {
        default void onAdLoaded() {
        }

        default void onAdFailed() {
        }
    }

    public interface NativeAdListener extends AdLoadListener {
    }
}
