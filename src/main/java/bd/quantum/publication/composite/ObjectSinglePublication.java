/*
 * A composite row for one publication, rendered through PublicationViewHolder on the publication
 * layout with the Kalpurush font.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.ui.views.PublicationViewHolder;

public class ObjectSinglePublication {

    private Publication article;

    public Publication getArticle() {
        return article;
    }

    public void setArticle(Publication article) {
        this.article = article;
    }

    public ObjectSinglePublication() {

    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_publication, null);

        PublicationViewHolder holder = new PublicationViewHolder(v);
        // The font is loaded from assets on every getView call, so each row built gets its own
        // Typeface.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Kalpurush.ttf");
        // The article must be set first, because the holder fills the inflated view from it.
        holder.updateView(article, typeface);

        return holder.itemView;
    }
}
