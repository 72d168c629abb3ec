package live.video.call.chat.hdvideoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.video.list.VideoFolderAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import videolibrary.VideoLibraryProvider;

/** Test support, not a test: sample videos (silent WAV files, which ExoPlayer plays) in the stand-in video library, and waits. */
public final class SampleVideos {
    private SampleVideos() {
    }

    /** Writes a silent 8 kHz 16-bit mono PCM WAV file of the given length. */
    public static File wav(File file, long ms) throws IOException {
        file.getParentFile().mkdirs();
        int bytes = (int) (ms * 16);
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Puts a row in the video library; the title is the file name up to its first dot. */
    public static void row(String path, String folder, long size, long durationMs) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.indexOf('.')));
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.SIZE, size);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Writes folder/title.mp4 on external storage, a WAV of fileMs, and lists it in the library with the given duration. */
    public static File add(String folder, String title, long fileMs, long durationMs) throws IOException {
        File file = wav(new File(Environment.getExternalStorageDirectory(), folder + "/" + title + ".mp4"), fileMs);
        row(file.getPath(), folder, file.length(), durationMs);
        return file;
    }

    /** A created playback service that bindService hands to the screens; destroy it after the test. */
    public static ServiceController<VPLAY_VideoService> bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VPLAY_VideoService> service = Robolectric.buildService(VPLAY_VideoService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VPLAY_VideoService.class), service.get().onBind(null));
        return service;
    }

    /** Grants the video permission, registers the empty library, clears the shared playback state and gives bindableService(). */
    public static ServiceController<VPLAY_VideoService> freshApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.service = null;
        manager.currentVideo = null;
        manager.mediaCache = null;
        manager.inSelectionMode = false;
        manager.refreshNeeded = false;
        manager.pendingPlay = false;
        manager.popupState = false;
        manager.seekPosition = 0;
        manager.playlist = new ArrayList<>();
        manager.history = new ArrayList<>();
        VPLAY_FolderListActivity.videoAdFlag = "0";
        VideoFolderAdapter.folders = new ArrayList<>();
        return bindableService();
    }

    /** Idles the main looper (10 ms a round) until done, for up to 2000 rounds. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idleFor(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("waited in vain", done.getAsBoolean());
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until no thread runs a VideoLoader's library query, then once more, so every load has landed. */
    public static void awaitLibraryLoads() {
        idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> "VideoLoader".equals(t.getKey().getName())
                || Arrays.stream(t.getValue()).anyMatch(frame -> frame.getClassName().startsWith("media.VideoLoader"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out 480 x 4000 and gives the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
