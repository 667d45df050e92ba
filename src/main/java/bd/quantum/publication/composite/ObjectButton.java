/*
 * A composite row that shows a caption and fires an event type when tapped. getHolder wraps a new
 * button in a holder tagged TYPE_BUTTON. getView inflates the button layout, sets the caption and
 * wires the click listener.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bd.quantum.publication.R;

public class ObjectButton {
    private String caption;
    private CompositeEventType compositeEventType;
    /**
     * Each button has one listener, which every getView call reuses for the newly inflated view.
     */
    private CompositeButtonEventListener compositeButtonEventListener;

    public ObjectButton(){
        compositeButtonEventListener = new CompositeButtonEventListener();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * If this is never called, the listener receives a null event type.
     */
    public void setEventType(CompositeEventType compositeEventType) {
        this.compositeEventType = compositeEventType;
    }

    public static CompositeObjectHolder getHolder(String caption, CompositeEventType compositeEventType) {
        CompositeObjectHolder compositeObjectHolder = new CompositeObjectHolder();
        compositeObjectHolder.setObjectType(CompositeObjectType.TYPE_BUTTON);

        ObjectButton objectButton = new ObjectButton();
        objectButton.setCaption(caption);
        objectButton.setEventType(compositeEventType);
        compositeObjectHolder.setObject(objectButton);

        return compositeObjectHolder;
    }

    public View getView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.comosite_layout_button, null);

        TextView captionText = v.findViewById(R.id.composite_layout_button_textView);
        captionText.setText(getCaption());
        // The click listener is attached to the caption TextView rather than the inflated root
        // view.
        compositeButtonEventListener.setListener(captionText, compositeEventType);
        return v;
    }
}
