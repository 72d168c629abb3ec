/*
 * Checks VideoLoader against Robolectric content providers registered under the media authority.
 * Rows become Video objects in row order, and FolderGrouper groups them by folder. A refused
 * permission and a failing query each end in the error callback with no list. The load helper
 * polls for either callback while idling the main looper.
 */
package media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import folder.Folder;
import folder.FolderGrouper;
import live.video.call.chat.hdvideoplayer.SampleVideos;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import model.Video;
import videolibrary.VideoLibraryProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by onLoaded; it stays null when the load fails.
     */
    private ArrayList<Video> loaded;
    private Exception error;

    private void load(Context context) throws InterruptedException {
        new VideoLoader(context).load(new VideoLoaderCallback() {
            @Override public void onLoaded(ArrayList<Video> videos) { loaded = videos; }
            @Override public void onError(Exception e) { error = e; }
        });
        // Up to 500 rounds of 5 ms, about 2.5 seconds, stopping as soon as either callback has
        // fired; idling the main looper lets callbacks posted to it run.
        for (int i = 0; i < 500 && loaded == null && error == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void libraryLoadsAsVideosGroupedByDirectory() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The rows below give path, folder name, size in bytes and duration in ms.
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
        SampleVideos.row("/sdcard/Movies/a.mp4", "Movies", 2_000_000, 61_000);
        SampleVideos.row("/sdcard/DCIM/b.mp4", "DCIM", 500, 3_000);
        SampleVideos.row("/sdcard/Movies/c.mkv", "Movies", 3_500_000, 120_000);

        load(app);

        assertNull(error);
        assertEquals(3, loaded.size());
        Video a = loaded.get(0);
        // The title drops the extension, while the name keeps it.
        assertEquals("a", a.getTitle());
        assertEquals("a.mp4", a.getName());
        assertEquals("/sdcard/Movies/a.mp4", a.getPath());
        // 2,000,000 bytes show as 2.00 MB, so sizes step by 1000, not 1024 (which would give
        // 1.91); 500 stays in bytes.
        assertEquals("2.00 MB", a.getSize());
        assertEquals(61_000, a.getDuration());
        assertEquals("Movies", a.getFolderName());
        assertEquals("500 B", loaded.get(1).getSize());
        assertEquals("DCIM", loaded.get(1).getFolderName());

        // Folders come in first-seen order, Movies before DCIM; each keeps the same Video objects
        // in row order, and a folder's path is its videos' parent directory.
        ArrayList<Folder> folders = FolderGrouper.group(loaded);
        assertEquals(2, folders.size());
        assertEquals("Movies", folders.get(0).getName());
        assertEquals("/sdcard/Movies", folders.get(0).getPath());
        assertSame(a, folders.get(0).getVideos().get(0));
        assertEquals("c.mkv", folders.get(0).getVideos().get(1).getName());
        assertEquals("DCIM", folders.get(1).getName());
        assertEquals(1, folders.get(1).getVideos().size());
    }

    @Test
    public void refusedPermissionEndsInErrorAndRequestAndToast() throws Exception {
        ServiceController<?> service = SampleVideos.bindableService();
        // Setting up the screen makes it request READ_MEDIA_VIDEO; the denial fed back below
        // brings up the storage permission toast.
        Activity activity = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(live.video.call.chat.hdvideoplayer.R.string.storage_permission_denied),
                ShadowToast.getTextOfLatestToast());

        // Without the permission, the load ends in a SecurityException and onLoaded is never
        // called.
        load(activity);
        assertTrue(error instanceof SecurityException);
        assertNull(loaded);
        service.destroy();
    }

    /** A library whose query fails, as on a storage error. */
    public static class BrokenLibrary extends VideoLibraryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            throw new IllegalStateException("storage gone");
        }
    }

    @Test
    public void failedQueryEndsInError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(BrokenLibrary.class, "media");
        load(app);
        // The provider's exception reaches onError with its message unchanged.
        assertEquals("storage gone", error.getMessage());
        assertNull(loaded);
    }
}
