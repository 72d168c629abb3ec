package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for the push service's "notification opened" result: {@code a.d.f} is the opened
 * notification's extra data.
 */
public class d1_2 {

    public final Notification a;

    public d1_2(JSONObject additionalData) {
        a = new Notification(new Payload(additionalData));
    }

    public static class Notification {
        public final Payload d;

        Notification(Payload payload) {
            d = payload;
        }
    }

    public static class Payload {
        public final JSONObject f;

        Payload(JSONObject additionalData) {
            f = additionalData;
        }
    }
}
