/*
 * Attaches a click listener to a view that passes the given event type to launchEvent on each
 * click, and keeps the context of the latest view passed in.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.View;

public class CompositeButtonEventListener {
    private Context context;
    public CompositeButtonEventListener() {

    }

    public void setListener(final View view, final CompositeEventType compositeEventType){
        context = view.getContext();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEvent(compositeEventType);
            }
        });
    }

    private void launchEvent(CompositeEventType compositeEventType){
    }
}
