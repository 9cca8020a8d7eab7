// Stand-in for the OneSignal push SDK (not served by Maven Central): the event a foreground
// notification handler takes. MyApp reads nothing from it, and the stand-in never makes one.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private OSNotificationReceivedEvent() {
    }
}
