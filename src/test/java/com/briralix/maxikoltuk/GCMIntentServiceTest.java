/*
 * Tests drive the app's GCMIntentService the way Android would: push() sends a GCM broadcast, lets
 * the receiver start the service, runs the service to completion and destroys it. Each test then
 * checks what the service left behind in Robolectric's shadows: log lines, the notification with
 * id 0, or a service start it requested. Entries under the tag Unity come from the UnityPlayer
 * stub, which logs object.method(message) for each UnitySendMessage call. push() empties the
 * started-service queue before it sends and consumes the start it caused, so afterwards the queue
 * holds only requests the service made.
 */
package com.briralix.maxikoltuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Plays Android's part for one push: sends the GCM broadcast, which the manifest's receiver
     * takes, starts the service that the receiver asks for, and runs every looper.
     */
    static void push(String action, String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name, as in the broadcasts GCM sends.
        Intent broadcast = new Intent(action).addCategory(app.getPackageName());
        // Extras come as key, value pairs, and an odd trailing key is dropped: ("title", "A",
        // "message") gives only title=A, since at i = 2 the test 3 < 3 fails.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            broadcast.putExtra(extras[i], extras[i + 1]);
        }
        // Without this, a leftover start, such as a registration request from an earlier push,
        // could be taken as this broadcast's service.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        // Delivering the broadcast runs the receiver, which calls startService; if nothing started
        // a service, start is null and the next line throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        Class<? extends Service> service =
                Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller =
                Robolectric.buildService(service, start).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Gives null when no notification with id 0 was posted, which the deleted-messages test relies
     * on.
     */
    static Notification shown() {
        return shadowOf(notifications()).getNotification(0);
    }

    /**
     * Matches the whole message exactly against any entry logged under the tag.
     */
    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
    }

    @Test
    public void registrationTellsTheGame() throws Exception {
        push(REGISTRATION, "registration_id", "reg-1");
        assertTrue(logged("GCMIntentService", "Device registered: regId = reg-1"));
        assertTrue(logged("Unity", "ECPNManager.RegisterAndroidDevice(reg-1)"));
    }

    @Test
    public void unregistrationTellsTheGame() throws Exception {
        // An unregistered extra with no error extra is routed to onUnregistered rather than
        // onRegistered.
        push(REGISTRATION, "unregistered", "reg-1");
        assertTrue(logged("Unity", "ECPNManager.UnregisterDevice(reg-1)"));
    }

    @Test
    public void messageShowsNotificationThatTheNextReplaces() throws Exception {
        push(RECEIVE, "title", "Big sale", "message", "Half price today");
        Notification notification = shown();
        assertEquals("Big sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Half price today", notification.tickerText.toString());
        assertEquals(R.drawable.ic_launcher, notification.icon);
        // Only the auto-cancel bit is checked, so other flags may be set too.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // Defaults must be exactly sound and vibrate, with no lights.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());

        // The second push posts under the same id 0, so it replaces the first; size() of 1 at the
        // end proves no second notification was added.
        push(RECEIVE, "message", "No title here");
        notification = shown();
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("No title here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(notifications()).size());
        // Android's Log throws on a null message, so none may reach it.
        assertTrue(ShadowLog.getLogsForTag("GCMIntentService").stream().allMatch(item -> item.msg != null));
    }

    @Test
    public void deletedMessagesAreLoggedWithoutNotification() throws Exception {
        // The deleted_messages type is routed to onDeletedMessages with 3 instead of onMessage, so
        // nothing is shown.
        push(RECEIVE, "message_type", "deleted_messages", "total_deleted", "3");
        assertTrue(logged("GCMIntentService", "Received deleted messages notification"));
        assertNull(shown());
    }

    @Test
    public void errorIsLoggedWithoutRetry() throws Exception {
        // ACCOUNT_MISSING is not SERVICE_NOT_AVAILABLE, so it goes to onError and no REGISTER
        // request follows; push already consumed its own service start, so the queue is empty.
        push(REGISTRATION, "error", "ACCOUNT_MISSING");
        assertTrue(logged("GCMIntentService", "Received error: ACCOUNT_MISSING"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void recoverableErrorAsksForRegistrationAgain() throws Exception {
        // SERVICE_NOT_AVAILABLE goes to onRecoverableError, and only a true answer leads to the
        // REGISTER request checked below.
        push(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(logged("GCMIntentService", "Received recoverable error: SERVICE_NOT_AVAILABLE"));
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        // The sender is the sender IDs joined by commas; an empty array and an array holding one
        // empty string both give "".
        assertEquals("", request.getStringExtra("sender"));
    }
}
