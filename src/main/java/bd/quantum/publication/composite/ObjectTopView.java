/*
 * A static header row: getView inflates the top-view layout with no parent and returns it, with no
 * data to bind.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import bd.quantum.publication.R;

public class ObjectTopView {

    public ObjectTopView() {

    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(R.layout.composite_layout_topview, null);
    }
}
