package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the push service's entry class. No push server is reached:
 * {@code startInit(ctx)...init()} registers the app's "notification opened" handler, and a run or
 * a test delivers an opened notification to it with {@link #openNotification(JSONObject)}.
 */
public class OneSignal {

    private static NotificationOpenedHandler openedHandler;

    /** Starts the set-up that {@link Builder#init()} completes. */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Delivers "a notification with this extra data was opened" to the registered handler.
     * Returns false when no handler is registered.
     */
    public static boolean openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler == null) return false;
        handler.notificationOpened(new OSNotificationOpenResult(additionalData));
        return true;
    }

    /** How a notification that arrives while the app is in front is shown. */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    /** Called when the user opens a notification. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        /** The handler for opened notifications. */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** How notifications show while the app is in front: this stand-in shows none. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption display) {
            return this;
        }

        /** Whether the device unsubscribes when notifications are off: there is no subscription here. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** Completes the set-up: the handler becomes the registered one. */
        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
            }
        }
    }
}
