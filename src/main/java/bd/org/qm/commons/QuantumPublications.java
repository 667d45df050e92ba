/*
 * Opens Play Store pages for the publisher's apps or this app's listing, trying the market: scheme
 * first and the web URL if no app handles it, and passes feedback to Common.sendEmail with the app
 * name in the subject.
 */
package bd.org.qm.commons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bd.quantum.publication.lib.Common;

/**
 * The publisher's shared drawer actions: its other apps, rating this app, and feedback by e-mail.
 */
public class QuantumPublications
{
    private static final String PUBLISHER = "Quantum";
    private static final String FEEDBACK_ADDRESS = "feedback@publisher.example";

    public static void showMoreAppsFromPlaystore(Context context)
    {
        // Uri.encode percent-encodes the publisher name so that it stays one query value, which
        // gives search?q=pub:Quantum here.
        String query = "search?q=pub:" + Uri.encode(PUBLISHER);
        openStore(context, "market://" + query, "https://play.google.com/store/" + query);
    }

    public static void rateAppAtPlaystore(Context context)
    {
        String query = "details?id=" + context.getPackageName();
        openStore(context, "market://" + query, "https://play.google.com/store/apps/" + query);
    }

    public static void sendFeedbackForApp(Context context, String appName)
    {
        Common.sendEmail(context, PUBLISHER, FEEDBACK_ADDRESS, "Feedback: " + appName, "");
    }

    private static void openStore(Context context, String storeUri, String webUrl)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        }
        catch (ActivityNotFoundException e)
        {
            // Runs only when no activity handles the market: URI. If nothing handles the https URL
            // either, this call throws ActivityNotFoundException to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
