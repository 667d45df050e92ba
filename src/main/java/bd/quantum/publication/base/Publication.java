/*
 * Wraps one publication row as a column-name-to-value map and exposes getters over it, plus a
 * favorite flag kept in step with FavoriteDatabase. The database singleton is captured at
 * construction, so FavoriteDatabase.initInstance must have run first.
 */
package bd.quantum.publication.base;

import java.util.HashMap;

import org.json.JSONArray;

public class Publication {

    public static final String COL_NOD_ID = "nod_node_id";
    public static final String COL_TITLE = "nod_title";
    public static final String COL_FORMAT = "nod_format";
    public static final String COL_DATE = "nod_published_date";
    public static final String COL_TAGS = "nod_tags";
    public static final String COL_IMAGES = "nod_image";
    private static final String COL_ROW_ID = "id";
    private static final String IMAGE_BASE_URL = "http://files.publisher.example/crop/250/300/media/image/publication/";

    private HashMap<String, String> stringHashMap;
    private FavoriteDatabase favoriteDatabase;
    private boolean isFavorite = false;
    private String categoryName = "favorite";

    public Publication(HashMap<String, String> hashMap) {
        this.stringHashMap = hashMap;
        favoriteDatabase = FavoriteDatabase.getInstance();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Refreshes the cached flag from the database; isFavorite reports only what was last set or
     * refreshed here.
     */
    public void updateFavoriteStatus() {
        isFavorite = favoriteDatabase.isExist(getNodeId(), getCategoryId());
    }

    /**
     * Checks existence before adding or removing, so repeated calls with the same value neither
     * insert a second row nor issue a needless delete.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
        if (isFavorite) {
            if (!favoriteDatabase.isExist(getNodeId(), getCategoryId())) {
                favoriteDatabase.add(getNodeId(), getCategoryId());
            }
        } else {
            if (favoriteDatabase.isExist(getNodeId(), getCategoryId())) {
                favoriteDatabase.remove(getNodeId(), getCategoryId());
            }
        }
    }

    /**
     * Every publication reports category "1", so all favorites are stored under that one category
     * id.
     */
    public String getCategoryId(){
        return "1";
    }

    public String getTitle() {
        return stringHashMap.get(COL_TITLE);
    }

    public String getFormat() {
        return stringHashMap.get(COL_FORMAT);
    }

    public String getNodeId() {
        return stringHashMap.get(COL_NOD_ID);
    }

    public int getRowId() {
        return Integer.parseInt(stringHashMap.get(COL_ROW_ID));
    }

    /**
     * Parses the image column as a JSON array and appends its first entry to the fixed base URL,
     * e.g. ["cover.jpg"] gives the base followed by cover.jpg; a missing, malformed or empty array
     * is logged and yields null.
     */
    public String getImageURL() {
        String json = stringHashMap.get(COL_IMAGES);
        try {
            JSONArray array = new JSONArray(json);
            return IMAGE_BASE_URL + array.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
