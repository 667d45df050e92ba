/*
 * Drives the publication detail screen and the file-list retriever behind it. openDetail syncs if
 * needed, starts the detail activity with a row-id extra, and waits until its progress bar is
 * hidden. The tests then read the header, the file rows, the other-publications list and the
 * toolbar menu. retrieve runs PublicationFileListRetriever directly and blocks until its
 * onRetrieved callback sets a flag. network switches the shadow connectivity state, which decides
 * whether the list comes from the network or from the PublicationFileDatabase cache. The
 * package-visible helpers and URL prefixes are reused by DownloadTest.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.base.PublicationFileDatabase;
import bd.quantum.publication.base.PublicationFileListRetriever;
import bd.quantum.publication.lib.FileInfoHolder;
import bd.quantum.publication.ui.activities.ActivityPublicationDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    /**
     * Expected file URLs are one of these prefixes plus the file name; documents and images use
     * the first, audio tracks the second.
     */
    static final String FILES = "https://downloads.publisher.example/download?filename=/files/publication/";
    static final String AUDIO = "https://downloads.publisher.example/download?filename=/audio/publication/";

    /** Syncs, opens the detail of a node by its row id, as a grid card does, and waits for its file list. */
    static ActivityPublicationDetail openDetail(String nodeId) throws InterruptedException {
        // Syncing only when the table is empty keeps any edits a test has made to synced rows,
        // which the unknown-node test relies on.
        if (PublicationDatabase.getInstance().getRowCount() == 0) {
            sync();
        }
        // The extra carries the local row id, turned into a string, and not the node id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPublicationDetail.class)
                .putExtra(ActivityPublicationDetail.KEY_PUB, String.valueOf(PublicationDatabase.getInstance().getId(nodeId)));
        ActivityPublicationDetail detail = Robolectric.buildActivity(ActivityPublicationDetail.class, intent).setup().get();
        // The file list loads asynchronously; the progress bar goes to GONE when loading ends,
        // whether or not any files were found.
        until(() -> detail.findViewById(R.id.progressBar_fileReceiveIndicator).getVisibility() == View.GONE);
        return detail;
    }

    /** The detail's file row at position. */
    static View fileRow(Activity detail, int position) {
        return row(detail.findViewById(R.id.activity_publication_detail_recyclerView_fileList), position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsHeaderFilesOthersFavoriteAndShare() throws Exception {
        ActivityPublicationDetail detail = openDetail("102");
        View root = detail.getWindow().getDecorView();
        // Header title and format come from publication 102.
        assertEquals("কোয়ান্টাম স্মরণিকা", text(root, R.id.activity_publication_detail_header_textView_title));
        assertEquals("PDF", text(root, R.id.activity_publication_detail_header_textView_format));
        RecyclerView files = detail.findViewById(R.id.activity_publication_detail_recyclerView_fileList);
        // Node 102 has three files in this order; the first is 1101 bytes, shown as 1.1 KiB
        // because 1101 / 1024 ≈ 1.075, rounded to one decimal.
        assertEquals(3, files.getAdapter().getItemCount());
        String[] names = {"book.pdf", "photo.jpg", "poster.png"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(fileRow(detail, i), R.id.layout_publication_files_textView_filename));
        }
        assertEquals("1.1 KiB", text(fileRow(detail, 0), R.id.layout_publication_files_textView_fileSize));
        RecyclerView others = detail.findViewById(R.id.activity_publication_detail_recyclerView_morePublications);
        // The other-publications list holds ten items, as many as the synced table has rows.
        assertEquals(10, others.getAdapter().getItemCount());

        // The menu lives on the appcompat action-bar toolbar, found by the library's own id.
        Menu menu = ((Toolbar) detail.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        MenuItem favorite = menu.findItem(R.id.menu_publication_favorite);
        // The icon resource reflects the state: the border icon when not a favorite, the filled
        // one after selecting. Each selection toggles the flag and writes it to FavoriteDatabase.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(favorite.getIcon()).getCreatedFromResId());
        detail.onOptionsItemSelected(favorite);
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertTrue(FavoriteDatabase.getInstance().isExist("102", "1"));
        detail.onOptionsItemSelected(favorite);
        assertFalse(FavoriteDatabase.getInstance().isExist("102", "1"));

        // Share wraps an ACTION_SEND intent in a chooser; the subject is the title, and the text
        // is the title, a newline, then a detail link carrying the node id and language.
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_publication_share));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("কোয়ান্টাম স্মরণিকা", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("কোয়ান্টাম স্মরণিকা\nhttp://share.example/detail/102?language=bn", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The callback writes into a final list and a one-element array, because captured locals must
     * be effectively final and cannot be reassigned from the anonymous class.
     */
    private static List<FileInfoHolder> retrieve(String nodeId) throws InterruptedException {
        List<FileInfoHolder> result = new ArrayList<>();
        boolean[] done = {false};
        new PublicationFileListRetriever(RuntimeEnvironment.getApplication(), nodeId) {
            @Override
            public void onRetrieved(List<FileInfoHolder> fileList) {
                result.addAll(fileList);
                done[0] = true;
            }
        }.execute();
        until(() -> done[0]);
        return result;
    }

    /**
     * A FileInfoHolder carries the full URL, a relative directory of the form
     * Quantum/category/title, and the size in bytes.
     */
    private static void assertFile(FileInfoHolder file, String url, String dir, long size) {
        assertEquals(url, file.getFileURL());
        assertEquals(dir, file.getRecommendedDir());
        assertEquals(size, file.getFileSize());
    }

    @Test
    public void offlineListComesFromTheCacheOfTheLastOnlineRetrieval() throws Exception {
        // The first call is online: it fetches node 104's list and caches it, with book.pdf of
        // 1101 bytes first.
        assertFile(retrieve("104").get(0), FILES + "book.pdf", "Quantum/Konica/কণিকা সংকলন", 1101);
        Context app = RuntimeEnvironment.getApplication();
        // Mark the cached list, so a list fetched from the network again would differ.
        new PublicationFileDatabase(app).getWritableDatabase()
                .execSQL("UPDATE _table_files SET files = ? WHERE nod_id = ?", new Object[]{"[\"photo.jpg\"]", "104"});
        // Offline, the retriever reads the cached row, so the edited one-file list appears, with
        // photo.jpg of 693 bytes.
        network(false);
        List<FileInfoHolder> offline = retrieve("104");
        assertEquals(1, offline.size());
        assertFile(offline.get(0), FILES + "photo.jpg", "Quantum/Konica/কণিকা সংকলন", 693);
        // Online again, the list is fetched anew and replaces the cached one.
        network(true);
        retrieve("104");
        network(false);
        // After the online refetch, the offline read shows book.pdf first again, proving that the
        // edited row was overwritten.
        assertFile(retrieve("104").get(0), FILES + "book.pdf", "Quantum/Konica/কণিকা সংকলন", 1101);
    }

    /**
     * Installs an active Wi-Fi network that is either connected or disconnected; the retriever's
     * choice between network and cache follows this state.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void audioTagsListAudioFilesAndOthersFallBackToAudio() throws Exception {
        // Node 101 gives two audio files under the audio prefix; getPosition is the index in the
        // list, so the second track is 1.
        List<FileInfoHolder> meditation = retrieve("101");
        assertEquals(2, meditation.size());
        assertFile(meditation.get(1), AUDIO + "track2.mp3", "Quantum/Meditation/আত্মনিমগ্ন মেডিটেশন", 1248);
        assertEquals(1, meditation.get(1).getPosition());
        // Node 108's single file goes to the general Quantum/Audio folder rather than a
        // tag-specific one.
        List<FileInfoHolder> others = retrieve("108");
        assertEquals(1, others.size());
        assertFile(others.get(0), AUDIO + "track1.mp3", "Quantum/Audio/অন্যান্য অডিও", 832);
    }

    @Test
    public void unknownNodeGivesAnEmptyListAndTheEmptyText() throws Exception {
        // A node unknown to the content source gives an empty list, not null or an error.
        assertTrue(retrieve("999").isEmpty());
        sync();
        // A publication whose node the content API does not know (404).
        PublicationDatabase.getInstance().getWritableDatabase()
                .execSQL("UPDATE _publications SET nod_node_id = ? WHERE nod_node_id = ?", new Object[]{"999", "105"});
        // openDetail skips the sync because rows exist, so the renamed row survives; the detail
        // then shows the empty-list text and hides the RecyclerView.
        ActivityPublicationDetail detail = openDetail("999");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_publication_detail_content_textView_fileList_empty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_publication_detail_recyclerView_fileList).getVisibility());
    }
}
