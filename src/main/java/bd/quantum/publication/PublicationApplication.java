/*
 * Application entry point that, on process start, captures the app resources and creates the
 * shared singletons other code reads statically: both SQLite helpers, an HTTP proxy cache server,
 * and the media player wired to that proxy and the power service.
 */
package bd.quantum.publication;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;

import bd.org.qm.gui.DeMediaPlayer;
import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.base.PublicationDatabase;

import com.ornoma.httpcache.HttpProxyCacheServer;

public class PublicationApplication extends Application {

    private static Resources resources;
    private static HttpProxyCacheServer proxy;

    /**
     * Returns null until onCreate has run, since the field is set only there.
     */
    public static Resources getDefaultResources() {
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        resources = getResources();
        PublicationDatabase.initInstance(this);
        FavoriteDatabase.initInstance(this);

        proxy = new HttpProxyCacheServer(getApplicationContext());
        DeMediaPlayer.init(proxy);

        // setup power manager
        DeMediaPlayer.getInstance().setPowerManager((PowerManager) getSystemService(Context.POWER_SERVICE));
    }

    public static HttpProxyCacheServer getProxy() {
        return proxy;
    }



}
