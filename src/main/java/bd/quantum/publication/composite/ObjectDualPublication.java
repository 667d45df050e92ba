/*
 * A composite row holding two publications. Each is rendered by its own PublicationView into one
 * of the two slots of the dual layout.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.ui.views.PublicationView;

public class ObjectDualPublication {

    private Publication publicationOne, publicationTwo;

    public ObjectDualPublication() {

    }

    /**
     * Must be called before getView; the first publication fills slot one and the second fills
     * slot two.
     */
    public void setArticles(Publication publicationOne, Publication publicationTwo) {
        this.publicationOne = publicationOne;
        this.publicationTwo = publicationTwo;
    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.composite_layout_dual, null);

        PublicationView viewOne = new PublicationView(publicationOne);
        PublicationView viewTwo = new PublicationView(publicationTwo);

        LinearLayout linearLayoutOne = v.findViewById(R.id.composite_layout_dual_linearLayout_one);
        LinearLayout linearLayoutTwo = v.findViewById(R.id.composite_layout_dual_linearLayout_two);

        // Each call builds new PublicationViews and a new layout, so nothing is shared between
        // calls.
        linearLayoutOne.addView(viewOne.getView(context));
        linearLayoutTwo.addView(viewTwo.getView(context));

        return v;
    }
}
