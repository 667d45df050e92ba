/*
 * Shows the splash screen with the installed version name while a background task waits briefly,
 * checks the server for a newer release and syncs the publication database. When the task ends,
 * and only if the activity is still alive, three things can happen. The user is told about a newer
 * version, the launcher activity opens unless the update is mandatory, and a sync-finished event
 * is posted if the database already had rows.
 */
package bd.quantum.publication.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.publication.R;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.download.DownloadDatabase;
import bd.quantum.publication.events.EventDatabaseSync;
import bd.quantum.publication.lib.UpdateInformer;
import bd.quantum.publication.scripts.InterfaceAPI;
import bd.quantum.publication.ux.Analytics;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AppCompatActivity {

    private final static String APP_VERSION_URL = "https://versions.example/mobile-version/android/publication";
    /**
     * Fallback release list in JSON, handed to the update informer through getDefaultStream.
     */
    private static final String DEFAULT_STREAM = "[{\"release_note\": \"Initial Release\", \"app_name\": \"publication\", \"platform\": \"android\", \"platform_version_name\": \"1.4.20161009.rev-190\", \"release_type\": \"Recommended\", \"global_version_code\": \"6\"}]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Analytics.init(this);
        new AppLauncherTask(this).execute();

        TextView textView = findViewById(R.id.textView_version_name);
        textView.setText(getVersionName());
    }

    private void onLauncherTaskFinished() {
        Intent intent = new Intent(this, ActivityLauncher.class);
        startActivity(intent);
        finish();
    }


    public String getVersionName() {
        // Stays empty if the package manager cannot find this package.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private static class AppLauncherTask extends AsyncTask<Void, Void, Void> {

        private InterfaceAPI interfaceAPI;
        private int publicationCacheCount;
        private DownloadDatabase downloadDatabase;
        private PublicationDatabase publicationDatabase;
        private PublicationUpdateInformer publicationUpdateInformer;
        /**
         * The task holds the activity only weakly, so onPostExecute must check that it is still
         * there.
         */
        private WeakReference<SplashActivity> activityWeakReference;

        private boolean updateRequired = false;
        private boolean isOlderVersion = false;
        private boolean isDatabaseSyncWasExecuted = false;


        /**
         * Runs on the thread that creates the task, so the row count below is read before any sync
         * starts.
         */
        AppLauncherTask(SplashActivity splashActivity) {
            this.downloadDatabase = new DownloadDatabase(splashActivity);
            publicationUpdateInformer = new PublicationUpdateInformer(splashActivity);
            publicationDatabase = PublicationDatabase.getInstance();
            interfaceAPI = new InterfaceAPI(publicationDatabase);
            publicationCacheCount = publicationDatabase.getRowCount();
            activityWeakReference = new WeakReference<>(splashActivity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Keeps the splash on screen for about 1.2 seconds before any network work.
                Thread.sleep(1200);
            } catch (Exception e) {
                e.printStackTrace();
            }

            publicationUpdateInformer.checkUpdate();
            int serverVersionCode = 0;
            try {
                // A missing or non-numeric server code leaves the value at 0.
                serverVersionCode = Integer.parseInt(publicationUpdateInformer.getVersionCode());
            } catch (Exception ignored) {
            }
            isOlderVersion = publicationUpdateInformer.getPackageCode() < serverVersionCode;
            // An update is mandatory when its release type equals RELEASE_TYPE_MUST and the server
            // code is higher than the installed package code.
            updateRequired = publicationUpdateInformer.getReleaseType().equals(UpdateInformer.RELEASE_TYPE_MUST) && isOlderVersion;


            // The sync runs in both branches. Only an already filled database sets the flag that
            // later posts the sync-finished event.
            if (publicationCacheCount == 0) {
                interfaceAPI.syncDatabase();
            } else {
                interfaceAPI.syncDatabase();
                isDatabaseSyncWasExecuted = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SplashActivity splashActivity = activityWeakReference.get();
            if (splashActivity != null && !splashActivity.isFinishing()) {
                if (isOlderVersion) {
                    publicationUpdateInformer.informUser();
                }
                // With a mandatory update the splash stays open and the launcher is not started.
                if (!updateRequired) {
                    splashActivity.onLauncherTaskFinished();
                }
                if (isDatabaseSyncWasExecuted) {
                    EventBus.getDefault().post(new EventDatabaseSync(EventDatabaseSync.STATUS_FINISHED));
                }
            }
        }


        /**
         * Supplies the version-check URL and the fallback stream to the shared update-check logic.
         */
        private class PublicationUpdateInformer extends UpdateInformer {

            public PublicationUpdateInformer(Context context) {
                super(context);
            }

            @Override
            public String getAppVersionUrl() {
                return APP_VERSION_URL;
            }

            @Override
            public String getDefaultStream() {
                return DEFAULT_STREAM;
            }
        }
    }
}
