/*
 * Shows one RecyclerView row per string key in an array. Each bind looks the key up in the shared
 * PublicationCache instance and passes the Publication it finds, together with a typeface loaded
 * once from the Kalpurush.ttf asset, to a PublicationViewHolder.
 */
package bd.quantum.publication.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.R;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.ui.views.PublicationViewHolder;

public class NodeIdArrayAdapter extends RecyclerView.Adapter<PublicationViewHolder> {
    private String data[];
    private PublicationCache publicationCache;
    private Typeface typefaceBn;

    /**
     * The typeface is created once here instead of on every bind, so all rows share one Typeface
     * object and a missing font asset fails at construction. The array is kept by reference.
     */
    public NodeIdArrayAdapter(Context context, String[] data) {
        this.data = data;
        publicationCache = PublicationCache.getInstance();
        typefaceBn = Typeface.createFromAsset(context.getAssets(), "Kalpurush.ttf");
    }

    @Override
    public PublicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_publication, null);
        return new PublicationViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PublicationViewHolder holder, int position) {
        // The cache lookup runs on every bind, so a recycled holder always shows the entry for its
        // current key. The key is data[position], and position is always below data.length.
        holder.updateView(publicationCache.get(data[position]), typefaceBn);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
