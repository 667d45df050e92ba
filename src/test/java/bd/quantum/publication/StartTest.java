/*
 * Tests the launch path through SplashActivity and the update notice that UpdateInformer shows.
 * launch sets the version JSON that StubServer returns, starts the splash with the package's
 * launch intent, and keeps any started intent in next for the tests to check. The tests check the
 * version label, the publications synced into PublicationDatabase and PublicationCache, and the
 * hand-off to ActivityLauncher. They also check the notice dialog for each release type and the
 * store intent opened by "update now". The last test builds UpdateInformer directly, with its URL
 * and default stream overridden, to test release types and the fallback used when the version
 * server fails.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.lib.UpdateInformer;
import bd.quantum.publication.ui.activities.ActivityLauncher;
import bd.quantum.publication.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private SplashActivity splash;
    private Intent next;

    /**
     * Builds a one-element JSON array in which only the release type and global version code vary;
     * version("Must", "7") gives a must-release with code 7.
     */
    private static String version(String type, String code) {
        return "[{\"release_note\": \"n\", \"platform_version_name\": \"9.9\", \"release_type\": \""
                + type + "\", \"global_version_code\": \"" + code + "\"}]";
    }

    /** Launches the splash as the launcher does and waits for the dialog or the next screen. */
    private void launch(String versionJson) throws InterruptedException {
        // Set before the splash is built, so its version check sees this JSON.
        StubServer.versionJson = versionJson;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // getNextStartedActivity pops the intent off the queue, so the condition saves it in next.
        // A later call then returns only activities started afterwards, such as the store intent.
        until(() -> (next = shadowOf(splash).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsVersionSyncsAndOpensLauncher() throws Exception {
        launch(null);
        assertEquals("1.4.20161009.rev-190",
                ((TextView) splash.findViewById(R.id.textView_version_name)).getText().toString());
        assertEquals(ActivityLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The server's code equals the app's: no notice.
        assertNull(ShadowDialog.getLatestDialog());
        // After the sync the database holds 10 publications. A search for "Bulletin" returns one
        // index, which PublicationCache maps to the full title.
        assertEquals(10, PublicationDatabase.getInstance().getRowCount());
        int[] found = PublicationDatabase.getInstance().getContentCache().search("Bulletin");
        assertEquals(1, found.length);
        assertEquals("Quantum Bulletin", PublicationCache.getInstance().get(found[0]).getTitle());
    }

    @Test
    public void newerVersionShowsNoticeAndUpdateNowOpensStore() throws Exception {
        // A recommended release shows the recommended message and a visible "later" button, yet
        // the launcher is still started.
        launch(version("Recommended", "7"));
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Version Available", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(splash.getString(R.string.update_message_recommended), text(dialog, android.R.id.message));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(ActivityLauncher.class.getName(), next.getComponent().getClassName());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is an ACTION_VIEW on the market URI built from the app's package id.
        assertEquals("market://details?id=bd.quantum.publication", store.getDataString());
    }

    @Test
    public void mustReleaseKeepsSplashWithoutLater() throws Exception {
        // A must-release hides the "later" button and starts nothing, and the splash stays open,
        // so the user cannot go past it.
        launch(version("Must", "7"));
        AlertDialog dialog = dialog();
        assertEquals(splash.getString(R.string.update_message_must), text(dialog, android.R.id.message));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Update Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(next);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    private static UpdateInformer informer(Activity context, String url, String fallback) {
        // An anonymous subclass lets each test choose the version URL and the default stream that
        // UpdateInformer falls back to.
        return new UpdateInformer(context) {
            @Override
            public String getAppVersionUrl() {
                return url;
            }

            @Override
            public String getDefaultStream() {
                return fallback;
            }
        };
    }

    @Test
    public void noticeMessageFollowsReleaseTypeAndFallsBackWhenServerFails() {
        // AboutQuantumActivity serves as a host activity for the dialog that informUser shows.
        Activity activity = Robolectric.buildActivity(AboutQuantumActivity.class).setup().get();
        UpdateInformer informer = informer(activity,
                "https://versions.example/mobile-version/android/publication", version("Must", "1"));
        // Set after the informer is built but before checkUpdate, which reads it: the reported
        // code is "8" and the message is the optional one.
        StubServer.versionJson = version("Optional", "8");
        informer.checkUpdate();
        assertEquals("8", informer.getVersionCode());
        informer.informUser();
        assertEquals(activity.getString(R.string.update_message_optional), text(dialog(), android.R.id.message));
        assertEquals(View.VISIBLE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // An unreachable version server leaves the default stream.
        UpdateInformer down = informer(activity, "https://versions.example/missing", version("Must", "3"));
        // The failed request leaves the default stream's values, so the code is "3" and the
        // release type is MUST.
        down.checkUpdate();
        assertEquals("3", down.getVersionCode());
        assertEquals(UpdateInformer.RELEASE_TYPE_MUST, down.getReleaseType());
    }
}
