/*
 * Viewer for a single image. Companion.open puts the URL into the intent under KEY_URL and starts
 * the activity. onCreate reads the URL back and hands it to ImageCache to load into the view,
 * showing the hourglass drawable until the image arrives. The up arrow finishes the activity.
 */
package bd.quantum.publication.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.ImageCache;

/**
 * Shows one image from its URL through ImageCache.
 */
public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Written by Companion.open and read by onCreate, so both sides depend on this one key.
     */
    private static final String KEY_URL = "_key_url";

    public static class Companion {
        public static void open(Context context, String url) {
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtra(KEY_URL, url);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageView = findViewById(R.id.photoView);
        ImageCache.getInstance().display(getIntent().getStringExtra(KEY_URL), imageView, R.drawable.ic_hourglass_empty_black_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
