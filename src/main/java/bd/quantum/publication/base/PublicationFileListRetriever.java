/*
 * Builds one publication node's downloadable file list in the background and hands it to the
 * subclass's onRetrieved on the main thread. When online, or when the cached list is missing or
 * empty, it fetches the node's JSON, picks a file array and tag from its tags, and caches them in
 * PublicationFileDatabase. Otherwise it reuses the cached list, tag and title. Each file name then
 * becomes a FileInfoHolder whose URL folder and save directory follow the tag.
 */
package bd.quantum.publication.base;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import bd.quantum.publication.lib.AwesomeFileHelper;
import bd.quantum.publication.lib.Common;
import bd.quantum.publication.lib.FileInfoHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PublicationFileListRetriever extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "PubFileListRetriever";
    private static final String URL_PREFIX = "https://content.publisher.example/api/";
    private static final String URL_SUFFIX = "?language=bn";
    private String nodeId;
    private String nodeTitle;
    private String nodeTag;
    private String fileListString;
    private List<FileInfoHolder> fileList;
    /**
     * Checked once in the constructor, so a network change before the task runs is not seen.
     */
    boolean networkAvailable;
    private PublicationFileDatabase publicationFileDatabase;

    public PublicationFileListRetriever(Context context, String nodeId) {
        networkAvailable = Common.isNetworkAvailable(context);
        publicationFileDatabase = new PublicationFileDatabase(context);
        this.nodeId = nodeId;
        fileList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fileListString = publicationFileDatabase.getFileListString(nodeId);
        Log.e(TAG, "STRING: " + fileListString);
        // The cached list is used only when offline and it holds at least one file
        if (TextUtils.isEmpty(fileListString) || isJsonArrayEmpty(fileListString) || networkAvailable) {
            // Cleared first so that a failed fetch or an unmatched tag leaves it null, and then
            // nothing is written to the cache.
            fileListString = null;
            String json = AwesomeFileHelper.readAllFromURL(URL_PREFIX + nodeId + URL_SUFFIX);
            updateNewList(json);
            if (!Common.isNull(fileListString))
                publicationFileDatabase.put(nodeId, nodeTitle, nodeTag, fileListString);
        }else{
            // Tag and title come from the cache as well, because the loop builds URLs and folders
            // from them.
            nodeTag = publicationFileDatabase.getNodeTag(nodeId);
            nodeTitle = publicationFileDatabase.getNodeTitle(nodeId);
        }
        try {
            // A null list fails to parse and lands in the catch, leaving the list empty; a failure
            // partway through the loop keeps the entries already added.
            JSONArray array = new JSONArray(fileListString);
            for (int i = 0; i < array.length(); i++) {
                String fileName = array.getString(i);
                FileInfoHolder infoHolder = new FileInfoHolder();
                infoHolder.setFileName(fileName);

                String fileUrl;
                // Meditation and Audio use the audio/publication folder and every other tag uses
                // files/publication, so a.mp3 tagged Audio gets a URL ending in
                // /audio/publication/a.mp3.
                if(nodeTag.equalsIgnoreCase("Meditation") || nodeTag.equalsIgnoreCase("Audio")){
                    fileUrl = "https://downloads.publisher.example/download?filename=/audio/publication/" + fileName;
                }else{
                    fileUrl = "https://downloads.publisher.example/download?filename=/files/publication/" + fileName;
                }
                infoHolder.setFileURL(fileUrl);
                infoHolder.setFileSize(Common.getFileSize(fileUrl));

                // For tag Audio and title Guide the directory is Quantum/Audio/Guide.
                infoHolder.setRecommendedDir("Quantum/" + nodeTag + "/" + nodeTitle);
                infoHolder.setPosition(i);
                fileList.add(infoHolder);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Always receives the list made in the constructor, which is empty when nothing could be
        // built.
        onRetrieved(fileList);
        Log.d(TAG, "File List Provided : " + fileList.size());
    }

    /**
     * Reads the result's title and tags, then picks the file array and the tag. Tags match as
     * case-sensitive substrings in this order, so tags holding both Audio and Meditation yield
     * Meditation. Meditation and Audio read nod_audio, and the rest read nod_files.
     */
    private void updateNewList(String json) {
        if (!Common.isNull(json)) {
            try {
                JSONObject object = new JSONObject(json).getJSONObject("result");
                object.getString("nod_category");
                nodeTitle = object.getString("nod_title");
                String nodeTags = object.getString("nod_tags");

                if(nodeTags.contains("Wallpaper")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Wallpaper";
                }else if(nodeTags.contains("Meditation")){
                    fileListString = object.getString("nod_audio");
                    nodeTag = "Meditation";
                }else if(nodeTags.contains("Book-Souvenir")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Book-Souvenir";
                }else if(nodeTags.contains("Audio")){
                    fileListString = object.getString("nod_audio");
                    nodeTag = "Audio";
                }else if(nodeTags.contains("Konica")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Konica";
                }else if(nodeTags.contains("Bulletin")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Bulletin";
                }else if(nodeTags.contains("Brochure")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Brochure";
                }else if(nodeTags.contains("Others")){
                    fileListString = object.getString("nod_files");
                    nodeTag = "Others";
                    // An Others node with no files falls back to a non-empty audio list and is
                    // retagged Audio, so its URLs point at the audio folder.
                    if (isJsonArrayEmpty(fileListString)) {
                        String newJson = object.getString("nod_audio");
                        if (!isJsonArrayEmpty(newJson)) {
                            fileListString = newJson;
                            nodeTag = "Audio";
                        }
                    }
                } else {
                    // With no match the file list stays null, so nothing is cached or listed.
                    Log.d(TAG, "Tag didn't matched : " + nodeTags);
                }

                Log.e(TAG, "NEW DATA : " + fileListString);
            } catch (Exception exception) {
                // A missing key or malformed JSON ends parsing early, and fields set before the
                // failure keep their values.
                exception.printStackTrace();
            }
        }
    }


    /**
     * True for an empty array and also for null or any text that isn't a JSON array: "[]" and "{}"
     * give true, while ["a.pdf"] gives false.
     */
    private boolean isJsonArrayEmpty(String json) {
        boolean isEmpty = true;
        try {
            isEmpty = new JSONArray(json).length() == 0;
        } catch (Exception ignored) {
        }
        return isEmpty;
    }

    public abstract void onRetrieved(List<FileInfoHolder> fileList);
}
