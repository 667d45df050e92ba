/*
 * Loads images into ImageViews through three tiers: an in-memory LRU map keyed by URL, files in
 * the app's cache directory, and an HTTP download. display shows the placeholder at once and, on a
 * memory miss, starts a SetImageTask. The task checks disk first and downloads to disk on a disk
 * miss. Both paths decode from the file, so the bitmap is scaled to the target view either way.
 * The bitmap is put into the shared cache from the background thread and set on the view in
 * onPostExecute.
 */
package bd.quantum.publication.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCache {

    private static ImageCache instance;
    private static final String TAG = "ImageCache";

    /**
     * Created lazily on first call; later calls return the same object and so share one cache.
     */
    public static ImageCache getInstance () {
        if (instance==null) {
            instance = new ImageCache();
        }
        return instance;
    }

    BitmapLruCache cache;

    /**
     * maxMemory is in bytes, so dividing by 1024 gives kilobytes to match sizeOf, and one eighth
     * of that goes to the cache; for example, a 256 MB heap gives 262144 KB and a cache of 32768
     * KB.
     */
    public ImageCache () {

        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory/8;
        Log.d(TAG, "max memory "+maxMemory+" cache size "+cacheSize);
        cache = new BitmapLruCache(cacheSize);

    }

    private void clean_up () {
        cache.evictAll();
    }



    /**
     * The placeholder is set before anything else, so a null URL or a slow download still leaves
     * it showing, while a cache hit replaces it at once on the calling thread.
     */
    public void display (String url, ImageView imageView, int placeholderImage) {
        imageView.setImageResource(placeholderImage);
        if (url==null) return;
        Bitmap bmp = cache.get(url);
        if (bmp!=null) {
            imageView.setImageBitmap(bmp);
        }
        else {
            SetImageTask task = new SetImageTask(imageView);
            task.execute(url);

        }
    }


    // Bitmap cache keyed by URL; entry sizes are measured in kilobytes
    private class BitmapLruCache extends LruCache<String,Bitmap> {
        public BitmapLruCache (int size) {
            super(size);
        }

        /**
         * Integer division rounds down: a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39.
         */
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount()/1024;
        }

    }

    /**
     * doInBackground returns 1 on success and 0 otherwise, and only 1 makes onPostExecute show the
     * bitmap.
     */
    private class SetImageTask extends AsyncTask<String, Void, Integer> {

        String dir;

        public SetImageTask (ImageView imageView) {
            this.imageview = imageView;
        }

        private ImageView imageview;
        private Bitmap bmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the cache directory
            // path is ready when the background work needs it.
            dir = imageview.getContext().getCacheDir().getAbsolutePath();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Integer flag = 0;
            String url = strings[0];
            try {
                // The local file is named by the URL's hash and the text after the last '/'. For
                // example, ".../a/logo.png" and ".../b/logo.png" map to two files ending in logo.png.
                String filename = url.hashCode() + "_" + url.substring(url.lastIndexOf('/')+1);
                bmp = getBitmapFromStorage(dir+"/"+filename);
                if (bmp==null) {
                    bmp = getBitmapFromURL(url);
                }
                if (bmp==null) return flag;
                // The stored bitmap keeps the size it was scaled to for this task's view, so other
                // views showing the same URL get that size too.
                cache.put(url,bmp);
            } catch (Exception e) {
                e.printStackTrace();
                return flag;
            }
            return 1; // success
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result==1) {
                imageview.setImageBitmap(bmp);
            }
            super.onPostExecute(result);
        }

        /**
         * Returns null when no file exists, which leads to a download. CENTER scaling keeps the
         * aspect ratio and fits the image inside the view: a 400x200 file in a 100x100 view gives
         * a 0.25 scale and a 100x50 bitmap.
         */
        private Bitmap getBitmapFromStorage (String filePath) {
            File file = new File(filePath);
            if (file.exists()) {

                int destWidth = imageview.getWidth();
                int destHeight = imageview.getHeight();
                Bitmap source = BitmapFactory.decodeFile(filePath);
                // A corrupt file gives null, so the image is downloaded again over it.
                if (source == null) return null;

                Matrix m = new Matrix();
                RectF inRect = new RectF(0, 0, source.getWidth(), source.getHeight());
                // A view not yet laid out reports 0, and using the source size instead keeps that
                // side from forcing a zero scale.
                if (destWidth==0) destWidth = source.getWidth();
                if (destHeight==0) destHeight = source.getHeight();
                RectF outRect = new RectF(0, 0, destWidth, destHeight);
                m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

                return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
            }
            return null;
        }

        /**
         * Streams the response into the same file name doInBackground looks up, then decodes it
         * through getBitmapFromStorage, so a download is scaled exactly like a disk hit and the
         * next task for this URL finds the file.
         */
        private Bitmap getBitmapFromURL(String imageURL) {
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            File file = null;
            try {
                URL url = new URL(imageURL);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                String filename = imageURL.hashCode() + "_" + imageURL.substring(imageURL.lastIndexOf('/')+1);
                String filePath = dir+"/"+filename;

                file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                output = new FileOutputStream(file);

                byte[] buffer = new byte[4*1024];
                int read;
                while ((read = input.read(buffer) ) != -1) {
                    output.write(buffer, 0, read);
                    output.flush();
                }

                input.close();
                output.close();

                return getBitmapFromStorage(filePath);

            } catch (IOException e) {
                e.printStackTrace();
                // A download that broke off leaves no partial file in the cache.
                if (file != null) file.delete();
                return null;
            } finally {
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
        }

    }


}
