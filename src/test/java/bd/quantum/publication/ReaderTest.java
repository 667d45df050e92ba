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

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTestBase {

    private static int statusIcon(ActivityPublicationDetail detail) {
        ImageView status = DetailTest.fileRow(detail, 0).findViewById(R.id.layout_publication_files_imageView_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static Intent tap(ActivityPublicationDetail detail, int position) {
        DetailTest.fileRow(detail, position).findViewById(R.id.layout_publication_files_cardView_holder).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void pdfRowOpensThePdfAfterFillingTheCacheAndCachedFileOpensDirectly() throws Exception {
        ActivityPublicationDetail detail = DetailTest.openDetail("102");
        assertEquals(R.drawable.ic_cloud_download_black_24dp, statusIcon(detail));
        Intent open = tap(detail, 0);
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
        // The file row now shows the file as cached.
        assertEquals(R.drawable.ic_cloud_done_black_24dp, statusIcon(DetailTest.openDetail("102")));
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
}
