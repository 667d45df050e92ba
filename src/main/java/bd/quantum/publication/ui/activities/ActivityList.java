/*
 * Shows a titled grid of publications chosen by integer ids passed in the starting intent.
 * onCreate reads the title from KEY_TAG and the int array from KEY_ARRAY inside the nested
 * KEY_BUNDLE bundle; initList then builds a PublicationRecyclerAdapter over that array, hides the
 * empty-list text, styles the grid and sets its columns. The ids are read once and not refreshed
 * while the screen is open.
 */
package bd.quantum.publication.ui.activities;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.publication.R;
import bd.quantum.publication.ui.adapters.PublicationRecyclerAdapter;
import bd.quantum.publication.ui.views.PublicationViewHelper;

public class ActivityList extends AppCompatActivity {

    /**
     * Extra keys: the title sits at the top level of the extras and the ids one bundle down;
     * callers must store an int array, since Bundle.getIntArray returns null for any other type
     * under KEY_ARRAY.
     */
    public static final String KEY_TAG = "_key_tag";
    public static final String KEY_BUNDLE = "_key_bundle";
    public static final String KEY_ARRAY = "_key_array";
    private static final String TAG = "ActivityList";
    private String tag;
    private int[] data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Log.e(TAG, "onCreate*()");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        tag = bundle.getString(KEY_TAG);
        bundle = bundle.getBundle(KEY_BUNDLE);
        // Both the outer extras and the nested bundle have to be present, because each is
        // dereferenced here without a check.
        data = bundle.getIntArray(KEY_ARRAY);

        initList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initList() {
        setTitle(tag);
        PublicationRecyclerAdapter publicationRecyclerAdapter = new PublicationRecyclerAdapter(this, data);
        RecyclerView recyclerView = findViewById(R.id.activity_list_recyclerView_main);
        recyclerView.setAdapter(publicationRecyclerAdapter);

        TextView tvNoFiles = findViewById(R.id.activity_list_textView_noFiles);
        // The no-items text is hidden on every call, even when the id array is empty.
        tvNoFiles.setVisibility(View.GONE);
        PublicationViewHelper.styleView(recyclerView);
        refreshColumns();
    }

    /**
     * Same column rule as the launcher: screen width over the item width resource in dp, turned
     * into pixels. The notify makes the items lay out again under the new manager.
     */
    private void refreshColumns() {
        RecyclerView recyclerView = findViewById(R.id.activity_list_recyclerView_main);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Resources activityResources = ActivityList.this.getResources();
        int singleBoxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activityResources.getInteger(R.integer.global_publication_item_width), activityResources.getDisplayMetrics());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(width / singleBoxWidth, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
