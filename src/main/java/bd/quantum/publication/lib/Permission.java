/*
 * Checks and requests storage and network permissions at runtime on Android 6.0 (API 23) and
 * later, where such permissions are granted while the app runs. On older versions the checks pass
 * and nothing is requested. The request methods cast the Context to Activity, so they must be
 * given an Activity.
 */
package bd.quantum.publication.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class Permission {

    private static final int REQUEST_CODE_ASK_PERMISSIONS_READ = 123;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE = 124;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_NETWORK = 125;


    /* Request permission when the build version is 6.x or above */
    public static void requestPermission(Context context) {
        // Each call requests at most one permission: write first, and read only once write is
        // already granted, so reaching the read request takes a second call.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity)context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_PERMISSIONS_WRITE);
            }
            else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_READ);
            }
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // Only the write permission is checked, and below API 23 install-time grants make the
        // result true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkNetworkPermission(Context context) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ((Activity)context).requestPermissions(new String[]{Manifest.permission.INTERNET},REQUEST_CODE_ASK_PERMISSIONS_WRITE);
            }
        }
    }
}
