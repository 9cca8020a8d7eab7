// Stand-in for the OneSignal push SDK (not served by Maven Central): a notification, as far as
// MyApp reads it (its additional data).
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
