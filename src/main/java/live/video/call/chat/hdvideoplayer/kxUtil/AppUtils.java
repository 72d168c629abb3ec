package live.video.call.chat.hdvideoplayer.kxUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import live.video.call.chat.hdvideoplayer.R;
import model.Video;

/** File names and formats, the share intent of a video, and the storage permission's answer. */
public class AppUtils {
    /** The request code of the storage permission that VideoLoader asks for. */
    public static final int STORAGE_PERMISSION_REQUEST = 101;

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    /** The last part of a path or URL. */
    public static String getFileName(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** The file's format from its extension ("MP4" for clip.mp4); empty without one. */
    public static String getFileFormat(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase(Locale.ROOT);
    }

    /** Sends the video's file through the app's FileProvider (authority: package + ".provider"). */
    public static Intent createShareIntent(Activity activity, Video video) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(video.getPath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Tells the user when the storage permission asked by VideoLoader is refused. */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != STORAGE_PERMISSION_REQUEST || appContext == null) {
            return;
        }
        // An empty answer means the request was cancelled: the permission is not given either.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(appContext, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
        }
    }
}
