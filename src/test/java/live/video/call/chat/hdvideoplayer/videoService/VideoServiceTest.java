package live.video.call.chat.hdvideoplayer.videoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private Application app;
    private ServiceController<VPLAY_VideoService> controller;
    private VPLAY_VideoService service;
    private final List<Integer> states = new ArrayList<>();
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            manager.service = ((VPLAY_VideoService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Writes a mono 8 kHz 16-bit PCM WAV of the given seconds. */
    private Video video(String name, int seconds) throws Exception {
        int data = seconds * 8000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        Video video = new Video();
        video.setPath(file.getAbsolutePath());
        video.setTitle(name);
        return video;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the player reached READY with the given duration (it may have ended since). */
    private void awaitReady(long duration) throws InterruptedException {
        await(() -> states.contains(Player.STATE_READY) && player().getDuration() == duration);
        states.clear();
    }

    private SimpleExoPlayer player() {
        return manager.getPlayer();
    }

    /** Three videos, the second current, and the service started and bound as the screens do. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager.playlist = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            manager.playlist.add(video("clip" + i + ".mp4", 30 + i));
        }
        manager.currentVideo = manager.playlist.get(1);
        manager.service = null;
        manager.popupState = false;
        Intent intent = new Intent(app, VPLAY_VideoService.class);
        controller = Robolectric.buildService(VPLAY_VideoService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VPLAY_VideoService.class), service.onBind(intent));
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, manager.service);
        player().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void loadMediaPreparesTheCurrentVideoAndPlaysIt() throws Exception {
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        assertEquals(1, manager.getCurrentIndex());
        assertTrue(manager.isPlaying());
        await(() -> manager.getCurrentPosition() > 200);
    }

    @Test
    public void toggleNextAndPreviousStayInThePlaylist() throws Exception {
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        manager.togglePlayback();
        assertFalse(manager.isPlaying());
        manager.togglePlayback();
        assertTrue(manager.isPlaying());

        manager.playNext();
        assertSame(manager.playlist.get(2), manager.currentVideo);
        awaitReady(33000);
        assertTrue(manager.isPlaying());
        manager.playNext();
        assertEquals(2, manager.getCurrentIndex());

        manager.currentVideo = manager.playlist.get(0);
        manager.playPrevious();
        assertEquals(0, manager.getCurrentIndex());
        awaitReady(31000);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private PlayerView findPlayerView(View view) {
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayerView found = findPlayerView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void seekAndPopupPlayer() throws Exception {
        manager.service.play(0, false);
        assertSame(manager.playlist.get(0), manager.currentVideo);
        awaitReady(31000);
        manager.pause();
        manager.service.seekTo(2000, false);
        awaitReady(31000);
        assertEquals(2000, manager.getCurrentPosition());
        assertTrue(windows().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        manager.service.seekTo(0, true);
        assertEquals(1, windows().size());
        View popup = windows().get(0);
        assertSame(player(), findPlayerView(popup).getPlayer());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue(manager.popupState && manager.isPlaying());
        assertTrue(manager.getCurrentPosition() < 1000);
        // The popup of another video, chosen while this one plays, loads that video.
        manager.currentVideo = manager.playlist.get(2);
        manager.service.seekTo(0, true);
        assertEquals(1, windows().size());
        awaitReady(33000);

        ((ViewGroup) popup).getChildAt(1).performClick();
        assertTrue(windows().isEmpty());
        assertFalse(manager.popupState || manager.isPlaying());
    }

    @Test
    public void backgroundPlayKeepsPlayingInTheForegroundWhenScreensStop() throws Exception {
        manager.service.loadMedia(0, false);
        assertNull(shadowOf(service).getLastForegroundNotification());
        manager.enableBackgroundPlay();
        app.unbindService(connection);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isPlaying());
        await(() -> manager.getCurrentPosition() > 200);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        // The notification's pause action comes back as an intent through onStartCommand.
        controller.withIntent(new Intent(VPLAY_VideoService.ACTION_TOGGLE_PAUSE)).startCommand(0, 2);
        assertFalse(manager.isPlaying());

        manager.disableBackgroundPlay();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioModePlaysInTheForegroundWithNoWindow() throws Exception {
        PreferenceHelper.getInstance(app).setAudioMode(true);
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        assertTrue(manager.isPlaying() && windows().isEmpty());
        assertEquals("clip2.mp4", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }
}
