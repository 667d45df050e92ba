/*
 * A composite row showing one text caption. getHolder wraps a captioned label in a holder tagged
 * TYPE_LABEL, and getView inflates the label layout and fills in the caption.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bd.quantum.publication.R;

public class ObjectLabel {
    private String caption;

    public ObjectLabel() {

    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public static CompositeObjectHolder getHolder(String caption) {
        CompositeObjectHolder compositeObjectHolder = new CompositeObjectHolder();
        compositeObjectHolder.setObjectType(CompositeObjectType.TYPE_LABEL);

        ObjectLabel objectLabel = new ObjectLabel();
        objectLabel.setCaption(caption);
        compositeObjectHolder.setObject(objectLabel);

        return compositeObjectHolder;
    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new view without a parent.
        View v = li.inflate(R.layout.comosite_layout_label, null);
        TextView captionText = v.findViewById(R.id.composite_layout_label_textView);
        // A null caption shows as empty text.
        captionText.setText(getCaption());

        return v;
    }

}
