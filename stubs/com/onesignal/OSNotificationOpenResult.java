package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for the push service's "notification opened" result:
 * {@code notification.payload.additionalData} is the opened notification's extra data.
 */
public class OSNotificationOpenResult {

    public final Notification notification;

    public OSNotificationOpenResult(JSONObject additionalData) {
        notification = new Notification(new Payload(additionalData));
    }

    public static class Notification {
        public final Payload payload;

        Notification(Payload payload) {
            this.payload = payload;
        }
    }

    public static class Payload {
        public final JSONObject additionalData;

        Payload(JSONObject additionalData) {
            this.additionalData = additionalData;
        }
    }
}
