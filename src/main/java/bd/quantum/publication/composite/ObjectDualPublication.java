package bd.quantum.publication.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.ui.views.PublicationView;

public class ObjectDualPublication {

    private Publication publication_onw, publication_two;

    public ObjectDualPublication() {

    }

    public void setArticles(Publication publication_onw, Publication publication_two) {
        this.publication_onw = publication_onw;
        this.publication_two = publication_two;
    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.composite_layout_dual, null);

        PublicationView viewOne = new PublicationView(publication_onw);
        PublicationView viewTwo = new PublicationView(publication_two);

        LinearLayout linearLayout_one = v.findViewById(R.id.composite_layout_dual_linearLayout_one);
        LinearLayout linearLayout_two = v.findViewById(R.id.composite_layout_dual_linearLayout_two);

        linearLayout_one.addView(viewOne.getView(context));
        linearLayout_two.addView(viewTwo.getView(context));

        return v;
    }
}
