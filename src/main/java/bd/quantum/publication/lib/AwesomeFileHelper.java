/*
 * Fetches everything at a URL into one string and returns null on any exception; the URL is
 * written to the error log first.
 */
package bd.quantum.publication.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class AwesomeFileHelper {
    private static final String TAG = AwesomeFileHelper.class.getSimpleName();

    public static String readAllFromURL(final String urlString)
    {
        try {
            Log.e(TAG, urlString);
            URL url = new URL(urlString);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            StringBuilder stringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // readLine drops line terminators, so lines are joined directly: "a\nb" becomes
                // "ab".
                stringBuilder.append(inputLine);
            }
            in.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
