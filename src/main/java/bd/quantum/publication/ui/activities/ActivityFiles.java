/*
 * Scans the Quantum folder named in the KEY_DIR extra and one level of its subfolders, and shows
 * each regular file found as a grid cell with its name and size. onCreate does the whole scan up
 * front into fileInfoHolderList; OfflineFilesAdapter reads that list by position and
 * OfflineFileViewHolder writes each entry's name and formatted size into its row. The grid uses a
 * column count of screen width over a 200 dp cell plus a vertical divider decoration.
 */
package bd.quantum.publication.ui.activities;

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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.FileInfoHolder;
import bd.quantum.publication.lib.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the regular files in one Quantum subfolder and in its own subfolders (the publication
 * folders that downloads create), each with its name and a readable size.
 */
public class ActivityFiles extends AppCompatActivity {

    /**
     * Intent extra key holding a folder name relative to Quantum, as ActivityDirList sends it.
     */
    public static final String KEY_DIR = "_key_dir";
    /**
     * One entry per regular file found, in scan order; filled only in onCreate.
     */
    List<FileInfoHolder> fileInfoHolderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!Permission.hasStoragePermission(this)) {
            Permission.requestPermission(this);
            Toast.makeText(this, "Access to storage denied!", Toast.LENGTH_LONG).show();
            finish();
        }
        // The title and the scanned path both come from this extra, so callers must supply it.
        String str = getIntent().getExtras().getString(KEY_DIR);
        setTitle(str);

        fileInfoHolderList = new ArrayList<>();

        File[] dirFiles = new File(Environment.getExternalStorageDirectory(),
                "Quantum/" + str).listFiles();
        // listFiles() is null when the directory is missing or unreadable
        if (dirFiles != null) {
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list and the
            // subfolder contents are appended below.
            List<File> files = new ArrayList<>(Arrays.asList(dirFiles));
            // Only one level down is read: listFiles on a plain file gives null, which the check
            // skips, and folders found at the second level are listed but later dropped by the
            // isDirectory test.
            for (File d : dirFiles) {
                File[] subFiles = d.listFiles();
                if (subFiles != null) files.addAll(Arrays.asList(subFiles));
            }
            for (File f : files) {
                if (!f.isDirectory()) {
                    FileInfoHolder fileInfoHolder = new FileInfoHolder();
                    fileInfoHolder.setFileName(f.getName());
                    fileInfoHolder.setFileSize(f.length());
                    // Keeps the parent path minus the storage root and the slash after it: a file
                    // in /storage/emulated/0/Quantum/Books gives Quantum/Books.
                    fileInfoHolder.setRecommendedDir(f.getParent().substring(
                            Environment.getExternalStorageDirectory().getPath().length() + 1));
                    fileInfoHolderList.add(fileInfoHolder);
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.activity_files_recyclerView_main);
        recyclerView.setAdapter(new OfflineFilesAdapter());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ActivityFiles.this,
                DividerItemDecoration.VERTICAL);

        int singleBoxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, ActivityFiles.this.getResources().getDisplayMetrics());
        // On a 1080 px screen at density 3 the 200 dp cell is 600 px, so 1080 / 600 gives 1
        // column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(width / singleBoxWidth, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class OfflineFilesAdapter extends RecyclerView.Adapter<OfflineFileViewHolder> {

        @Override
        public OfflineFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null root, the same way as the folder grid's rows.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_offline_file, null);
            return new OfflineFileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OfflineFileViewHolder holder, int position) {
            // Rows keep the order used to fill fileInfoHolderList: the folder's files, then its subfolders'.
            holder.update(fileInfoHolderList.get(position));
        }

        @Override
        public int getItemCount() {
            return fileInfoHolderList.size();
        }
    }

    private class OfflineFileViewHolder extends RecyclerView.ViewHolder {

        public OfflineFileViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Both TextViews are looked up on every bind; the size text is FileInfoHolder's own
         * readable form of the byte length set during the scan.
         */
        public void update(FileInfoHolder fileInfoHolder) {
            TextView tvFileName = itemView.findViewById(R.id.layout_offline_file_textView_fileName);
            tvFileName.setText(fileInfoHolder.getFileName());

            TextView tvFileSize = itemView.findViewById(R.id.layout_offline_file_textView_fileSize);
            tvFileSize.setText(fileInfoHolder.getReadableFileSize());
        }
    }
}
