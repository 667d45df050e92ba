/*
 * Turns each child of a category strip into a launcher for ActivityList. setUpListeners attaches a
 * click handler to every direct child of the layout. The handler maps the clicked child's view id
 * to a fixed tag string. handleTag then fetches the ids stored under that tag from
 * PublicationDatabase and sends both the tag and the ids in an Intent. setUpListeners must run
 * before any click can be handled, because it is also where the database instance is fetched.
 */
package bd.quantum.publication.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import bd.quantum.publication.R;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.ui.activities.ActivityList;

public class PubCategoryListener {
    /**
     * Assigned only in setUpListeners and read in handleTag, which is why the order of calls above
     * matters.
     */
    PublicationDatabase publicationDatabase;

    public void setUpListeners(LinearLayout linearLayout) {
        int itemCount = linearLayout.getChildCount();
        publicationDatabase = PublicationDatabase.getInstance();
        // Only direct children get a listener; views nested deeper are not visited.
        for (int i = 0; i < itemCount; i++) {
            View view = linearLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PubCategoryListener.this.onClick(v);
                }
            });
        }
    }


    /**
     * A child whose id matches none of the branches does nothing when clicked. A new category
     * therefore needs both a view id in the layout and a branch here.
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pub_category_meditation) {
            handleTag(view.getContext(), "Meditation");
        } else if (id == R.id.pub_category_books) {
            handleTag(view.getContext(), "Book-Souvenir");
        } else if (id == R.id.pub_category_audio) {
            handleTag(view.getContext(), "Audio");
        } else if (id == R.id.pub_category_konica) {
            handleTag(view.getContext(), "Konica");
        } else if (id == R.id.pub_category_bulletin) {
            handleTag(view.getContext(), "Bulletin");
        } else if (id == R.id.pub_category_brochure) {
            handleTag(view.getContext(), "Brochure");
        } else if (id == R.id.pub_category_wallpapers) {
            handleTag(view.getContext(), "Wallpaper");
        } else if (id == R.id.pub_category_others) {
            handleTag(view.getContext(), "Others");
        }
    }

    /**
     * The id array sits in a nested Bundle under KEY_BUNDLE. The receiver must read that bundle
     * first and then KEY_ARRAY.
     */
    private void handleTag(Context context, String tag) {
        Intent intent = new Intent(context, ActivityList.class);
        intent.putExtra(ActivityList.KEY_TAG, tag);
        // The id array goes out exactly as the database returns it, so a tag with no entries sends
        // whatever that lookup yields.
        int[] array = publicationDatabase.getIdListBy(tag);
        Bundle bundle = new Bundle();
        bundle.putIntArray(ActivityList.KEY_ARRAY, array);
        intent.putExtra(ActivityList.KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }
}
