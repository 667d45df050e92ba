/*
 * Reserves the same pixel gap on all four sides of every RecyclerView item, whatever its position.
 * PublicationViewHelper passes 0, which leaves items flush against each other.
 */
package bd.quantum.publication.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PublicationItemDecoration  extends RecyclerView.ItemDecoration
{

    private final int mSpace;

    public PublicationItemDecoration(int space)
    {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Neighbouring gaps add up, because one item's bottom offset sits next to the next item's
        // top offset. With space 8, two stacked items end up 16 pixels apart.
        rect.left = mSpace;
        rect.bottom = mSpace;
        rect.top = mSpace;
        rect.right = mSpace;
    }
}
