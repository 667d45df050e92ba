package bd.quantum.publication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bd.quantum.publication.ui.activities.ActivityPublicationDetail;
import bd.quantum.publication.ui.activities.ImageViewerActivity;
import bd.quantum.publication.ui.activities.PdfActivity;

import com.ornoma.httpcache.HttpProxyCacheServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTestBase {

    private static Intent tap(ActivityPublicationDetail detail, int position) {
        DetailTest.fileRow(detail, position).itemView.findViewById(R.id.layout_publication_files_cardView_holder).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void pdfRowOpensThePdfAfterFillingTheCacheAndCachedFileOpensDirectly() throws Exception {
        Intent open = tap(DetailTest.openDetail("102"), 0);
        assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailTest.FILES + "book.pdf", open.getStringExtra("key_pdf_uri"));
        assertEquals(1101, open.getLongExtra("key_pdf_size", 0));

        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        TextView pages = pdf.findViewById(R.id.pages);
        until(() -> "1/3".equals(pages.getText().toString()));
        assertEquals("1.1 KiB / 1.1 KiB", ((TextView) pdf.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, pdf.findViewById(R.id.progressHolder).getVisibility());

        PdfActivity again = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        // Opened from the cache at once: no progress was ever shown.
        assertEquals(View.GONE, again.findViewById(R.id.progressHolder).getVisibility());
        assertEquals("", ((TextView) again.findViewById(R.id.status)).getText().toString());
        TextView againPages = again.findViewById(R.id.pages);
        until(() -> "1/3".equals(againPages.getText().toString()));
    }

    @Test
    public void imageRowOpensTheImage() throws Exception {
        Intent open = tap(DetailTest.openDetail("102"), 1);
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.photoView);
        until(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_hourglass_empty_black_24dp);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // photo.jpg is 50 x 60, scaled to fit the view.
        assertEquals(bitmap.getWidth() * 6, bitmap.getHeight() * 5, 6);
    }

    @Test
    public void proxyCachesOnlyWholeFilesAndNoErrors() throws Exception {
        HttpProxyCacheServer proxy = PublicationApplication.getProxy();
        String url = DetailTest.FILES + "book.pdf";
        assertFalse(proxy.isCached(url));
        String proxyUrl = proxy.getProxyUrl(url);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));
        byte[] origin = Files.readAllBytes(Paths.get("stubs/data/files/book.pdf"));
        try (InputStream in = new URL(proxyUrl).openStream()) {
            assertArrayEquals(origin, in.readAllBytes());
        }
        assertTrue(proxy.isCached(url));
        String cached = proxy.getProxyUrl(url);
        assertTrue(cached.startsWith("file:"));
        assertArrayEquals(origin, Files.readAllBytes(new File(new URL(cached).getPath()).toPath()));

        String missing = DetailTest.FILES + "missing.pdf";
        HttpURLConnection connection = (HttpURLConnection) new URL(proxy.getProxyUrl(missing)).openConnection();
        assertEquals(404, connection.getResponseCode());
        assertFalse(proxy.isCached(missing));
        assertTrue(proxy.getProxyUrl(missing).startsWith("http://127.0.0.1:"));
    }
}
