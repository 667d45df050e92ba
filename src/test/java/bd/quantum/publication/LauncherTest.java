/*
 * Drives the launcher activity and the screens it opens. Before each test the data are synced and
 * a fresh launcher is set up, so the grid, category tiles and drawer see all ten publications.
 * Each tap or menu action is checked through the intent the launcher starts, which open turns into
 * a set-up activity of the class named in it. rows binds every list item, so titles can be
 * compared as sets regardless of order. EventBus sync events, favorites, mail resolution and the
 * search intent are exercised through Robolectric shadows.
 */
package bd.quantum.publication;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.events.EventDatabaseSync;
import bd.quantum.publication.lib.Common;
import bd.quantum.publication.ui.activities.ActivityDirList;
import bd.quantum.publication.ui.activities.ActivityLauncher;
import bd.quantum.publication.ui.activities.ActivityList;
import bd.quantum.publication.ui.activities.ActivityListByStr;
import bd.quantum.publication.ui.activities.ActivityPublicationDetail;
import bd.quantum.publication.ui.activities.SearchActivity;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTestBase {

    /**
     * Replaced by openLauncher before every test, so no state carries over between tests through
     * this field.
     */
    private ActivityLauncher launcher;

    @Before
    public void openLauncher() {
        sync();
        launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
    }

    /** Every row of the list, bound as the list does. */
    private static List<View> rows(RecyclerView list) {
        // Binds every position in adapter order, so the result's size equals getItemCount.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.layout_publication_textView_title);
    }

    /**
     * Collecting into a set ignores order and duplicates; a title that appears twice would go
     * unnoticed.
     */
    private static Set<String> titles(RecyclerView list) {
        Set<String> titles = new HashSet<>();
        for (View row : rows(list)) {
            titles.add(title(row).getText().toString());
        }
        return titles;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * The class is loaded from the intent's component name, so the intent must be explicit; the
     * cast is unchecked, and a wrong type argument fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Fires a drawer item as if it were tapped, asserts that it was handled, and returns the next
     * started intent. That is null when nothing was started, as with feedback when no mail app
     * exists.
     */
    private Intent drawer(int item) {
        NavigationView navigation = launcher.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().performIdentifierAction(item, 0));
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void gridShowsEveryPublicationAndTapOpensDetail() {
        RecyclerView grid = launcher.findViewById(R.id.activity_launcher_recyclerView_main);
        List<View> cards = rows(grid);
        // One card per synced publication.
        assertEquals(10, cards.size());
        // The grid follows getIdList order: card 1 opens ids[1], and card 9 shows the title of
        // ids[9].
        int[] ids = PublicationDatabase.getInstance().getIdList();
        View card = cards.get(1);
        assertEquals("কোয়ান্টাম স্মরণিকা", title(card).getText().toString());
        assertEquals("PDF", ((TextView) card.findViewById(R.id.layout_publication_textView_format)).getText().toString());
        // The Bengali title is drawn with the Kalpurush typeface, and the shadow exposes its font
        // family name.
        Typeface bengali = title(card).getTypeface();
        assertEquals("Kalpurush.ttf", shadowOf(bengali).getFontDescription().getFamilyName());

        card.findViewById(R.id.layout_publication_cardView_holder).performClick();
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityPublicationDetail.class.getName(), detail.getComponent().getClassName());
        // The detail receives the row id, as a string, under the _key_pub extra.
        assertEquals(String.valueOf(ids[1]), detail.getStringExtra("_key_pub"));
        assertEquals("Souvenir 2016", PublicationCache.getInstance().get(ids[9]).getTitle());
        assertEquals("Souvenir 2016", title(cards.get(9)).getText().toString());
    }

    @Test
    public void finishedSyncRefreshesGrid() {
        RecyclerView grid = launcher.findViewById(R.id.activity_launcher_recyclerView_main);
        boolean[] changed = {false};
        // Flags only full data-set changes; a started-status event must not refresh the grid, and
        // a finished one must.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // The looper is idled after each post, so any main-thread handling has run before the
        // check.
        EventBus.getDefault().post(new EventDatabaseSync("_status_started"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(changed[0]);
        EventBus.getDefault().post(new EventDatabaseSync(EventDatabaseSync.STATUS_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
    }

    @Test
    public void categoryTileOpensPublicationsWithThatTag() throws Exception {
        // The books tile opens ActivityList titled with the Book-Souvenir tag, listing the two
        // publications that carry it.
        launcher.findViewById(R.id.pub_category_books).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityList.class.getName(), intent.getComponent().getClassName());
        ActivityList list = this.<ActivityList>open(intent).get();
        assertEquals("Book-Souvenir", list.getTitle().toString());
        assertEquals(set("কোয়ান্টাম স্মরণিকা", "Souvenir 2016"),
                titles(list.findViewById(R.id.activity_list_recyclerView_main)));
    }

    @Test
    public void favoritesShowEmptyMessageThenMarkedPublication() throws Exception {
        Intent intent = drawer(R.id.main_nav_favorite);
        assertEquals(ActivityListByStr.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<ActivityListByStr> controller = open(intent);
        ActivityListByStr list = controller.get();
        TextView none = list.findViewById(R.id.activity_list_textView_noFiles);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(none.getText().toString().startsWith("Your Favorite Publications will appear here!"));

        // Marking node 107 as a favorite and then cycling pause and resume reloads the list, which
        // hides the empty text and shows only that title.
        PublicationCache.getInstance().get("107").setFavorite(true);
        controller.pause().resume();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(set("Nature Wallpapers"), titles(list.findViewById(R.id.activity_list_recyclerView_main)));
    }

    @Test
    public void drawerOpensAboutDownloadsStoreAndFeedback() throws Exception {
        // The about screen's first content child shows the about_quantum string.
        AboutQuantumActivity about = this.<AboutQuantumActivity>open(drawer(R.id.main_nav_aboutUs)).get();
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals(about.getString(R.string.about_quantum), ((TextView) content.getChildAt(0)).getText().toString());

        // Downloads opens a chooser titled View Downloads, whose inner view intent resolves only
        // to ActivityDirList.
        Intent chooser = drawer(R.id.main_nav_downloads);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("View Downloads", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<ResolveInfo> offered = launcher.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, offered.size());
        assertEquals(ActivityDirList.class.getName(), offered.get(0).activityInfo.name);

        // More-apps and rate-us start market intents: a search for the publisher's apps and this
        // app's own details page.
        assertEquals("market://search?q=pub:Quantum", drawer(R.id.action_menu_more_apps).getDataString());
        assertEquals("market://details?id=bd.quantum.publication", drawer(R.id.action_menu_rate_us).getDataString());

        // Without a mail app the user is told so; with one, the mail goes to the publisher.
        assertEquals(null, drawer(R.id.action_menu_feedback));
        assertEquals("Couldn't find an email app and account", ShadowToast.getTextOfLatestToast());
        // Registering a component with an ACTION_SENDTO mailto filter makes the feedback intent
        // resolvable.
        ShadowPackageManager packages = shadowOf(launcher.getPackageManager());
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, filter);
        Intent email = drawer(R.id.action_menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The recipient carries a display name in front of the address.
        assertEquals("Quantum <feedback@publisher.example>", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Common's mail helper is offered the same mail app.
        Common.openMailClient(launcher, "feedback@publisher.example", "Feedback", null);
        Intent sendTo = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The helper's inner SENDTO intent resolves first to the mail component registered above.
        assertEquals(mail.getClassName(), launcher.getPackageManager().queryIntentActivities(sendTo, 0).get(0).activityInfo.name);
    }

    @Test
    public void toolbarSearchShowsPublicationsWhoseTitlesMatch() throws Exception {
        Toolbar toolbar = launcher.findViewById(R.id.toolbar);
        // The search item's action view is the appcompat SearchView.
        assertTrue(toolbar.getMenu().findItem(R.id.action_menu_search).getActionView() instanceof SearchView);
        // Robolectric's SearchManager has no searchable info, so the search intent that the
        // SearchView sends to the launcher's default searchable is built here.
        Bundle meta = launcher.getPackageManager()
                .getActivityInfo(launcher.getComponentName(), PackageManager.GET_META_DATA).metaData;
        // The manifest metadata names SearchActivity relative to the package as the default
        // searchable.
        assertEquals(".ui.activities.SearchActivity", meta.getString("android.app.default_searchable"));
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(launcher.getPackageName())
                .putExtra(SearchManager.QUERY, "Quantum");
        // setPackage limits resolution to this app, so ACTION_SEARCH resolves to SearchActivity;
        // setting the class then makes the intent explicit, as open requires.
        ResolveInfo target = launcher.getPackageManager().resolveActivity(search, 0);
        assertEquals(SearchActivity.class.getName(), target.activityInfo.name);
        search.setClassName(launcher, target.activityInfo.name);

        SearchActivity activity = this.<SearchActivity>open(search).get();
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        // Results fill asynchronously, so the test waits until an adapter is attached.
        until(() -> results.getAdapter() != null);
        assertEquals("Quantum", activity.getTitle().toString());
        // The query becomes the title, and the results are the two titles containing Quantum, the
        // same count that DatabaseTest's search gives.
        assertEquals(set("Quantum Audio Talks", "Quantum Bulletin"), titles(results));
    }
}
