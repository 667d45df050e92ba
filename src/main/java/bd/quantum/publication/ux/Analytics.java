package bd.quantum.publication.ux;

import android.content.Context;

import bd.quantum.publication.lib.AnalyticsBase;

/**
 * The app's analytics entry point: events go to AnalyticsBase under the app name "publication".
 */
public class Analytics {
    private static final String APP_NAME = "publication";

    public static void init(Context context) {
        AnalyticsBase.init(context, APP_NAME, null);
    }

    public static boolean isAvailable() {
        return AnalyticsBase.getInstance() != null;
    }

    public static void logEvent(String activityName, String activityData) {
        AnalyticsBase.logEvent(activityName, activityData);
    }
}
