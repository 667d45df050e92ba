/*
 * Shows one cached publication: a header with cover, title and format, its downloadable files in a
 * grid, and, when the network is up, up to ten randomly chosen other publications. onCreate looks
 * the publication up by the numeric key passed in the intent and fills the header. It then asks a
 * file-list retriever for the files, and the retriever's callback builds the file grid and hides
 * the progress bar. The options menu drives the favourite toggle and a share listener, which is
 * built only once the menu exists. While the activity is registered on the EventBus, a finished
 * download redraws the file grid and an audio-open event starts the player with every file as a
 * playlist.
 */
package bd.quantum.publication.ui.activities;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.org.qm.gui.AudioInfo;
import bd.org.qm.gui.AudioPlayerActivity;
import bd.quantum.publication.R;
import bd.quantum.publication.base.Publication;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.base.PublicationFileListRetriever;
import bd.quantum.publication.cache.PublicationCache;
import bd.quantum.publication.events.EventDownloadDone;
import bd.quantum.publication.events.EventOpenAudioFile;
import bd.quantum.publication.lib.Common;
import bd.quantum.publication.lib.FileInfoHolder;
import bd.quantum.publication.lib.ImageCache;
import bd.quantum.publication.ui.adapters.FileListAdapter;
import bd.quantum.publication.ui.adapters.PublicationRecyclerAdapter;
import bd.quantum.publication.ui.decoration.PublicationItemDecoration;
import bd.quantum.publication.ui.listeners.ShareListener;
import bd.quantum.publication.ui.views.PublicationViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityPublicationDetail extends AppCompatActivity {

    /**
     * Intent extra key. Its value must be the publication id as a decimal string, because onCreate
     * passes it through Integer.parseInt.
     */
    public static final String KEY_PUB = "_key_pub";
    /**
     * Upper bound on how many other publications initExtraList shows.
     */
    private static final int MAX_ITEM = 10;

    private Typeface typefaceBn;
    private PublicationDatabase publicationDatabase;
    private Publication publication;
    /**
     * Set only when the file list arrives and null until then. While it is null, onEvent does
     * nothing.
     */
    private List<FileInfoHolder> fileInfoHolders;
    /**
     * Kept from onCreateOptionsMenu so the favourite icon and the share item can be updated later.
     * It is null before the menu is created.
     */
    private Menu menu;
    private ShareListener shareListener;
    private ProgressBar progressBarFileReceiveIndicator;

    private Drawable drawableFavorite, drawableNotFavorite;

    protected void onResume() {
        super.onResume();
        // onCreate has already registered, and EventBus rejects a second registration of the same
        // subscriber, so the check is needed on the first resume.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    protected void onPause() {
        super.onPause();
        // Because the activity unregisters while paused, download and audio events posted while it
        // is in the background are not delivered here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publication_detail);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        bindActivity();

        // The extra holds the id as a string. A missing extra or non-numeric text fails here,
        // before any view is filled.
        String pubKey = getIntent().getExtras().getString(KEY_PUB);
        publication = PublicationCache.getInstance().get(Integer.parseInt(pubKey));
        publicationDatabase = PublicationDatabase.getInstance();
        // Refreshed before the menu reads isFavorite, so the heart icon matches the stored state.
        publication.updateFavoriteStatus();
        updateHeader();
        updateFileInfoView();

        // Without a network the random list is never built, and an empty-state text is shown
        // instead.
        if (Common.isNetworkAvailable(this)) {
            initExtraList();
        } else {
            TextView textView = findViewById(R.id.layout_publication_detail_content_textView_morePub_empty);
            textView.setVisibility(View.VISIBLE);
        }

        // Clears the title so the action bar shows no text over the header.
        setTitle("");
    }

    private void bindActivity() {
        drawableFavorite = getResources().getDrawable(R.drawable.ic_favorite_white_24dp);
        drawableNotFavorite = getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp);
        typefaceBn = Typeface.createFromAsset(getAssets(), "Kalpurush.ttf");
        progressBarFileReceiveIndicator = findViewById(R.id.progressBar_fileReceiveIndicator);
        // Shown here and hidden only at the end of initFileList, so it covers the whole wait for
        // the file list.
        progressBarFileReceiveIndicator.setVisibility(View.VISIBLE);

        TextView textView = findViewById(R.id.activity_publication_detail_header_textView_title);
        textView.setTypeface(typefaceBn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publication_detail, menu);
        publication.updateFavoriteStatus();
        // Filled heart for a favourite, outlined heart otherwise. updateMenuIcons repeats the same
        // choice after each toggle.
        menu.findItem(R.id.menu_publication_favorite).setIcon(publication.isFavorite() ? drawableFavorite : drawableNotFavorite);

        this.menu = menu;
        // Must run after this.menu is set, since updateShareHandler looks up the share item in it.
        updateShareHandler();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_publication_favorite) {
            // Flips the flag on the publication, then redraws the icon from the new value.
            publication.setFavorite(!publication.isFavorite());
            updateMenuIcons();
        } else if (item.getItemId() == R.id.menu_publication_share) {
            shareListener.share(this);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishedDownloadEvent(EventDownloadDone event) {
        try {
            // Redraws every file row so the finished download's state shows. Before initFileList
            // has run the list has no adapter, and the exception that causes is caught.
            RecyclerView recyclerView = findViewById(R.id.activity_publication_detail_recyclerView_fileList);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventOpenAudioFile event) {
        // Builds a playlist of all files in list order, then starts playback at the position of
        // the file carried by the event.
        List<AudioInfo> audioInfoList = new ArrayList<>();
        if (fileInfoHolders != null) {
            for (FileInfoHolder fileInfoHolder : fileInfoHolders) {
                AudioInfo audioInfo = new AudioInfo();
                audioInfo.setTitle(fileInfoHolder.getFileName());
                audioInfo.setUrl(fileInfoHolder.getFileURL());
                audioInfo.setPosition(fileInfoHolder.getPosition());
                audioInfoList.add(audioInfo);
            }
            AudioPlayerActivity.start(this, audioInfoList, event.fileInfoHolder.getPosition());
        }
    }


    private void updateShareHandler() {
        String title = publication.getTitle();
        // The body is the title, a newline, then a link built from the publication's node id with
        // a language parameter.
        String body = publication.getTitle() + "\nhttp://share.example/detail/" + publication.getNodeId() + "?language=bn";
        MenuItem menuItem = menu.findItem(R.id.menu_publication_share);

        // A new listener is bound to the share menu item each time the menu is created.
        // onOptionsItemSelected also calls share on it directly.
        shareListener = new ShareListener(menuItem);
        shareListener.setSubject(title);
        shareListener.setBody(body);
        shareListener.setType("text/plain");
        shareListener.setShareDescriptor("Share this publication");
        shareListener.beginListening();
    }

    private void updateMenuIcons() {
        try {
            // The try keeps a toggle from crashing if the menu field is still null.
            menu.findItem(R.id.menu_publication_favorite).setIcon(publication.isFavorite() ? drawableFavorite : drawableNotFavorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateHeader() {
        ImageView imageView = findViewById(R.id.activity_publication_detail_imageView_cover);
        // A placeholder drawable stands in while the cover image loads from its URL.
        ImageCache.getInstance().display(publication.getImageURL(), imageView, R.drawable.ic_hourglass_empty_black_24dp);

        TextView title = findViewById(R.id.activity_publication_detail_header_textView_title);
        title.setText(publication.getTitle());

        TextView format = findViewById(R.id.activity_publication_detail_header_textView_format);
        // An empty string replaces a missing format, so the view never keeps stale text.
        if (!Common.isNull(publication.getFormat()))
            format.setText(publication.getFormat());
        else
            format.setText("");
    }


    private void updateFileInfoView() {
        // The retriever fetches the file list for this node id. initFileList is called from its
        // onRetrieved callback with the result.
        new PublicationFileListRetriever(this, publication.getNodeId()) {
            @Override
            public void onRetrieved(List<FileInfoHolder> fileInfoList) {
                initFileList(fileInfoList);
            }
        }.execute();
    }


    private void initFileList(final List<FileInfoHolder> fileInfoHolders) {
        // Stored for onEvent, which builds the audio playlist from it.
        this.fileInfoHolders = fileInfoHolders;
        RecyclerView recyclerView = findViewById(R.id.activity_publication_detail_recyclerView_fileList);
        FileListAdapter fileListAdapter = new FileListAdapter(fileInfoHolders);

        recyclerView.setNestedScrollingEnabled(false);
        // The adapter must be set before refreshFileListColumns runs, because that method calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(fileListAdapter);

        TextView emptyListItemHolder = findViewById(R.id.layout_publication_detail_content_textView_fileList_empty);
        // An empty list hides the grid and shows the placeholder text; a non-empty list does the
        // reverse.
        if (fileInfoHolders.size() == 0) {
            emptyListItemHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyListItemHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        PublicationItemDecoration publicationItemDecoration = new PublicationItemDecoration(0);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(publicationItemDecoration);

        refreshFileListColumns();
        progressBarFileReceiveIndicator.setVisibility(View.GONE);
    }

    private void refreshFileListColumns() {
        RecyclerView recyclerView = findViewById(R.id.activity_publication_detail_recyclerView_fileList);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Resources r = getResources();
        // Converts the configured item width from dp to pixels. The column count is how many whole
        // items fit across the screen: 1080 px wide at density 3 with 160 dp items gives 480 px,
        // and 1080 / 480 = 2 columns.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getInteger(R.integer.global_file_item_width), r.getDisplayMetrics());
        int spanCount = width / px;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void initExtraList() {
        int[] allIds = publicationDatabase.getIdList();
        // Caps the selection at MAX_ITEM ids: 25 ids give 10, and 4 ids give 4.
        int count = allIds.length <= MAX_ITEM ? allIds.length : MAX_ITEM;
        List<Integer> idList = new ArrayList<>();
        for (int i : allIds) {
            idList.add(i);
        }

        // Pick a random selection of at most MAX_ITEM publications
        Collections.shuffle(idList);
        // subList returns a view of the shuffled list. The next loop copies it into the int array
        // the adapter takes.
        idList = idList.subList(0, count);

        int[] arrList = new int[idList.size()];
        int index = 0;
        for (int i : idList) {
            arrList[index++] = i;
        }

        PublicationRecyclerAdapter adapter = new PublicationRecyclerAdapter(this, arrList);

        RecyclerView recyclerView = findViewById(R.id.activity_publication_detail_recyclerView_morePublications);
        // The adapter is set before refreshExtraListColumns, which notifies it.
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        PublicationViewHelper.styleView(recyclerView);
        refreshExtraListColumns();
    }


    private void refreshExtraListColumns() {
        RecyclerView recyclerView = findViewById(R.id.activity_publication_detail_recyclerView_morePublications);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Resources r = getResources();
        // Same column rule as the file grid, but using the publication item width.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getInteger(R.integer.global_publication_item_width), r.getDisplayMetrics());
        int spanCount = width / px;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
