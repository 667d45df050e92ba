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
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int videoCacheSize = maxMemory / 8;
        Log.d(TAG, "Max Memory : " + maxMemory + ", Video PrimaryCache Size : " + videoCacheSize);

        primaryCache = new PrimaryCache(videoCacheSize);
        idTranslatorCache = new IdTranslatorCache(videoCacheSize);
        publicationDatabase = PublicationDatabase.getInstance();
    }

    public Publication get(int ID) {
        Publication publication = primaryCache.get(ID);

        if (publication == null) {
            Log.d(TAG, "Retrieving #" + ID);
            publication = publicationDatabase.getPublicationBy(ID);
            if (publication != null)
                primaryCache.put(ID, publication);
        }

        return publication;
    }

    public Publication get(String ID) {
        Integer _id = idTranslatorCache.get(ID);
        Log.d(TAG, "Retrieving #" + ID);
        if (_id == null) {
            _id = publicationDatabase.getId(ID);
            idTranslatorCache.put(ID, _id);
        }

        if(_id != 0) return get(_id);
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
