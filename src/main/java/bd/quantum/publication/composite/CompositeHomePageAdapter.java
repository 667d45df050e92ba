/*
 * Backs a list view with composite rows, and each row's holder builds its own view according to
 * its type.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class CompositeHomePageAdapter extends BaseAdapter {

    private Context context;
    private List<CompositeObjectHolder> compositeObjectHolderList;

    public CompositeHomePageAdapter(Context context, List<CompositeObjectHolder> compositeObjectHolders) {
        this.context = context;
        this.compositeObjectHolderList = compositeObjectHolders;
    }

    @Override
    public int getCount() {
        return compositeObjectHolderList.size();
    }

    /**
     * Gives one view type per CompositeObjectType, and getItemViewType returns the ordinal, so the
     * type stays in range even when constants are added.
     */
    public int getViewTypeCount() {
        return CompositeObjectType.values().length;
    }

    public int getItemViewType(int position) {
        return getItem(position).getObjectType().ordinal();
    }

    @Override
    public CompositeObjectHolder getItem(int position) {
        return compositeObjectHolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call builds a fresh view from the item's holder.
        return getItem(position).getView(context);
    }

}
