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
    private String NODE_ID;
    private String NODE_TITLE;
    private String NODE_TAG;
    private String fileListString;
    private List<FileInfoHolder> fileList;
    boolean networkAvailable;
    private PublicationFileDatabase publicationFileDatabase;

    public PublicationFileListRetriever(Context context, String nodeId) {
        networkAvailable = Common.isNetworkAvailable(context);
        publicationFileDatabase = new PublicationFileDatabase(context);
        this.NODE_ID = nodeId;
        fileList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fileListString = publicationFileDatabase.getFileListString(NODE_ID);
        Log.e(TAG, "STRING: " + fileListString);
        // The cached list is used only when offline and it holds at least one file
        if (TextUtils.isEmpty(fileListString) || isJsonArrayEmpty(fileListString) || networkAvailable) {
            fileListString = null;
            String json = AwesomeFileHelper.readAllFromURL(URL_PREFIX + NODE_ID + URL_SUFFIX);
            updateNewList(json);
            if (!Common.isNull(fileListString))
                publicationFileDatabase.put(NODE_ID, NODE_TITLE, NODE_TAG, fileListString);
        }else{
            NODE_TAG = publicationFileDatabase.getNodeTag(NODE_ID);
            NODE_TITLE = publicationFileDatabase.getNodeTitle(NODE_ID);
        }
        try {
            JSONArray array = new JSONArray(fileListString);
            for (int i = 0; i < array.length(); i++) {
                String fileName = array.getString(i);
                FileInfoHolder infoHolder = new FileInfoHolder();
                infoHolder.setFileName(fileName);

                String fileUrl;
                if(NODE_TAG.equalsIgnoreCase("Meditation") || NODE_TAG.equalsIgnoreCase("Audio")){
                    fileUrl = "https://downloads.publisher.example/download?filename=/audio/publication/" + fileName;
                }else{
                    fileUrl = "https://downloads.publisher.example/download?filename=/files/publication/" + fileName;
                }
                infoHolder.setFileURL(fileUrl);
                infoHolder.setFileSize(Common.getFileSize(fileUrl));

                infoHolder.setRecommendedDir("Quantum/" + NODE_TAG + "/" + NODE_TITLE);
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
        onRetrieved(fileList);
        Log.d(TAG, "File List Provided : " + fileList.size());
    }

    private void updateNewList(String json) {
        if (!Common.isNull(json)) {
            try {
                JSONObject object = new JSONObject(json).getJSONObject("result");
                object.getString("nod_category");
                NODE_TITLE = object.getString("nod_title");
                String NODE_TAGS = object.getString("nod_tags");

                if(NODE_TAGS.contains("Wallpaper")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Wallpaper";
                }else if(NODE_TAGS.contains("Meditation")){
                    fileListString = object.getString("nod_audio");
                    NODE_TAG = "Meditation";
                }else if(NODE_TAGS.contains("Book-Souvenir")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Book-Souvenir";
                }else if(NODE_TAGS.contains("Audio")){
                    fileListString = object.getString("nod_audio");
                    NODE_TAG = "Audio";
                }else if(NODE_TAGS.contains("Konica")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Konica";
                }else if(NODE_TAGS.contains("Bulletin")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Bulletin";
                }else if(NODE_TAGS.contains("Brochure")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Brochure";
                }else if(NODE_TAGS.contains("Others")){
                    fileListString = object.getString("nod_files");
                    NODE_TAG = "Others";
                    if (isJsonArrayEmpty(fileListString)) {
                        String NEW_JSON = object.getString("nod_audio");
                        if (!isJsonArrayEmpty(NEW_JSON)) {
                            fileListString = NEW_JSON;
                            NODE_TAG = "Audio";
                        }
                    }
                } else {
                    Log.d(TAG, "Tag didn't matched : " + NODE_TAGS);
                }

                Log.e(TAG, "NEW DATA : " + fileListString);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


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
