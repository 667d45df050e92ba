/*
 * Shows publications chosen by string node ids through NodeIdArrayAdapter, with a message when the
 * list is empty. onCreate reads the title and the string array in the same nested way as
 * ActivityList, and initList sets the title, builds the adapter in refreshList, styles the grid
 * and sets its columns. For the Favorite tag onResume reloads the ids from FavoriteDatabase and
 * rebuilds the whole list, so changes to favorites made on other screens show on return.
 */
package bd.quantum.publication.ui.activities;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.publication.R;
import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.ui.adapters.NodeIdArrayAdapter;
import bd.quantum.publication.ui.views.PublicationViewHelper;

public class ActivityListByStr extends AppCompatActivity {

    public static final String KEY_TAG = "_key_tag";
    public static final String KEY_BUNDLE = "_key_bundle";
    public static final String KEY_ARRAY = "_key_array";
    /**
     * Has to match the tag the launcher sends for favorites; both the reload in onResume and the
     * empty-list message depend on it.
     */
    private static final String TAG_FAVORITE = "Favorite";
    private String tag;
    private String[] data;
    private FavoriteDatabase favoriteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        tag = bundle.getString(KEY_TAG);
        bundle = bundle.getBundle(KEY_BUNDLE);
        // getStringArray returns null when the caller stored another type under this key.
        data = bundle.getStringArray(KEY_ARRAY);

        favoriteDatabase = FavoriteDatabase.getInstance();

        initList();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first start a Favorite list is built
        // twice: from the intent, then from the database.
        super.onResume();

        //if it is favorite, refresh the data
        if (tag.equals(TAG_FAVORITE)) {
            data = favoriteDatabase.getIdArray("1");
            initList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty text shows only when the count is 0 or less, and it is reworded only for Favorite;
     * other tags keep the layout's own text.
     */
    private void setNoItemDes(int numberOfItems) {
        TextView tvNoFiles = findViewById(R.id.activity_list_textView_noFiles);
        if (numberOfItems > 0) {
            tvNoFiles.setVisibility(View.GONE);
        } else {
            tvNoFiles.setVisibility(View.VISIBLE);
        }

        switch (tag) {
            case TAG_FAVORITE:
                tvNoFiles.setText("Your Favorite Publications will appear here!\nTap the favorite button, to mark a publication as favorite!");
                break;
        }
    }

    private void refreshList() {
        // A fresh adapter is built from the current data on each call, so a reloaded array appears
        // without notifying the old adapter.
        NodeIdArrayAdapter nodeIdArrayAdapter = new NodeIdArrayAdapter(this, data);
        RecyclerView recyclerView = findViewById(R.id.activity_list_recyclerView_main);
        recyclerView.setAdapter(nodeIdArrayAdapter);

        setNoItemDes(nodeIdArrayAdapter.getItemCount());
    }

    /**
     * Runs from onCreate and again on each Favorite resume, each time replacing both the adapter
     * and the layout manager.
     */
    private void initList() {
        setTitle(tag);
        refreshList();
        RecyclerView recyclerView = findViewById(R.id.activity_list_recyclerView_main);
        PublicationViewHelper.styleView(recyclerView);
        refreshColumns();
    }

    /**
     * On a 1080 px screen at density 3, if the width resource were 150, the cell is 450 px and
     * 1080 / 450 gives 2 columns; the notify then lays out the items under the new manager.
     */
    private void refreshColumns() {
        RecyclerView recyclerView = findViewById(R.id.activity_list_recyclerView_main);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Resources activityResources = ActivityListByStr.this.getResources();
        int singleBoxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activityResources.getInteger(R.integer.global_publication_item_width), activityResources.getDisplayMetrics());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(width / singleBoxWidth, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
