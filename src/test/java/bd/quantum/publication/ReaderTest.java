/*
 * Tests how the file rows of a publication's detail screen open their files. Rows are reached
 * through DetailTest's helpers. A PDF row starts PdfActivity with the file's URI and size. The
 * first PdfActivity fills the cache while it shows progress, and a second one opens from the cache
 * with no progress shown. An image row starts ImageViewerActivity. The last test runs a local
 * HttpServer that records each request path, to show that images sharing one file name in
 * different folders are each fetched and that an image whose download broke off is fetched again.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bd.quantum.publication.ui.activities.ActivityPublicationDetail;
import bd.quantum.publication.ui.activities.ImageViewerActivity;
import bd.quantum.publication.ui.activities.PdfActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTestBase {

    /**
     * Returns the resource id that the first row's status drawable was created from, which tells
     * the download icon from the cached icon.
     */
    private static int statusIcon(ActivityPublicationDetail detail) {
        ImageView status = DetailTest.fileRow(detail, 0).findViewById(R.id.layout_publication_files_imageView_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the card holder of the row at position and pops the next activity intent the detail
     * screen started; the result is null if none was started.
     */
    private static Intent tap(ActivityPublicationDetail detail, int position) {
        DetailTest.fileRow(detail, position).findViewById(R.id.layout_publication_files_cardView_holder).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void pdfRowOpensThePdfAfterFillingTheCacheAndCachedFileOpensDirectly() throws Exception {
        ActivityPublicationDetail detail = DetailTest.openDetail("102");
        // Before any open, book.pdf is not cached, so its row shows the download icon.
        assertEquals(R.drawable.ic_cloud_download_black_24dp, statusIcon(detail));
        Intent open = tap(detail, 0);
        assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailTest.FILES + "book.pdf", open.getStringExtra("key_pdf_uri"));
        // The size extra is 1101 bytes. The status text shows it as 1101 / 1024 ≈ 1.075, rounded
        // to "1.1 KiB".
        assertEquals(1101, open.getLongExtra("key_pdf_size", 0));

        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        TextView pages = pdf.findViewById(R.id.pages);
        // "1/3" means the first of three pages is shown. After loading, the status shows
        // downloaded and total as equal, and the progress holder is hidden.
        until(() -> "1/3".equals(pages.getText().toString()));
        assertEquals("1.1 KiB / 1.1 KiB", ((TextView) pdf.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, pdf.findViewById(R.id.progressHolder).getVisibility());

        PdfActivity again = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        // Opened from the cache at once: no progress was ever shown.
        assertEquals(View.GONE, again.findViewById(R.id.progressHolder).getVisibility());
        assertEquals("", ((TextView) again.findViewById(R.id.status)).getText().toString());
        TextView againPages = again.findViewById(R.id.pages);
        until(() -> "1/3".equals(againPages.getText().toString()));
        // The file row now shows the file as cached.
        assertEquals(R.drawable.ic_cloud_done_black_24dp, statusIcon(DetailTest.openDetail("102")));
    }

    @Test
    public void imageRowOpensTheImage() throws Exception {
        Intent open = tap(DetailTest.openDetail("102"), 1);
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        // A 50 x 60 image keeps its 5 : 6 ratio when scaled, so width × 6 equals height × 5; a 250
        // x 300 bitmap gives 1500 on both sides. The delta of 6 allows one pixel of rounding in
        // the width.
        Bitmap bitmap = ((BitmapDrawable) view(open).getDrawable()).getBitmap();
        // photo.jpg is 50 x 60, scaled to fit the view.
        assertEquals(bitmap.getWidth() * 6, bitmap.getHeight() * 5, 6);
    }

    /** Opens the image viewer and waits until its image replaces the placeholder. */
    private static ImageView view(Intent open) throws InterruptedException {
        // Both checks are needed because the hourglass placeholder could also be a BitmapDrawable;
        // only a drawable not made from that resource counts as the loaded image.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.photoView);
        until(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_hourglass_empty_black_24dp);
        return photo;
    }

    /** Opens the image at url as an image row does. */
    private static Intent open(Activity host, String url) {
        // A plain Activity serves as host, so the viewer is started exactly as an image row starts
        // it.
        ImageViewerActivity.Companion.open(host, url);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void imagesOfOneNameInTwoFoldersAreEachFetchedAndABrokenOffOneIsFetchedAgain() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/files/cover1.png"));
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // The first answer for /c/ breaks off halfway, as when the network drops.
            boolean broken = asked.equals(Arrays.asList("/a/logo.png", "/b/logo.png", "/c/logo.png"));
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png, 0, broken ? png.length / 2 : png.length);
            exchange.getResponseBody().flush();
            if (broken) {
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        server.start();
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            view(open(host, base + "/a/logo.png"));
            view(open(host, base + "/b/logo.png"));
            // This viewer is only set up, not waited for, since its image never completes. The
            // next viewer must then ask for /c/ again, giving four requests in all.
            Robolectric.buildActivity(ImageViewerActivity.class, open(host, base + "/c/logo.png")).setup();
            view(open(host, base + "/c/logo.png"));
            assertEquals(Arrays.asList("/a/logo.png", "/b/logo.png", "/c/logo.png", "/c/logo.png"), asked);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
