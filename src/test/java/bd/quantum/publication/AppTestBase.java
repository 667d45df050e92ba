package bd.quantum.publication;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import bd.org.qm.gui.DeMediaPlayer;
import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.lib.AnalyticsBase;
import bd.quantum.publication.lib.ImageCache;
import bd.quantum.publication.lib.QuantumPreference;
import bd.quantum.publication.scripts.InterfaceAPI;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in Robolectric against the stub server. The app keeps its singletons in statics,
 * which outlive Robolectric's application, so they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void clearSingletons() throws Exception {
        clear(PublicationDatabase.class, "instance");
        clear(FavoriteDatabase.class, "instance");
        clear(PublicationCache.class, "instance");
        clear(ImageCache.class, "instance");
        clear(QuantumPreference.class, "instance");
        clear(AnalyticsBase.class, "instance");
        clear(DeMediaPlayer.class, "instance");
        clear(EventBus.class, "defaultInstance");
        StubServer.versionJson = null;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Syncs the publication table from the stub server's API, as SplashActivity does. */
    protected static void sync() {
        assertTrue(new InterfaceAPI(PublicationDatabase.getInstance()).syncDatabase());
    }

    /** Creates and binds the list's row at position, as the list does. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
