/*
 * Main screen: a grid of every publication id from PublicationDatabase, a category bar, a search
 * box in the menu and a navigation drawer. onCreate builds the toolbar and drawer, logs whether
 * the database is empty, creates the adapter in initList, wires the category bar and finally
 * starts FMS. The activity subscribes to EventBus from onCreate and each onResume until onPause,
 * and redraws the grid when a database sync reports it has finished. Drawer items either start
 * other screens, open the Quantum folder in an outside app, or call QuantumPublications helpers
 * for the store and feedback actions.
 */
package bd.quantum.publication.ui.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.org.qm.commons.QuantumPublications;
import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.publication.R;
import bd.quantum.publication.base.FavoriteDatabase;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.events.EventDatabaseSync;
import bd.quantum.publication.firebase.FMS;
import bd.quantum.publication.ui.adapters.PublicationRecyclerAdapter;
import bd.quantum.publication.ui.listeners.PubCategoryListener;
import bd.quantum.publication.ui.views.PublicationViewHelper;
import bd.quantum.publication.ux.Analytics;

import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLauncher extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built once in initList from the id list read at that moment; a finished sync only calls
     * notifyDataSetChanged on it, and no new id list is passed in.
     */
    private PublicationRecyclerAdapter publicationRecyclerAdapter;
    private NavigationView navigationView;

    /**
     * The isRegistered guard is needed because onCreate and onResume both call this, and EventBus
     * throws when a subscriber already registered is registered again.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The guard makes unregistering when not registered a no-op.
     */
    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        // While paused the activity is not subscribed, so a sync that finishes off screen does not
        // trigger the redraw.
        unRegisterEventBus();
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerEventBus();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // onResume calls registerEventBus again right after, and the guard turns that second call
        // into a no-op.
        registerEventBus();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides; syncState then sets the toolbar icon to match the
        // drawer's current open or closed state.
        drawer.setDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // An empty publication table and a filled one log different analytics events at each
        // launch.
        if (PublicationDatabase.getInstance().getRowCount() == 0) {
            Analytics.logEvent("AUZ", "");
        } else {
            Analytics.logEvent("AUE", "");
        }
        Analytics.logEvent("AS_E1", "normal");


        initList();
        setUpCategory();

        FMS.fireUpFMS();
    }

    /**
     * Runs on the main thread, so the adapter can be notified directly. Only the STATUS_FINISHED
     * status triggers a redraw, and other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDatabaseSyncStatusEvent(EventDatabaseSync event) {
        // Only the finished status leads to a redraw; the catch also covers an event that arrives
        // before initList has set the adapter.
        if (event.STATUS.equals(EventDatabaseSync.STATUS_FINISHED)) {
            try {
                publicationRecyclerAdapter.notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the category holder layout to a new PubCategoryListener, which sets up its listeners
     * on it; the listener object itself is not kept.
     */
    private void setUpCategory() {
        LinearLayout linearLayout = findViewById(R.id.layout_publication_linearLayout_holder);
        PubCategoryListener pubCategoryListener = new PubCategoryListener();
        pubCategoryListener.setUpListeners(linearLayout);
    }


    private void initList() {
        publicationRecyclerAdapter = new PublicationRecyclerAdapter(ActivityLauncher.this, PublicationDatabase.getInstance().getIdList());

        RecyclerView recyclerView = findViewById(R.id.activity_launcher_recyclerView_main);
        recyclerView.setAdapter(publicationRecyclerAdapter);
        PublicationViewHelper.styleView(recyclerView);
        refreshColumns();
    }


    /**
     * Columns are screen width over the item width resource converted from dp: if that resource
     * were 150 on a 1440 px, density 3.5 screen, 150 dp is 525 px and 1440 / 525 gives 2 columns.
     * The notify makes the items lay out again under the new manager.
     */
    private void refreshColumns() {
        RecyclerView recyclerView = findViewById(R.id.activity_launcher_recyclerView_main);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Resources activityResources = ActivityLauncher.this.getResources();
        int singleBoxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activityResources.getInteger(R.integer.global_publication_item_width), activityResources.getDisplayMetrics());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(width / singleBoxWidth, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.getAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Binds the search action's SearchView to this activity's searchable configuration from
        // the system SearchManager; any failure is printed and the menu is still shown.
        getMenuInflater().inflate(R.menu.menu_launcher, menu);
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_menu_search).getActionView();
            if (searchView != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_nav_aboutUs) {
            startActivity(new Intent(ActivityLauncher.this, AboutQuantumActivity.class));
        } else if (item.getItemId() == R.id.main_nav_favorite) {
            launchFavorite();
        } else if (item.getItemId() == R.id.main_nav_downloads) {
            launchDownloads();
        } else if (item.getItemId() == R.id.action_menu_more_apps) {
            QuantumPublications.showMoreAppsFromPlaystore(ActivityLauncher.this);
        } else if (item.getItemId() == R.id.action_menu_feedback) {
            QuantumPublications.sendFeedbackForApp(ActivityLauncher.this, "Quantum Publicatiohns");
        } else if (item.getItemId() == R.id.action_menu_rate_us) {
            QuantumPublications.rateAppAtPlaystore(ActivityLauncher.this);
        }

        return true;
    }

    private void launchDownloads() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks the system for apps that can open the Quantum folder path with a folder type,
        // through a chooser titled View Downloads.
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/Quantum/"), "resource/folder");
        startActivity(Intent.createChooser(intent, "View Downloads"));
    }

    /**
     * Opens ActivityListByStr titled Favorite, with the favorite ids as a string array inside a
     * nested bundle, matching that activity's KEY_BUNDLE then KEY_ARRAY lookup; ActivityListByStr
     * runs the same getIdArray query again on resume.
     */
    private void launchFavorite() {
        Intent intent = new Intent(ActivityLauncher.this, ActivityListByStr.class);
        intent.putExtra(ActivityListByStr.KEY_TAG, "Favorite");

        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance();
        String[] favoriteStrArray = favoriteDatabase.getIdArray("1");

        Bundle bundle = new Bundle();
        bundle.putStringArray(ActivityListByStr.KEY_ARRAY, favoriteStrArray);
        intent.putExtra(ActivityListByStr.KEY_BUNDLE, bundle);
        startActivity(intent);
    }
}
