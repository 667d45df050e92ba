/*
 * Checks that the home-page composite adapter maps each kind of holder to its own view type and
 * layout. After a sync, the test builds single and dual article objects from cached publications.
 * It wraps them in holders together with a top view, a label and a button, and passes that list to
 * the adapter. It then checks the view-type count and ordinals and reads back the text each
 * inflated view shows. A fully set-up activity is needed so that views can be inflated into its
 * content frame.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.composite.CompositeEventType;
import bd.quantum.publication.composite.CompositeHomePageAdapter;
import bd.quantum.publication.composite.CompositeObjectHolder;
import bd.quantum.publication.composite.CompositeObjectType;
import bd.quantum.publication.composite.ObjectButton;
import bd.quantum.publication.composite.ObjectDualPublication;
import bd.quantum.publication.composite.ObjectLabel;
import bd.quantum.publication.composite.ObjectSinglePublication;
import bd.quantum.publication.composite.ObjectTopView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class CompositeTest extends AppTestBase {

    /**
     * Wraps an object with its type tag, because the adapter picks a layout from the holder's type
     * rather than from the object's class.
     */
    private static CompositeObjectHolder holder(CompositeObjectType type, Object object) {
        CompositeObjectHolder holder = new CompositeObjectHolder();
        holder.setObjectType(type);
        holder.setObject(object);
        return holder;
    }

    /**
     * Assumes the id names a TextView inside view; a missing id or another view class fails with
     * an exception rather than an assertion.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachItemTypeInflatesItsLayout() {
        // The cache lookups below need synced records for node ids 104 to 106.
        sync();
        // The activity serves only as a context and as the parent frame for inflation.
        Activity activity = Robolectric.buildActivity(AboutQuantumActivity.class).setup().get();
        PublicationCache cache = PublicationCache.getInstance();
        ObjectSinglePublication single = new ObjectSinglePublication();
        single.setArticle(cache.get("104"));
        ObjectDualPublication dual = new ObjectDualPublication();
        dual.setArticles(cache.get("105"), cache.get("106"));
        CompositeHomePageAdapter adapter = new CompositeHomePageAdapter(activity, Arrays.asList(
                holder(CompositeObjectType.TYPE_TOP_VIEW, new ObjectTopView()),
                ObjectLabel.getHolder("Featured"),
                holder(CompositeObjectType.TYPE_ARTICLE_SINGLE, single),
                holder(CompositeObjectType.TYPE_ARTICLE_DUAL, dual),
                ObjectButton.getHolder("Show all", CompositeEventType.SHOW_ALL_FEATURED)));

        // Five holders of five distinct types are passed, and the adapter reports five view types.
        assertEquals(5, adapter.getViewTypeCount());
        // View types are the enum ordinals, so position 0 (the top view) and position 4 (the
        // button) compare directly against CompositeObjectType.
        assertEquals(CompositeObjectType.TYPE_TOP_VIEW.ordinal(), adapter.getItemViewType(0));
        assertEquals(CompositeObjectType.TYPE_BUTTON.ordinal(), adapter.getItemViewType(4));
        // Passing null as convertView makes each getView call inflate a fresh view.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        assertNotNull(adapter.getView(0, null, parent));
        assertEquals("Featured", text(adapter.getView(1, null, parent), R.id.composite_layout_label_textView));
        assertEquals("কণিকা সংকলন", text(adapter.getView(2, null, parent), R.id.layout_publication_textView_title));
        // The dual layout holds two publication cards that use the same title id, so each title is
        // looked up inside its own container first.
        View pair = adapter.getView(3, null, parent);
        assertEquals("Quantum Bulletin", text(pair.findViewById(R.id.composite_layout_dual_linearLayout_one),
                R.id.layout_publication_textView_title));
        assertEquals("পরিচিতি ব্রোশিওর", text(pair.findViewById(R.id.composite_layout_dual_linearLayout_two),
                R.id.layout_publication_textView_title));
        assertEquals("Show all", text(adapter.getView(4, null, parent), R.id.composite_layout_button_textView));
    }
}
