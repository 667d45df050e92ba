/*
 * Shows one RecyclerView row per int id in an array, using the same pattern as the string-keyed
 * adapter. Each bind fetches the Publication for data[position] from the shared PublicationCache
 * and hands it, with a typeface loaded once from the Kalpurush.ttf asset, to a
 * PublicationViewHolder built from the publication layout.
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

public class PublicationRecyclerAdapter extends RecyclerView.Adapter<PublicationViewHolder> {
    /**
     * Within this class only the constructor reads the context, to reach the assets for the
     * typeface.
     */
    private Context context;
    private PublicationCache publicationCache;
    private int[] data;
    private Typeface typefaceBn;


    public PublicationRecyclerAdapter(Context context, int[] data) {
        this.context = context;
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
            // The id is looked up again on each bind rather than cached per holder, so a recycled
            // row always matches its new position.
            holder.updateView(publicationCache.get(data[position]), typefaceBn);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
