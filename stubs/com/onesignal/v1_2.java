package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the push service's entry class, under the name the app calls it by. No push server
 * is reached: {@code p1(ctx)...b()} registers the app's "notification opened" handler, and a run or
 * a test delivers an opened notification to it with {@link #openNotification(JSONObject)}.
 */
public class v1_2 {

    private static z_2 openedHandler;

    /** Starts the set-up that {@link Builder#b()} completes. */
    public static Builder p1(Context context) {
        return new Builder();
    }

    /**
     * Delivers "a notification with this extra data was opened" to the registered handler.
     * Returns false when no handler is registered.
     */
    public static boolean openNotification(JSONObject additionalData) {
        z_2 handler;
        synchronized (v1_2.class) {
            handler = openedHandler;
        }
        if (handler == null) return false;
        handler.a(new d1_2(additionalData));
        return true;
    }

    /** How a notification that arrives while the app is in front is shown. */
    public enum b0_2 {
        None, InAppAlert, Notification
    }

    /** Called when the user opens a notification. */
    public interface z_2 {
        void a(d1_2 result);
    }

    public static class Builder {
        private z_2 handler;

        /** The handler for opened notifications. */
        public Builder c(z_2 handler) {
            this.handler = handler;
            return this;
        }

        /** How notifications show while the app is in front: this stand-in shows none. */
        public Builder a(b0_2 display) {
            return this;
        }

        /** Whether the device unsubscribes when notifications are off: there is no subscription here. */
        public Builder d(boolean unsubscribe) {
            return this;
        }

        /** Completes the set-up: the handler becomes the registered one. */
        public void b() {
            synchronized (v1_2.class) {
                openedHandler = handler;
            }
        }
    }
}
