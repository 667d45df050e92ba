/*
 * Applies shared list styling to a RecyclerView: the default item animator plus a
 * PublicationItemDecoration with a spacing of zero.
 */
package bd.quantum.publication.ui.views;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.ui.decoration.PublicationItemDecoration;

public class PublicationViewHelper {
    public static void styleView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a spacing of zero, all four offsets are zero. Decorations accumulate, so calling
        // this twice on the same RecyclerView adds a second one.
        PublicationItemDecoration spaceDecoration = new PublicationItemDecoration(0);
        recyclerView.addItemDecoration(spaceDecoration);

        DividerItemDecoration dec = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
    }
}
