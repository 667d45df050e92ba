/*
 * Builds a NotificationChannel from an id, a user-visible name and an importance level;
 * NotificationChannel exists only on API 26 and later.
 */
package bd.quantum.publication.lib;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {

    public static NotificationChannel create(
        String id,
        CharSequence name,
        int importance) {

        return new NotificationChannel(id, name, importance);
    }
}
