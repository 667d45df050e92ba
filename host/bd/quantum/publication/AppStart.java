/*
 * Launches the app under Robolectric the way a device launcher would. It starts the stub server,
 * resolves the package's launch intent to an activity and runs it through its lifecycle with open.
 * It then pumps the main looper until that first screen starts another activity, opens that one
 * too, and prints the version label and every title in its grid. open serves both steps by turning
 * an intent's component name into the class Robolectric builds.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host, not a test: starts the manifest's launcher activity in Robolectric against the
 * stub server, as the launcher would, follows the activity it opens and prints what it shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before any activity is set up, so requests made during setup find
        // it.
        StubServer.start();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, and open reads its
        // component from this intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Activity splash = open(launch);
        System.out.println("Version: " + ((TextView) splash.findViewById(R.id.textView_version_name)).getText());

        Intent next = null;
        // Polls for up to 60 seconds. Each pass runs the pending main-looper tasks that background
        // work posts back, sleeps 50 ms, then asks whether the splash started another activity. If
        // none started in time, next stays null and open fails on it.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity launcher = open(next);
        System.out.println("Opened: " + launcher.getClass().getSimpleName());
        RecyclerView grid = launcher.findViewById(R.id.activity_launcher_recyclerView_main);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Rows are created and bound straight through the adapter, as AppTestBase.row does, so
        // every item is read whatever is laid out on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.layout_publication_textView_title)).getText());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Class.forName returns Class<?>, hence the unchecked cast. setup() runs create, start,
        // postCreate, resume and visible in order.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
