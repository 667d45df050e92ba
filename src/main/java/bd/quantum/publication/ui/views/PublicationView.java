/*
 * Builds a standalone publication card, independent of any RecyclerView. Each getView call
 * inflates a fresh publication layout, sets the title, and asks the shared ImageCache to display
 * the cover URL in the image view, passing an hourglass drawable resource id.
 */
package bd.quantum.publication.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.lib.ImageCache;

public class PublicationView {
    Publication publication;
    public PublicationView(Publication publication){
        this.publication = publication;
    }

    /**
     * Unlike PublicationViewHolder, this sets no typeface and no format text, and attaches no
     * click listener.
     */
    public View getView(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_publication, null);
        TextView txtTitle = view.findViewById(R.id.layout_publication_textView_title);
        txtTitle.setText(publication.getTitle());

        ImageCache imageCache = ImageCache.getInstance();
        ImageView imageView = view.findViewById(R.id.layout_publication_imageView_main);
        imageCache.display(publication.getImageURL(), imageView, R.drawable.ic_hourglass_empty_black_24dp);

        return view;
    }
}
