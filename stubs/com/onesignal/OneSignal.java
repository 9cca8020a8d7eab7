// Stand-in for the OneSignal push SDK (not served by Maven Central): the calls MyApp makes. No push
// service is reached. The notification-opened handler is kept, and openNotification delivers an
// opened notification carrying the given additional data to it, as a run or a test needs.
package com.onesignal;

import android.content.Context;
import org.json.JSONObject;

public final class OneSignal {

    public enum LOG_LEVEL {
        NONE,
        VERBOSE
    }

    @FunctionalInterface
    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    @FunctionalInterface
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static volatile OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    /** The stand-in writes no log, so the levels change nothing. */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    /** There is no push service to start. */
    public static void initWithContext(Context context) {
    }

    /** Nothing is registered with the app id. */
    public static void setAppId(String newAppId) {
    }

    /** No notification ever arrives while the app is in the foreground, so the handler is not kept. */
    public static void setNotificationWillShowInForegroundHandler(
            OSNotificationWillShowInForegroundHandler handler) {
    }

    /** There is no subscription to drop. */
    public static void unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
    }

    /** Keeps the handler for openNotification; null removes it. */
    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * Delivers an opened notification carrying additionalData to the kept opened handler, on the
     * calling thread. Does nothing when no handler is set.
     */
    public static void openNotification(JSONObject additionalData) {
        OSNotificationOpenedHandler handler = notificationOpenedHandler;
        if (handler != null) {
            handler.notificationOpened(
                    new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
