/*
 * Runs a search from a system search intent and lists the matching publications in a column grid.
 * onCreate reads the query. TaskSearch then queries the content cache in the background, and back
 * on the UI thread initList builds the adapter and sets the column count.
 */
package bd.quantum.publication.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.publication.R;
import bd.quantum.publication.search.ContentCache;
import bd.quantum.publication.ui.adapters.PublicationRecyclerAdapter;
import bd.quantum.publication.ui.views.PublicationViewHelper;

public class SearchActivity extends AppCompatActivity {

    private int[] idArray;
    private String sentence;
    private RecyclerView recyclerViewHolder;
    private PublicationRecyclerAdapter publicationRecyclerAdapter;
    private ContentCache contentCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // Only an ACTION_SEARCH intent sets the query. Any other launch leaves it null, and
            // that null is passed to both the title and the search.
            this.sentence = getIntent().getStringExtra(SearchManager.QUERY);
        }
        setTitle(this.sentence);

        bindActivity();

        new TaskSearch().execute();
    }

    private void bindActivity() {
        this.recyclerViewHolder = findViewById(R.id.recyclerView);
        this.contentCache = new ContentCache(this);
    }


    private void initList() {
        publicationRecyclerAdapter = new PublicationRecyclerAdapter(this, idArray);
        recyclerViewHolder.setAdapter(publicationRecyclerAdapter);
        PublicationViewHelper.styleView(recyclerViewHolder);
        refreshColumns();
    }

    private void refreshColumns() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int width = size.x;
        int height = size.y;
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getInteger(R.integer.global_publication_item_width), r.getDisplayMetrics());
        // The column count is the screen width divided by the item width converted from dp, using
        // integer division: 720 px over a 240 px item gives 3.
        int spanCount = width / px;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewHolder.setLayoutManager(layoutManager);
        // Needs the adapter that initList sets first.
        recyclerViewHolder.getAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
        }
        // Returns true for every item, so no selection reaches the superclass handler.
        return true;
    }


    private class TaskSearch extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread. The result field is read in onPostExecute, which AsyncTask
            // runs on the UI thread after this method returns.
            idArray = contentCache.search(sentence);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initList();
            super.onPostExecute(result);
        }
    }
}
