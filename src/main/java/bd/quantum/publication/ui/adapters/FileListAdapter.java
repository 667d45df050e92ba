/*
 * Feeds a RecyclerView with one row per FileInfoHolder in a list the caller supplies. Each row is
 * a FileViewHolder built from the publication-file layout and refreshed by handing it the list
 * entry at its position.
 */
package bd.quantum.publication.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.FileInfoHolder;
import bd.quantum.publication.ui.views.FileViewHolder;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Only the reference is stored, so later changes the caller makes to the list change the row
     * count and contents. RecyclerView redraws only after it is notified of those changes.
     */
    private List<FileInfoHolder> fileNameList;

    public FileListAdapter(List<FileInfoHolder> fileNameList){
        this.fileNameList = fileNameList;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_publication_file, null);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // RecyclerView asks only for positions from 0 to getItemCount()-1, so this get stays in
        // range while the list's size matches the last count reported.
        holder.update(fileNameList.get(position));
    }

    @Override
    public int getItemCount() {
        return fileNameList.size();
    }

}
