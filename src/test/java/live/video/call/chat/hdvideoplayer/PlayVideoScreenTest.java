package live.video.call.chat.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import live.video.call.chat.hdvideoplayer.sleeptimer.VPLAY_CircularSeekBar;
import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.video.list.VideoListAdapter;
import ui.media.FolderListFragment;
import videolibrary.VideoLibraryProvider;

/** The player screen, opened from the video list on WAV files of 25 s in the stand-in video library. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoScreenTest {
    private Application app;
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private ActivityController<VPLAY_PlayVideoActivity> controller;
    private VPLAY_PlayVideoActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
        manager.service = null;
        manager.currentVideo = null;
        manager.popupState = false;
        manager.refreshNeeded = false;
        VPLAY_FolderListActivity.videoAdFlag = "0";
        VPLAY_PlayVideoActivity.playbackSpeed = 1.0f;
        VPLAY_VideoService service = Robolectric.buildService(VPLAY_VideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VPLAY_VideoService.class), service.onBind(null));
    }

    /** Puts videos A, B, ... (25 s silent 8 kHz WAV files) in the library, opens their folder and taps the first. */
    private void open(int videos) throws IOException {
        for (int i = 0; i < videos; i++) {
            String title = String.valueOf((char) ('A' + i));
            File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + title + ".mp4");
            file.getParentFile().mkdirs();
            int bytes = 25 * 16000;
            ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(b.array());
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.TITLE, title);
            row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            row.put(MediaStore.Video.Media.DATA, file.getPath());
            row.put(MediaStore.Video.Media.SIZE, file.length());
            row.put(MediaStore.Video.Media.DURATION, 25000);
            row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies");
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        VPLAY_FolderListActivity folders = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup().get();
        idleUntil(() -> manager.service != null && FolderListFragment.recyclerView.getAdapter().getItemCount() == 1);
        row(FolderListFragment.recyclerView, 0).performClick();
        VPLAY_VideoListActivity list = Robolectric.buildActivity(VPLAY_VideoListActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        RecyclerView videosView = list.findViewById(R.id.recyclerView);
        idleUntil(() -> videosView.getAdapter().getItemCount() == videos);
        assertEquals("A", ((VideoListAdapter) videosView.getAdapter()).getVideos().get(0).getTitle());
        // The fresh player is set to play when ready, which the list reads as playing: stop it first.
        manager.getPlayer().setPlayWhenReady(false);
        row(videosView, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        start(intent);
        idleUntil(() -> "A".contentEquals(subtitle()));
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(VPLAY_PlayVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    private CharSequence subtitle() {
        idleFor(500);
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idleFor(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("waited in vain", done.getAsBoolean());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SimpleExoPlayer player() {
        return manager.getPlayer();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(400);
    }

    private void seekAndWait(long ms) {
        player().seekTo(ms);
        idleUntil(() -> player().getCurrentPosition() == ms && player().getPlaybackState() == Player.STATE_READY);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void job1_titlePlayPauseTimeBarAndHidingControls() throws IOException {
        open(2);
        View controls = activity.findViewById(R.id.player_control_view);
        assertTrue(player().getPlayWhenReady());
        click(R.id.btnPlayPause);
        assertFalse(player().getPlayWhenReady());
        assertEquals(0, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable().getLevel());
        click(R.id.btnPlayPause);
        assertTrue(player().getPlayWhenReady());
        assertEquals(10000, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable().getLevel());

        // Silent WAV plays to its end at once here, so the position is set while paused.
        click(R.id.btnPlayPause);
        seekAndWait(12000);
        PreviewTimeBar bar = activity.findViewById(R.id.previewTimebar);
        idleFor(600);
        assertEquals("00:12", bar.createAccessibilityNodeInfo().getContentDescription().toString());

        try {
            Thread.sleep(3100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idleFor(600);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        click(R.id.layout_all_control_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
