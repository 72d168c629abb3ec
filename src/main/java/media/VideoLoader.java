/*
 * Checks the read permission, then queries the media store's external video table on a new thread,
 * turns each row into a Video, and posts either the list or the failure to a main-looper Handler.
 * A missing permission asks for it when the context is an Activity and still reports an error, so
 * each load call ends in one callback.
 */
package media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import live.video.call.chat.hdvideoplayer.kxUtil.AppUtils;
import model.Video;

/**
 * Reads the device's video library (MediaStore.Video.Media) off the main thread and answers on
 * the main thread.
 */
public class VideoLoader {
    /**
     * The column order fixes the indexes that query reads: 0 title, 1 display name, 2 file path, 3
     * byte size, 4 duration, 5 bucket name. Reordering it means changing those getString and
     * getLong indexes too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };

    private final Context context;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoLoader(Context context) {
        this.context = context;
    }

    /** The permission that reads videos: READ_MEDIA_VIDEO from API 33, else READ_EXTERNAL_STORAGE. */
    static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public void load(final VideoLoaderCallback callback) {
        String permission = readPermission();
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                // The answer reaches the Activity under STORAGE_PERMISSION_REQUEST. This loader
                // does not retry, so load must be called again once access is granted. A plain
                // Context gets no request at all.
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, AppUtils.STORAGE_PERMISSION_REQUEST);
            }
            final Exception refused = new SecurityException(permission + " not granted");
            // Posted rather than called directly, so the error arrives after load returns, the
            // same way the background path answers.
            mainHandler.post(() -> callback.onError(refused));
            return;
        }
        // Each call starts its own thread named VideoLoader, so overlapping calls run overlapping
        // queries.
        new Thread(() -> {
            try {
                final ArrayList<Video> videos = query();
                mainHandler.post(() -> callback.onLoaded(videos));
            } catch (final Exception e) {
                // Any exception from query, including the null-cursor case, becomes onError on the
                // main thread.
                mainHandler.post(() -> callback.onError(e));
            }
        }, "VideoLoader").start();
    }

    private ArrayList<Video> query() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null);
        // A null cursor means the query could not run; throwing here routes it to onError instead
        // of a silent empty list.
        if (cursor == null) {
            throw new IllegalStateException("The video library gave no answer");
        }
        ArrayList<Video> videos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Video video = new Video();
                video.setTitle(cursor.getString(0));
                video.setName(cursor.getString(1));
                video.setPath(cursor.getString(2));
                // Turns the byte count into short readable text for the context's locale, so the
                // numeric size is not kept.
                video.setSize(Formatter.formatFileSize(context, cursor.getLong(3)));
                video.setDuration(cursor.getLong(4));
                video.setFolderName(cursor.getString(5));
                videos.add(video);
            }
        } finally {
            // Closed in finally so that a getter failing partway through the rows still frees the
            // cursor.
            cursor.close();
        }
        return videos;
    }
}
