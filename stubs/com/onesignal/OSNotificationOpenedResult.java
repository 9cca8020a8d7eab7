// Stand-in for the OneSignal push SDK (not served by Maven Central): what the notification-opened
// handler receives when the user opens a notification.
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
