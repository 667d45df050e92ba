/*
 * Lists the folders under Quantum on external storage as a grid and opens ActivityFiles for the
 * one tapped. onCreate checks storage permission, reads the folder names once into dirList, and
 * gives that list to DirAdapter, which fills one DirViewHolder per name. The tapped name goes to
 * ActivityFiles as the KEY_DIR extra, so it is a bare folder name relative to Quantum, not a path.
 * The column count comes from the screen width divided by a 120 dp cell.
 */
package bd.quantum.publication.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityDirList extends AppCompatActivity {

    /**
     * Bare names of the directories directly under Quantum; filled once in onCreate and read by
     * DirAdapter for both the item count and each cell's text.
     */
    private List<String> dirList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir_list);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle("Downloads");

        dirList = new ArrayList<>();

        // Without permission a request is made and a message shown; finish() only marks the
        // activity to close, so the scan and grid setup below still run in this call.
        if (!Permission.hasStoragePermission(this)) {
            Permission.requestPermission(this);
            Toast.makeText(this, "We can't access your storage!", Toast.LENGTH_LONG).show();
            finish();
        }

        File dir = new File(Environment.getExternalStorageDirectory(),
                "Quantum");

        // listFiles() is null when the directory is missing or unreadable
        File[] dirFiles = dir.listFiles();
        if (dirFiles != null) {
            for (File f : dirFiles) {
                // Plain files in Quantum are skipped; only folders become cells.
                if (f.isDirectory()) {
                    dirList.add(f.getName());
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.content_activity_dir_list_recyclerView_main);
        recyclerView.setAdapter(new DirAdapter());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int singleBoxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, ActivityDirList.this.getResources().getDisplayMetrics());
        // Columns are the integer quotient of screen pixels over the cell in pixels: a 1080 px
        // wide screen at density 3 makes 120 dp 360 px, so 1080 / 360 = 3 columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(width / singleBoxWidth, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

    }

    /**
     * Adapter over dirList; the list does not change after onCreate, so no change notifications
     * are sent.
     */
    private class DirAdapter extends RecyclerView.Adapter<DirViewHolder> {

        @Override
        public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the row layout's own layout_ attributes are not
            // applied against the RecyclerView.
            View view = inflater.inflate(R.layout.layout_directory, null);
            return new DirViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DirViewHolder holder, int position) {
            holder.updateView(dirList.get(position));
        }

        @Override
        public int getItemCount() {
            return dirList.size();
        }
    }

    private class DirViewHolder extends RecyclerView.ViewHolder {

        public DirViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets the text and a listener that captures this name, so each bind of a recycled holder
         * replaces the listener with one for its new row.
         */
        public void updateView(final String name) {
            TextView tvDirName = itemView.findViewById(R.id.layout_directory_textView_dirName);
            tvDirName.setText(name);
            tvDirName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentLaunchActivityFiles = new Intent(ActivityDirList.this, ActivityFiles.class);
                    intentLaunchActivityFiles.putExtra(ActivityFiles.KEY_DIR, name);
                    startActivity(intentLaunchActivityFiles);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
