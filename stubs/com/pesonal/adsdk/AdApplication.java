package com.pesonal.adsdk;

import android.app.Application;

/**
 * Stand-in for the ad SDK's Application base class. The SDK is not served by any registry and no
 * ad is ever shown, so the application needs nothing from it beyond being an Application.
 */
public class AdApplication extends Application {
}
