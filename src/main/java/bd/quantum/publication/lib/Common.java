/*
 * Static helpers used across the app: a loose null-or-empty test, Bengali-to-ASCII digit
 * conversion, byte-size formatting, a HEAD request for a remote file's size, and a connectivity
 * check. Two methods open an email app and show a toast when none can be found.
 */
package bd.quantum.publication.lib;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Common {
    /**
     * Each digit's array index equals its value, and getEnglishNumber appends that index as the
     * converted digit.
     */
    private static String[] bangla_numbers = new String[]{
            "০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯"
    };
    /**
     * True for null, the empty string, or the text "null" in any letter case, such as "NULL".
     */
    public static boolean isNull(String string) {
        if(string == null) return true;
        if(string.equals("")) return true;
        if(string.toLowerCase().equals("null")) return true;
        return false;
    }
    public static String getEnglishNumber(String bangla) {
        String english_bangla_number = "";
        for(int i=0; i<bangla.length();++i) {
            String charBang = bangla.substring(i, i+1);
            // The inner loop appends the matching index and breaks; a character is copied
            // unchanged only when the last index is reached without a match. The break comes
            // before that check, so "৯" gives "9" once, and "১২a" gives "12a".
            for(int j=0; j<bangla_numbers.length; ++j) {
                if(charBang.equals(bangla_numbers[j])) {
                    english_bangla_number += j;
                    break;
                }

                if(j == bangla_numbers.length-1) {
                    english_bangla_number += charBang;
                }
            }
        }
        return english_bangla_number;
    }
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the whole-number logarithm of bytes in the chosen unit. With si false, 1536 gives
        // exp 1, the prefix "Ki" and "1.5 KiB"; with si true, 1500 gives "1.5 kB". The number
        // format follows the default locale.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    public static int getFileSize(String url) {
        HttpURLConnection urlConnection = null;
        int size = -1;
        try {
            // This does network I/O on the calling thread, which Android rejects on the main
            // thread, so it must run off that thread.
            urlConnection = (HttpURLConnection) new URL(url)
                    .openConnection();
            urlConnection.setRequestMethod("HEAD");
            urlConnection.getInputStream();
            // getContentLength is -1 when the header is missing or too large for an int, and any
            // IOException also gives -1.
            size = urlConnection.getContentLength();
        } catch (IOException e) {
            size = -1;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return size;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as
        // unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    public static void openMailClient(final Context context, final String emailAddress, final String subject, final String bodyText)
    {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        // A mailto: SENDTO intent is offered only to email apps; the subject and body are added
        // only when isNull is false for them.
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        if(!isNull(subject)) {
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(!isNull(bodyText)) {
            email.putExtra(Intent.EXTRA_TEXT, bodyText);
        }

        try {
            context.startActivity(Intent.createChooser(email, "Send mail..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    public static void sendEmail(final Context context, final String name, final String email, final String extra_subject, final String extra_text) {
        final String[] recipients = new String[]{name + " <" + email + ">"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO)
                .setData(new Uri.Builder().scheme("mailto").build())
                .putExtra(Intent.EXTRA_EMAIL, recipients)
                .putExtra(Intent.EXTRA_SUBJECT, extra_subject)
                .putExtra(Intent.EXTRA_TEXT, extra_text);

        // resolveActivity finds whether any app handles the intent; if none does, or only the
        // system fallback does, the chooser is skipped and the toast below is shown.
        final ComponentName componentName = emailIntent.resolveActivity(context.getPackageManager());
        final ComponentName fallbackComponentName = ComponentName.unflattenFromString(
                "com.android.fallback/.Fallback");
        if (componentName == null || componentName.equals(fallbackComponentName)) {

        } else {
            try {
                // The method returns once the chooser has started; if starting it throws
                // ActivityNotFoundException, the toast is shown instead.
                context.startActivity(Intent.createChooser(emailIntent, "Send email with"));
                return;
            } catch (ActivityNotFoundException e) {

            }
        }
        Toast.makeText(context, "Couldn't find an email app and account", Toast.LENGTH_LONG).show();
    }
}
