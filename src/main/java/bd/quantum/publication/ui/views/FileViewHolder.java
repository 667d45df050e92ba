/*
 * Renders one downloadable file row. update stores the FileInfoHolder, fills in the name and size,
 * and sets the status icon from whether the app proxy has the file's URL cached. It then wires the
 * card, status-button and share-button clicks. Tapping the card opens the file according to its
 * extension: PDFs and images open from the remote URL, and MP3s are posted as an EventBus event.
 * Tapping the status button queues a DownloadManager download and records its id in
 * DownloadDatabase under the file name. Every local path is built as recommendedDir + "/" +
 * fileName relative to the external storage root.
 */
package bd.quantum.publication.ui.views;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.publication.PublicationApplication;
import bd.quantum.publication.R;
import bd.quantum.publication.download.DownloadDatabase;
import bd.quantum.publication.events.EventOpenAudioFile;
import bd.quantum.publication.lib.FileInfoHolder;
import bd.quantum.publication.lib.Permission;
import bd.quantum.publication.ui.activities.ImageViewerActivity;
import bd.quantum.publication.ui.activities.PdfActivity;
import bd.quantum.publication.ui.listeners.ShareListener;
import bd.quantum.publication.ux.Analytics;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FileViewHolder extends RecyclerView.ViewHolder {

    /**
     * Replaced on every bind. The click handlers read this field at click time instead of
     * capturing the argument, so a recycled holder acts on the file it currently shows.
     */
    private FileInfoHolder fileInfoHolder;
    private Drawable cloudDone;
    private Drawable cloudDownload;
    private DownloadDatabase downloadDatabase;

    public FileViewHolder(View itemView) {
        super(itemView);
        // Both status drawables are loaded once per holder and reused on every bind.
        cloudDone = itemView.getContext().getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
        cloudDownload = itemView.getContext().getResources().getDrawable(R.drawable.ic_cloud_download_black_24dp);
        downloadDatabase = new DownloadDatabase(itemView.getContext());

    }

    /**
     * Listeners are attached here, so a holder does no click handling until its first bind.
     */
    public void update(FileInfoHolder fileInfoHolder) {
        this.fileInfoHolder = fileInfoHolder;
        TextView fileName = itemView.findViewById(R.id.layout_publication_files_textView_filename);
        fileName.setText(fileInfoHolder.getFileName());

        TextView fileSize = itemView.findViewById(R.id.layout_publication_files_textView_fileSize);
        fileSize.setText(fileInfoHolder.getReadableFileSize());

        initImageView(fileInfoHolder);


        setOnClickListener(fileInfoHolder);
        updateShareHandler(fileInfoHolder);
    }

    /**
     * Builds a fresh ShareListener on every bind; its beginListening replaces the button's
     * previous click listener, so only the current file is shared. The subject and body are both
     * the file name, and the MIME type comes from the extension, e.g. "a.pdf" gives "pdf" and then
     * "application/pdf".
     */
    private void updateShareHandler(FileInfoHolder fileInfoHolder) {
        String subject = fileInfoHolder.getFileName();
        String body = fileInfoHolder.getFileName();
        ImageButton imageButtonShare = itemView.findViewById(R.id.layout_publication_files_imageButton_share);
        ShareListener shareListener = new ShareListener(imageButtonShare);
        shareListener.setSubject(subject);
        shareListener.setBody(body);

        String ext = fileExt(fileInfoHolder.getFileName());
        String typeStr = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        shareListener.setType(typeStr);

        // For example, with recommended dir "docs" and file "a.pdf", this resolves to <external
        // storage root>/docs/a.pdf.
        String localPath = fileInfoHolder.getRecommendedDir() + "/" + fileInfoHolder.getFileName();
        File file = new File(Environment.getExternalStorageDirectory(), localPath);
        Uri uri = Uri.fromFile(file);
        shareListener.putUri(uri);
        shareListener.setShareDescriptor("Share");
        shareListener.beginListening();

    }

    private void setOnClickListener(FileInfoHolder fileInfoHolder) {

        CardView cardView = itemView.findViewById(R.id.layout_publication_files_cardView_holder);
        cardView.setOnClickListener(this::onActionOpen);
        ImageButton imageButton = itemView.findViewById(R.id.layout_publication_files_imageView_status);
        imageButton.setOnClickListener(v -> downloadFile(v.getContext(), this.fileInfoHolder));
    }

    /**
     * The name is lowercased before matching, so "Guide.PDF" counts as a PDF. Any extension other
     * than pdf, png, jpg, jpeg or mp3 leaves the tap with no effect.
     */
    public void onActionOpen(View v) {
        if (null != fileInfoHolder) {
            String fileName = fileInfoHolder.getFileName().toLowerCase();
            boolean pdf = fileName.endsWith(".pdf");
            boolean image = fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg");
            boolean mp3 = fileName.endsWith(".mp3");

            if (pdf) {
                // PDFs and images are opened from the remote URL, not from a downloaded copy.
                PdfActivity.startActivity(v.getContext(), fileInfoHolder.getFileURL(), fileInfoHolder.getFileSize());
            } else if (image) {
                ImageViewerActivity.Companion.open(v.getContext(), fileInfoHolder.getFileURL());
            } else if (mp3) {
                // The holder starts no playback itself; a subscriber to EventOpenAudioFile on the
                // default bus has to act on it.
                EventBus.getDefault().post(new EventOpenAudioFile(fileInfoHolder));
            }
        }

    }

    private void openFile(Context context, FileInfoHolder fileHolder) {

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String ext = fileExt(fileHolder.getFileName());
        String typeStr = myMime.getMimeTypeFromExtension(ext);

        String localPath = fileHolder.getRecommendedDir() + "/" + fileHolder.getFileName();
        File file = new File(Environment.getExternalStorageDirectory(), localPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            newIntent.setDataAndType(fileUri, typeStr);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            newIntent.setDataAndType(uri, typeStr);
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No handler for this type of file : " + typeStr,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot comes back
     * whole, e.g. "notes". String.split drops trailing empty pieces, so "a." gives "a".
     */
    private String fileExt(String path) {
        String temp[] = path.split("\\.");
        String ext = temp[temp.length - 1];
        System.out.println(ext);
        return ext;

    }

    /**
     * Without storage permission, this only asks for it and queues nothing, so the user has to tap
     * again after granting it. With permission, an existing record for the file name is checked
     * first.
     */
    private void downloadFile(Context context, FileInfoHolder fileInfoHolder) {
        if (Permission.hasStoragePermission(itemView.getContext())) {
            String localPath = fileInfoHolder.getRecommendedDir() + "/" + fileInfoHolder.getFileName();
            File file = new File(Environment.getExternalStorageDirectory(), localPath);
            DownloadDatabase downloadDatabase = new DownloadDatabase(context);

            long enqueue = downloadDatabase.getEnqueue(fileInfoHolder.getFileName());
            // The code treats 0 as "no record for this name". A nonzero id with no file on disk is
            // taken as a download still in flight, so it shows a toast and returns instead of
            // queuing a duplicate. If the file already exists, the old record is removed and a new
            // download is queued.
            if (0L != enqueue) {
                if (!file.exists()) {
                    Toast.makeText(context, "Download should start in a moment!\n" +
                            "Still no download? Try Restarting the app!", Toast.LENGTH_SHORT).show();

                    return;
                }else{
                    //file already downloaded
                    downloadDatabase.remove(enqueue);
                }
            }

            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(fileInfoHolder.getFileURL());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The destination is the same recommended-dir path the share and open paths build, so
            // a finished download is where they look for it.
            request.setDestinationUri(Uri.fromFile(file));
            long id = downloadManager.enqueue(request);
            // The new DownloadManager id is stored under the file name, which is how the next tap
            // finds it through getEnqueue.
            downloadDatabase.put(id, fileInfoHolder.getFileName());
            Analytics.logEvent("DS_E2",fileInfoHolder.getFileName());
        } else {
            Permission.requestPermission(itemView.getContext());

        }

    }

    /**
     * Uses the same path rule as downloadFile, so true means a file sits where the download would
     * have placed it.
     */
    private boolean fileExists(FileInfoHolder fileInfoHolder) {
        String localPath = fileInfoHolder.getRecommendedDir() + "/" + fileInfoHolder.getFileName();
        File file = new File(Environment.getExternalStorageDirectory(), localPath);
        return file.exists();
    }

    /**
     * The status icon reflects the proxy's cache state for the URL, not the presence of a local
     * file. The share button is set to GONE in both branches.
     */
    private void initImageView(FileInfoHolder fileInfoHolder) {

        ImageButton imageViewStatus = itemView.findViewById(R.id.layout_publication_files_imageView_status);
        ImageButton imageButtonShare = itemView.findViewById(R.id.layout_publication_files_imageButton_share);

        if (PublicationApplication.getProxy().isCached(fileInfoHolder.getFileURL())) {
            imageViewStatus.setImageDrawable(cloudDone);
            imageButtonShare.setVisibility(View.GONE);
        } else {
            imageViewStatus.setImageDrawable(cloudDownload);
            imageButtonShare.setVisibility(View.GONE);
        }

    }
}
