/*
 * Replays the pushes named in the push system property through GCMIntentServiceTest.push and
 * prints, after each push, the log, every registration request the service made and the
 * notification with id 0. An example value is
 * RECEIVE;title=Hi;message=Yo|REGISTRATION;error=SERVICE_NOT_AVAILABLE.
 */
package com.briralix.maxikoltuk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: delivers the pushes given in -Dpush, as Android would, and prints what the app did.
 * Pushes are split by '|'; each is an action (REGISTRATION or RECEIVE), then key=value extras split by ';'.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void deliver() throws Exception {
        // Sends every Robolectric log line to standard output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        for (String push : System.getProperty("push", "").split("\\|")) {
            String[] parts = push.split(";");
            System.out.println("== push: " + push);
            String[] extras = Arrays.stream(parts).skip(1)
                    .flatMap(extra -> Arrays.stream(extra.split("=", 2))).toArray(String[]::new);
            GCMIntentServiceTest.push("com.google.android.c2dm.intent." + parts[0].trim(), extras);
            // Drains every start the service requested, since push cleared the queue before this
            // push.
            for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("registration requested: sender=" + request.getStringExtra("sender"));
            }
            // The notification manager is not reset between pushes here, so a notification from an
            // earlier push is printed again after later ones.
            Notification shown = GCMIntentServiceTest.shown();
            if (shown != null) {
                System.out.println("notification 0: title=" + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ", text=" + shown.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + ", icon=" + app.getResources().getResourceEntryName(shown.icon)
                        + ", opens " + shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            }
        }
    }
}
