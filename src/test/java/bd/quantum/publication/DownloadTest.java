/*
 * Covers downloading from the detail screen and browsing downloaded files. Tapping a file row's
 * status icon enqueues a DownloadManager request into a Quantum folder on external storage and
 * records the request id in DownloadDatabase under the file name. A completion broadcast clears
 * that record and posts a notification that opens the file through the app's file provider.
 * Storage permission gates the enqueue. The folder and file activities list what already exists
 * under Quantum.
 */
package bd.quantum.publication;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.download.DownloadDatabase;
import bd.quantum.publication.ui.activities.ActivityDirList;
import bd.quantum.publication.ui.activities.ActivityFiles;
import bd.quantum.publication.ui.activities.ActivityPublicationDetail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Clicks the status icon of the file row at position, reusing DetailTest's row lookup.
     */
    private static void tapStatus(ActivityPublicationDetail detail, int position) {
        DetailTest.fileRow(detail, position).findViewById(R.id.layout_publication_files_imageView_status).performClick();
    }

    /**
     * Idling the main looper lets the app's receiver handle the broadcast before the next
     * assertion.
     */
    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusButtonDownloadsIntoQuantumAndCompletionNotifies() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow's first id is 0, which a real DownloadManager never hands out (and the app reads as "none").
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueuing and removing one throwaway request uses up id 0, so the app's own download
        // gets a nonzero id.
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://unused.example/"))));
        ActivityPublicationDetail detail = DetailTest.openDetail("102");
        tapStatus(detail, 0);
        // The tap enqueues exactly one request and stores its id under the file name.
        assertEquals(1, downloads().getRequestCount());
        long id = new DownloadDatabase(app).getEnqueue("book.pdf");
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(Uri.parse(DetailTest.FILES + "book.pdf"), shadowOf(request).getUri());
        // The destination is Quantum/category folder/title/file name under external storage, the
        // same directory that the retriever recommends for this file.
        File target = new File(Environment.getExternalStorageDirectory(), "Quantum/Book-Souvenir/কোয়ান্টাম স্মরণিকা/book.pdf");
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        // A second tap on a file whose download is pending enqueues nothing new, so the count
        // stays at one.
        tapStatus(detail, 0);
        assertEquals(1, downloads().getRequestCount());

        // photo.jpg, downloaded next, completes first: only its own download is dropped and notified.
        tapStatus(detail, 1);
        complete(new DownloadDatabase(app).getEnqueue("photo.jpg"));
        // After completion the photo entry reads 0 while book.pdf keeps its id, so the receiver
        // clears only the entry matching the broadcast id.
        assertEquals(0, new DownloadDatabase(app).getEnqueue("photo.jpg"));
        assertEquals(id, new DownloadDatabase(app).getEnqueue("book.pdf"));
        // The first completion gets notification id 193 and the next 194, so both notifications
        // stay visible side by side.
        assertEquals("photo.jpg", notifications().getNotification(193).extras.getString(Notification.EXTRA_TEXT));
        complete(id);
        assertEquals(0, new DownloadDatabase(app).getEnqueue("book.pdf"));
        Notification done = notifications().getNotification(194);
        assertEquals("Publication - Download Complete", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("book.pdf", done.extras.getString(Notification.EXTRA_TEXT));
        // Each notification opens its own file.
        Intent view = shadowOf(done.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows the file: application/pdf here and image/jpeg for photo.jpg below,
        // each opened through the app's provider authority.
        assertEquals("application/pdf", view.getType());
        assertEquals("bd.quantum.publication.provider", view.getData().getAuthority());
        Notification first = notifications().getNotification(193);
        assertEquals("image/jpeg", shadowOf(first.contentIntent).getSavedIntent().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // A swipe removes it and sends its delete intent; the freed id is handed out again (see NotificationIdManager).
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(194);
        // Cancelling and then sending the delete intent by hand act as a swipe; idling lets the
        // app handle the delete before the next completion.
        done.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Completing the same id again reuses 194 rather than 195, which shows that the freed id
        // was handed back.
        complete(id);
        assertEquals("book.pdf", notifications().getNotification(194).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications().getNotification(195));
    }

    @Test
    public void withoutStoragePermissionTheTapAsksForItAndEnqueuesNothing() throws Exception {
        // With the permission denied, the tap requests WRITE_EXTERNAL_STORAGE and enqueues
        // nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityPublicationDetail detail = DetailTest.openDetail("102");
        tapStatus(detail, 0);
        assertEquals(0, downloads().getRequestCount());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(detail).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void downloadsBrowserListsQuantumFoldersAndTheirFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File quantum = new File(Environment.getExternalStorageDirectory(), "Quantum");
        File konica = new File(quantum, "Konica");
        File title = new File(konica, "কণিকা সংকলন");
        // Builds Quantum/Konica/title/book.pdf of 1101 bytes, plus a loose note.txt at the Quantum
        // root.
        title.mkdirs();
        Files.write(new File(title, "book.pdf").toPath(), new byte[1101]);
        Files.write(new File(quantum, "note.txt").toPath(), new byte[3]);

        ActivityDirList dirs = Robolectric.buildActivity(ActivityDirList.class).setup().get();
        RecyclerView dirList = dirs.findViewById(R.id.content_activity_dir_list_recyclerView_main);
        // Only directories are listed, so note.txt is left out and Konica is the single row.
        assertEquals(1, dirList.getAdapter().getItemCount());
        View dirRow = row(dirList, 0);
        assertEquals("Konica", DetailTest.text(dirRow, R.id.layout_directory_textView_dirName));
        // Tapping the name opens ActivityFiles and passes the folder name, not a path, in KEY_DIR.
        dirRow.findViewById(R.id.layout_directory_textView_dirName).performClick();
        Intent open = shadowOf(dirs).getNextStartedActivity();
        assertEquals(ActivityFiles.class.getName(), open.getComponent().getClassName());
        assertEquals("Konica", open.getStringExtra(ActivityFiles.KEY_DIR));

        ActivityFiles files = Robolectric.buildActivity(ActivityFiles.class, open).setup().get();
        RecyclerView fileList = files.findViewById(R.id.activity_files_recyclerView_main);
        // ActivityFiles finds book.pdf one level deeper, inside the title folder, and shows its
        // 1101 bytes as 1.1 KiB.
        assertEquals(1, fileList.getAdapter().getItemCount());
        View fileRow = row(fileList, 0);
        assertEquals("book.pdf", DetailTest.text(fileRow, R.id.layout_offline_file_textView_fileName));
        assertEquals("1.1 KiB", DetailTest.text(fileRow, R.id.layout_offline_file_textView_fileSize));
    }
}
