/*
 * Exercises the publication database, its favorites table, the publication cache and the full-text
 * content cache after one or two syncs. Every test reads data through singletons that the sync
 * fills, so the results depend on the records the sync source delivers: ten publications with node
 * ids such as 102 and 110. Lookups go either by server node id (a String) or by local row id (an
 * int).
 */
package bd.quantum.publication;

import android.database.Cursor;

import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.search.ContentCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestBase {

    /**
     * Shorthand for the shared database singleton that every test here reads.
     */
    private static PublicationDatabase db() {
        return PublicationDatabase.getInstance();
    }

    /**
     * The schema is built from the jsonKeys resource array, with an id column before it and an
     * extras column after it; order matters because the two lists are compared element by element.
     */
    @Test
    public void tableColumnsComeFromJsonKeys() {
        List<String> expected = new ArrayList<>();
        expected.add("id");
        expected.addAll(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.jsonKeys)));
        expected.add("extras");
        List<String> columns = new ArrayList<>();
        Cursor cursor = db().getReadableDatabase().rawQuery("PRAGMA table_info(_publications)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        assertEquals(expected, columns);
    }

    @Test
    public void secondSyncAsksOnlyForNewerRecords() {
        // Before any sync the table is empty and has no newest time, so null is expected.
        assertNull(db().getNewestTime());
        sync();
        // The newest time is kept as a string of epoch seconds taken from the records of the first
        // sync.
        assertEquals("1476018000", db().getNewestTime());
        // A second sync must not duplicate rows: the count stays at ten, and the content cache
        // still holds one foreignId row per publication.
        sync();
        assertEquals(10, db().getRowCount());
        Cursor cursor = db().getContentCache().getReadableDatabase().rawQuery("SELECT foreignId FROM main_table", null);
        assertEquals(10, cursor.getCount());
        cursor.close();
    }

    @Test
    public void favoriteIsKeptOnceAndRemoved() {
        sync();
        // Setting the flag twice checks that a repeated favorite is stored only once.
        Publication publication = PublicationCache.getInstance().get("105");
        publication.setFavorite(true);
        publication.setFavorite(true);
        FavoriteDatabase favorites = FavoriteDatabase.getInstance();
        // getIdArray takes a second key, here "1"; DetailTest passes the same key to isExist.
        assertArrayEquals(new String[]{"105"}, favorites.getIdArray("1"));
        // A fresh object read from the database starts unflagged, and updateFavoriteStatus is what
        // pulls the stored state in.
        Publication again = db().getPublicationBy(publication.getRowId());
        assertFalse(again.isFavorite());
        again.updateFavoriteStatus();
        assertTrue(again.isFavorite());

        // Clearing the flag deletes the stored entry, and the lookup then gives an empty array
        // rather than null.
        again.setFavorite(false);
        assertEquals(0, favorites.getIdArray("1").length);
    }

    @Test
    public void cacheFindsPublicationsByNodeIdAndRowId() {
        sync();
        PublicationCache cache = PublicationCache.getInstance();
        // The cache has overloads for the node id (String) and the row id (int), and Java picks
        // between them by argument type.
        Publication byNode = cache.get("110");
        assertEquals("Souvenir 2016", byNode.getTitle());
        assertEquals(db().getId("110"), byNode.getRowId());
        assertEquals("110", cache.get(byNode.getRowId()).getNodeId());
        assertEquals("http://files.publisher.example/crop/250/300/media/image/publication/cover1.png",
                byNode.getImageURL());
        // Unknown keys of either kind give null rather than throwing.
        assertNull(cache.get("999"));
        assertNull(cache.get(999));
    }

    @Test
    public void contentCacheSearchesTitlesInBothScripts() {
        sync();
        ContentCache search = db().getContentCache();
        PublicationCache cache = PublicationCache.getInstance();
        // search returns row ids, which cache.get(int) resolves; this Bengali query matches
        // exactly one title, node 102.
        int[] bengali = search.search("স্মরণিকা");
        assertEquals(1, bengali.length);
        assertEquals("102", cache.get(bengali[0]).getNodeId());
        // Two titles contain Quantum and one more contains Souvenir, so the OR query unites them
        // into three; a word with no match gives an empty array.
        assertEquals(2, search.search("Quantum").length);
        assertEquals(3, search.search("Quantum OR Souvenir").length);
        assertEquals(0, search.search("nothing").length);
    }
}
