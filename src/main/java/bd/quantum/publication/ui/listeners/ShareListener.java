/*
 * Wraps a single ACTION_SEND intent that is shared through the system chooser. An instance is
 * built around either a menu item or an image button. The setters fill in the subject, body, MIME
 * type, stream URI and chooser title. beginListening makes a button click call share, which copies
 * the subject and body into the intent and starts the chooser. For the menu-item variant nothing
 * is wired, so the owner must call share itself.
 */
package bd.quantum.publication.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class ShareListener {

    private String shareDescriptor;
    private String shareSubject;
    private String shareBody;
    private ImageButton imageButtonShare;
    private MenuItem menuItem;
    /**
     * There is one intent per listener, created in construct. setType and putUri write into it
     * immediately, while the subject and body are copied in only at share time, so setter calls
     * made after them still take effect.
     */
    private Intent sharingIntent;

    public ShareListener(MenuItem menuItem) {
        this.menuItem = menuItem;
        construct();
    }

    public ShareListener(ImageButton imageButtonShare){
        this.imageButtonShare = imageButtonShare;
        construct();
    }

    private void construct() {
        sharingIntent = new Intent(Intent.ACTION_SEND);
    }

    public void beginListening() {
        // Only an instance built around a button attaches a listener; for a menu-item instance
        // this call does nothing.
        if (null != imageButtonShare) {
            imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(v.getContext());
                }
            });
        }
    }



    public void setSubject(String value) {
        shareSubject = value;
    }
    public void setBody(String value) {
        shareBody = value;
    }
    public void setShareDescriptor(String value){
        shareDescriptor=value;
    }

    public void setType(String value){
        sharingIntent.setType(value);
    }

    public void putUri(Uri uri){
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

    }

    public void share(Context context) {
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Each call writes the subject and body extras again, overwriting the previous values, so
        // repeated shares reflect the latest setter values.
        context.startActivity(Intent.createChooser(sharingIntent, shareDescriptor));
    }
}
