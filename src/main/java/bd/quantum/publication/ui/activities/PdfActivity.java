/*
 * Opens a PDF given by URL through an HTTP caching proxy and shows it in a viewer that swipes
 * horizontally one page at a time. If the proxy already holds the file, it loads at once.
 * Otherwise doCaching registers a progress listener and starts a thread that reads the whole
 * proxied stream, which drives the download. The listener updates a bytes-so-far status line and,
 * at 100 %, hands the cached copy to onFileAvailable. Page changes update a current/total counter
 * in the toolbar.
 */
package bd.quantum.publication.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bd.quantum.publication.PublicationApplication;
import bd.quantum.publication.R;
import bd.quantum.publication.lib.Common;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.ornoma.httpcache.CacheListener;
import com.ornoma.httpcache.HttpProxyCacheServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfActivity extends AppCompatActivity implements OnPageChangeListener {

    private static final String KEY_PDF_URI = "key_pdf_uri";
    private static final String KEY_PDF_SIZE = "key_pdf_size";

    PDFView pdfView;
    LinearLayout progressHolder;
    ProgressBar progressBar;
    TextView status;

    private TextView pages;
    private HttpProxyCacheServer proxy;
    private String originalPdfUrl;
    private long fileSize;

    private static final String TAG = PdfActivity.class.getSimpleName();


    /**
     * Entry point for callers. fileSize is used only for the progress text, not to check the
     * download.
     */
    public static final void startActivity(Context context, String fileUrl, long fileSize) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra(PdfActivity.KEY_PDF_URI, fileUrl);
        intent.putExtra(PdfActivity.KEY_PDF_SIZE, fileSize);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pages = toolbar.findViewById(R.id.pages);
        pages.setText("");

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        progressHolder = findViewById(R.id.progressHolder);
        status = findViewById(R.id.status);
        proxy = PublicationApplication.getProxy();
        originalPdfUrl = getIntent().getStringExtra(KEY_PDF_URI);
        // Defaults to 0 when no size was passed, which makes the progress text show zero for both
        // figures.
        fileSize = getIntent().getLongExtra(KEY_PDF_SIZE, 0);

        if (proxy.isCached(originalPdfUrl)) {
            onFileAvailable(proxy.getProxyUrl(originalPdfUrl));
        } else {
            doCaching();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    private void doCaching() {
        proxy.registerCacheListener(new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String url, double percentsAvailable) {
                Log.e(TAG, "onCacheAvailable " + percentsAvailable + "% : " + url);
                // Loading waits until the percentage is full and the proxy also reports the URL as
                // cached. The listener is removed first, so the load is triggered once.
                if (percentsAvailable == 100 && proxy.isCached(url)) {
                    proxy.unregisterCacheListener(this);
                    onFileAvailable(proxy.getProxyUrl(url));
                }

                runOnUiThread(() -> {
                    // The percentage is cut to a whole number before scaling: 2,000,000 bytes at
                    // 37.8 % gives 2,000,000 × 37 / 100 = 740,000 bytes.
                    long val = (fileSize * (long) percentsAvailable) / 100;
                    String data = Common.humanReadableByteCount(val, false) + " / " + Common.humanReadableByteCount(fileSize, false);

                    status.setText(data);
                });
            }
        }, originalPdfUrl);


        // Reading the whole stream through the proxy makes it fill the cache
        String proxyUrl = proxy.getProxyUrl(originalPdfUrl);
        Thread thread = new Thread(() -> {
            try {
                URL url = new URL(proxyUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                byte[] bytes = new byte[1024];
                // The bytes are thrown away. Reading to the end of the stream is only what makes
                // the proxy fetch and store the file.
                while (inputStream.read(bytes) != -1) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        thread.start();
    }


    private void onFileAvailable(String filePath) {
        // Takes the path part of the proxy URL as a local file path and opens that file.
        File file = new File(Uri.parse(filePath).getPath());
        Log.e(TAG, "Filename: " + file.getAbsolutePath());

        try {
            pdfView.fromFile(file).enableSwipe(true) // allows to block changing pages using swipe
                    .enableDoubletap(true)
                    .swipeHorizontal(true)
                    .pageSnap(true)
                    .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
                    .pageFling(true) // make a fling change only a single page like ViewPager
                    .pageFitPolicy(FitPolicy.BOTH)// mode to fit pages in the view
                    .onPageChange(this)
                    .fitEachPage(true)
                    .load();

            // The progress area is hidden only when load() returns without throwing.
            progressHolder.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer's page index starts at 0, so the first of 12 pages shows as "1/12".
        String currentPage = (page + 1) + "/" + pageCount;
        pages.setText(currentPage);
    }
}
