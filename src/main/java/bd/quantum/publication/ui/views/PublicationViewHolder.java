/*
 * Binds a Publication to a card row. It sets the title in the caller's typeface, shows the format
 * text or clears it, and has the shared ImageCache display the cover. A tap on the card opens
 * ActivityPublicationDetail for that publication. Both publication adapters create their rows with
 * this holder and rebind it through updateView on every scroll-driven reuse.
 */
package bd.quantum.publication.ui.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.lib.Common;
import bd.quantum.publication.lib.ImageCache;
import bd.quantum.publication.ui.activities.ActivityPublicationDetail;

public class PublicationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept in a field because the click listener reads it only when a tap happens. Each rebind
     * overwrites it, so a recycled card opens the publication it currently shows.
     */
    private Publication publication;

    public PublicationViewHolder(View itemView) {
        super(itemView);
    }

    public void updateView(Publication publication, Typeface typefaceBn) {
        this.publication = publication;
        TextView text = itemView.findViewById(R.id.layout_publication_textView_title);
        text.setText(publication.getTitle());
        text.setTypeface(typefaceBn);
        TextView textFormat = itemView.findViewById(R.id.layout_publication_textView_format);
        // The else branch clears the text explicitly; without it, a recycled row would keep the
        // previous publication's format.
        if (!Common.isNull(publication.getFormat())) {
            textFormat.setText(publication.getFormat());
        } else {
            textFormat.setText("");
        }

        ImageCache imageCache = ImageCache.getInstance();
        ImageView imageView = itemView.findViewById(R.id.layout_publication_imageView_main);
        // The image request is issued on every bind, so a reused ImageView is pointed at the new
        // cover URL each time.
        imageCache.display(publication.getImageURL(), imageView, R.drawable.ic_hourglass_empty_black_24dp);

        CardView cardView = itemView.findViewById(R.id.layout_publication_cardView_holder);
        // A new listener object replaces the old one on every bind. It reads the field rather than
        // the method parameter, so it follows the current binding.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row id is sent as a String under KEY_PUB, so the detail screen must read
                // a string extra, not an int.
                String rowId = String.valueOf(PublicationViewHolder.this.publication.getRowId());
                Intent intent = new Intent(v.getContext(), ActivityPublicationDetail.class);
                intent.putExtra(ActivityPublicationDetail.KEY_PUB, rowId);
                v.getContext().startActivity(intent);
            }
        });


    }
}
