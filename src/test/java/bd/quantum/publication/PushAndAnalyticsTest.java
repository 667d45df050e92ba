/*
 * Exercises three parts of the app: push messages handled by FMS, analytics events batched to the
 * stats server, and QuantumPreference key rows. The push test starts FMS through Robolectric's
 * service controller with intents shaped like messaging events, then reads posted notifications
 * from the shadow NotificationManager. The analytics tests call Analytics.init and log events,
 * then compare the SERVER_ID column of the local analytics table with the JSON bodies that
 * StubServer recorded. Within one test the analytics table and the recorded bodies carry over from
 * call to call, so each step compares against what was there before it.
 */
package bd.quantum.publication;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import bd.quantum.publication.firebase.FMS;
import bd.quantum.publication.lib.AnalyticsBase;
import bd.quantum.publication.lib.QuantumPreference;
import bd.quantum.publication.ui.activities.ActivityLauncher;
import bd.quantum.publication.ux.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndAnalyticsTest extends AppTestBase {

    /**
     * Builds an intent with the messaging action and a topic "from" extra. A null body leaves out
     * the notification body extra, so the stub RemoteMessage returns null from getNotification(),
     * as it does for a data-only message.
     */
    private static Intent message(String body) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/news");
        return body == null ? intent : intent.putExtra("gcm.notification.body", body);
    }

    @Test
    public void pushMessageShowsNotificationThatOpensApp() {
        FMS.fireUpFMS();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message must post nothing. Each start passes flags 0 and its own start id
        // (1, then 2).
        Robolectric.buildService(FMS.class, message(null)).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // With a body, exactly one notification is expected, and its EXTRA_TEXT must equal the
        // body.
        Robolectric.buildService(FMS.class, message("New souvenir out")).create().startCommand(0, 2);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New souvenir out", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow gives back the intent wrapped in the notification's PendingIntent, so the
        // check covers where a tap leads: the app's launcher activity.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityLauncher.class.getName(), opens.getComponent().getClassName());
        // From Android 8 a notification is shown only on a registered channel.
        assertNotNull(manager.getNotificationChannel(shown.get(0).getChannelId()));
    }

    /**
     * Returns one SERVER_ID per row in LOC_ID order, so index 0 is the earliest logged event and a
     * null entry is a row the server has not acknowledged yet.
     */
    private static List<String> serverIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = AnalyticsBase.getInstance().getReadableDatabase()
                .rawQuery("SELECT SERVER_ID FROM _main_table ORDER BY LOC_ID", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void eventsAreSentInOneBatchAtInitAndReplyIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counting the bodies first means the wait ends only on a post made by this init, whatever
        // earlier code has posted.
        int posted = StubServer.getStatsBodies().size();
        Analytics.init(app);
        until(() -> StubServer.getStatsBodies().size() > posted);
        // These events are logged after the first pass, so both rows stay pending with a null
        // SERVER_ID.
        Analytics.logEvent("AS_E1", "normal");
        Analytics.logEvent("DS_E2", "book.pdf");
        assertEquals(2, serverIds().size());
        assertEquals(null, serverIds().get(0));

        // The second init sends the pending rows. Waiting on the second row's id covers the whole
        // batch, because the last recorded body must hold both rows in LOC_ID order.
        Analytics.init(app);
        until(() -> serverIds().get(1) != null);
        List<String> bodies = StubServer.getStatsBodies();
        JSONArray batch = new JSONArray(bodies.get(bodies.size() - 1));
        assertEquals(2, batch.length());
        assertEquals("AS_E1", batch.getJSONObject(0).getString("user_activity"));
        assertEquals("book.pdf", batch.getJSONObject(1).getString("visited_node_id"));
        assertEquals("publication", batch.getJSONObject(1).getString("app_name"));
        String uid = QuantumPreference.get(app, "UUID");
        assertEquals(uid, batch.getJSONObject(0).getString("user_unique_id"));
        // The stored reply ends in ":2" for this batch of two; the single-event batch in the next
        // test ends in ":1". Both rows hold the same string because they went out in one post.
        assertTrue(serverIds().get(0).matches("MSG : batch-\\d+:2"));
        assertEquals(serverIds().get(0), serverIds().get(1));
    }

    /** Runs Analytics.init and waits for the sync pass that it starts on a new thread. */
    private static void initAndWait(Application app) throws InterruptedException {
        // Takes a snapshot of the live threads, then joins every new thread whose name starts with
        // "Thread-" (the default name for an unnamed Thread) for up to 20 seconds each. A thread
        // that has already ended before the second snapshot is not joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Analytics.init(app);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void failedPostKeepsEventsForNextPassAndNonAsciiTextIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = AnalyticsBase.QUANTUM_ANALYTICS_URL;
        // The original URL is put back in the finally block, so the later pass and any later test
        // post to the working path even when an assertion fails.
        AnalyticsBase.QUANTUM_ANALYTICS_URL = url + "/none"; // the stats server answers 404
        try {
            initAndWait(app);
            // This event is logged after the first failing pass, so only the second failing pass
            // tries to send it. A null id afterwards shows the row was kept for a later pass, not
            // dropped.
            Analytics.logEvent("DS_E2", "কণিকা.pdf");
            initAndWait(app);
            assertNull(serverIds().get(0));
        } finally {
            AnalyticsBase.QUANTUM_ANALYTICS_URL = url;
        }
        // With the URL restored, the kept event goes out alone. The last body must carry the
        // non-ASCII file name unchanged.
        initAndWait(app);
        assertTrue(serverIds().get(0).matches("MSG : batch-\\d+:1"));
        List<String> bodies = StubServer.getStatsBodies();
        assertEquals("কণিকা.pdf", new JSONArray(bodies.get(bodies.size() - 1)).getJSONObject(0).getString("visited_node_id"));
    }

    @Test
    public void preferenceReadInsertsMissingKeyAndUpdateWritesIt() {
        Application app = RuntimeEnvironment.getApplication();
        QuantumPreference preference = QuantumPreference.getInstance(app);
        // Reading a missing key returns "" and also inserts a row for it, which the query on
        // _table then finds exactly once.
        assertEquals("", preference.get("theme"));
        Cursor cursor = preference.getReadableDatabase().rawQuery("SELECT * FROM _table WHERE _key = ?", new String[]{"theme"});
        assertEquals(1, cursor.getCount());
        cursor.close();

        preference.update("theme", "dark");
        assertEquals("dark", preference.get("theme"));
        // The static update and get on the Context reach the same store as the instance methods.
        QuantumPreference.update(app, "font", "Kalpurush");
        assertEquals("Kalpurush", QuantumPreference.get(app, "font"));
    }
}
