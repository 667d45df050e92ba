/*
 * Looks up publications in memory before asking PublicationDatabase. One LRU cache maps a node id
 * to a row id, and another maps a row id to a Publication. The single instance is built on the
 * first getInstance call.
 */
package bd.quantum.publication.cache;

import android.util.Log;
import android.util.LruCache;

import bd.quantum.publication.base.Publication;
import bd.quantum.publication.base.PublicationDatabase;

public class PublicationCache {
    private static final String TAG = "PublicationCache";
    private static PublicationCache instance;
    private PrimaryCache primaryCache;
    private IdTranslatorCache idTranslatorCache;
    private PublicationDatabase publicationDatabase;

    public static PublicationCache getInstance() {
        if (instance == null)
            instance = new PublicationCache();

        return instance;
    }

    private PublicationCache() {
        // Both caches count entries, since sizeOf isn't overridden: a 256 MB heap gives 262144 KB
        // and a limit of 32768 entries each.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        Log.d(TAG, "Max Memory : " + maxMemory + ", Cache Size : " + cacheSize);

        primaryCache = new PrimaryCache(cacheSize);
        idTranslatorCache = new IdTranslatorCache(cacheSize);
        publicationDatabase = PublicationDatabase.getInstance();
    }

    public Publication get(int id) {
        Publication publication = primaryCache.get(id);

        // Missing rows aren't cached, so an unknown id queries the database every time.
        if (publication == null) {
            Log.d(TAG, "Retrieving #" + id);
            publication = publicationDatabase.getPublicationBy(id);
            if (publication != null)
                primaryCache.put(id, publication);
        }

        return publication;
    }

    public Publication get(String nodeId) {
        Integer rowId = idTranslatorCache.get(nodeId);
        Log.d(TAG, "Retrieving #" + nodeId);
        if (rowId == null) {
            rowId = publicationDatabase.getId(nodeId);
            idTranslatorCache.put(nodeId, rowId);
        }

        // A row id of 0 means no publication, and that 0 stays cached, so later look-ups of the
        // same node skip the database.
        if(rowId != 0) return get(rowId);
        return null;
    }

    private static class PrimaryCache extends LruCache<Integer, Publication> {
        public PrimaryCache(int maxSize) {
            super(maxSize);
        }
    }

    private static class IdTranslatorCache extends LruCache<String, Integer> {
        public IdTranslatorCache(int maxSize) {
            super(maxSize);
        }
    }
}
