/*
 * Drives the playback service through the shared PlaybackManager under Robolectric. Each test
 * starts from the service bound by the folder list screen, a three-clip playlist of generated WAV
 * files and a listener that records player states. Tests call the service or the manager, then use
 * awaitReady to wait for a fresh READY state at a given duration; because the clips last 31, 32
 * and 33 seconds, that duration tells which clip got loaded. Window checks read the shadow window
 * manager with the screen's own window removed, and foreground checks read the service's shadow.
 */
package live.video.call.chat.hdvideoplayer.videoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static live.video.call.chat.hdvideoplayer.SampleVideos.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.SampleVideos;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
    /**
     * A single shared instance; the tests read its service, playlist, currentVideo and popupState
     * fields directly.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private Application app;
    private ServiceController<VPLAY_VideoService> controller;
    private VPLAY_VideoService service;
    private ActivityController<VPLAY_FolderListActivity> screen;
    /**
     * Player states in arrival order, filled by the listener set in setUp and emptied by
     * awaitReady.
     */
    private final List<Integer> states = new ArrayList<>();

    /** A WAV of the given seconds in the cache folder. */
    private Video video(String name, int seconds) throws Exception {
        // The length goes in as milliseconds, so 31 seconds gives 31000, the value awaitReady
        // later compares with the player's duration; the title set below is what the audio mode
        // test reads back from the notification.
        File file = SampleVideos.wav(new File(app.getCacheDir(), name), seconds * 1000L);
        Video video = new Video();
        video.setPath(file.getAbsolutePath());
        video.setTitle(name);
        return video;
    }

    /** Waits until the player reached READY with the given duration (it may have ended since). */
    private void awaitReady(long duration) throws InterruptedException {
        // Both conditions are needed: a READY left from an earlier clip would pass the first
        // alone, and the duration tells which clip is loaded.
        idleUntil(() -> states.contains(Player.STATE_READY) && player().getDuration() == duration);
        // Clearing makes the next call wait for a READY that comes after this one.
        states.clear();
    }

    private SimpleExoPlayer player() {
        return manager.getPlayer();
    }

    /** The service started and bound by the folder list screen, and three videos, the second current. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service comes from SampleVideos.freshApp(); the screen built next binds to it, and
        // idleUntil waits until that binding reaches the manager.
        controller = SampleVideos.freshApp();
        service = controller.get();
        screen = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup();
        idleUntil(() -> manager.service != null);
        assertSame(service, manager.service);
        // clip1, clip2 and clip3 last 31, 32 and 33 seconds, giving durations of 31000, 32000 and
        // 33000 ms, which is how awaitReady tells them apart.
        for (int i = 1; i <= 3; i++) {
            manager.playlist.add(video("clip" + i + ".mp4", 30 + i));
        }
        // With clip2 current, loading the current video yields a 32000 ms duration.
        manager.currentVideo = manager.playlist.get(1);
        player().setRepeatMode(Player.REPEAT_MODE_ONE); // the WAVs play to their end at once here
        // The listener goes on the player the manager holds at this point.
        player().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
    }

    @After
    public void tearDown() {
        // Destroying the service controller ends the service each test started.
        controller.destroy();
    }

    @Test
    public void loadMediaPreparesTheCurrentVideoAndPlaysIt() throws Exception {
        // The current video (index 1, clip2) is what gets loaded, as the 32000 duration and the
        // index check show.
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        assertEquals(1, manager.getCurrentIndex());
        assertTrue(manager.isPlaying());
        // A position past 200 ms proves the playback position advances, not only the playing flag.
        idleUntil(() -> manager.getCurrentPosition() > 200);
    }

    @Test
    public void toggleNextAndPreviousStayInThePlaylist() throws Exception {
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        manager.togglePlayback();
        assertFalse(manager.isPlaying());
        manager.togglePlayback();
        assertTrue(manager.isPlaying());

        // From index 1, next moves to clip3, whose duration is 33000 ms.
        manager.playNext();
        assertSame(manager.playlist.get(2), manager.currentVideo);
        awaitReady(33000);
        assertTrue(manager.isPlaying());
        // At the last index, next stays there rather than wrapping to 0.
        manager.playNext();
        assertEquals(2, manager.getCurrentIndex());

        // With the first clip current, previous stays at index 0, and the 31000 wait shows clip1
        // is loaded again.
        manager.currentVideo = manager.playlist.get(0);
        manager.playPrevious();
        assertEquals(0, manager.getCurrentIndex());
        awaitReady(31000);
    }

    /** The windows other than the screen's own. */
    private List<View> windows() {
        // The shadow holds every view added to the window manager; the list is copied before the
        // screen's decor view is taken out, so only overlays such as the popup remain.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(windowManager.getViews());
        views.remove(screen.get().getWindow().getDecorView());
        return views;
    }

    private PlayerView findPlayerView(View view) {
        // Depth-first: the view itself is checked before its children, the first PlayerView found
        // is returned, and null comes back when the tree has none.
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
        // play(0, false) makes playlist entry 0 current, whereas loadMedia(0, false) kept clip2.
        manager.service.play(0, false);
        assertSame(manager.playlist.get(0), manager.currentVideo);
        awaitReady(31000);
        manager.pause();
        // A seek goes back through READY, so awaitReady waits for it to land before the position
        // is read.
        manager.service.seekTo(2000, false);
        awaitReady(31000);
        assertEquals(2000, manager.getCurrentPosition());
        // With false as the second argument, no popup window opens.
        assertTrue(windows().isEmpty());

        // With overlay permission granted, seekTo(0, true) opens one application overlay window
        // whose PlayerView shows the shared player, and playback resumes near the start.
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
        // Still one window, so the popup is reused rather than a second one added, and the 33000
        // wait shows clip3 got loaded.
        assertEquals(1, windows().size());
        awaitReady(33000);

        ((ViewGroup) popup).getChildAt(1).performClick();
        assertTrue(windows().isEmpty());
        assertFalse(manager.popupState || manager.isPlaying());
    }

    @Test
    public void backgroundPlayKeepsPlayingInTheForegroundWhenScreensStop() throws Exception {
        manager.service.loadMedia(0, false);
        // No foreground notification yet: a plain load with a screen open keeps the service out of
        // the foreground.
        assertNull(shadowOf(service).getLastForegroundNotification());
        manager.enableBackgroundPlay();
        // The screen is taken down fully; with background play on, playback continues and the
        // service moves to the foreground with a notification.
        screen.pause().stop().destroy();
        assertTrue(manager.isPlaying());
        idleUntil(() -> manager.getCurrentPosition() > 200);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        // The notification's pause action comes back as an intent through onStartCommand.
        controller.withIntent(new Intent(VPLAY_VideoService.ACTION_TOGGLE_PAUSE)).startCommand(0, 2);
        // The intent, with flags 0 and start id 2, pauses the shared player.
        assertFalse(manager.isPlaying());

        manager.disableBackgroundPlay();
        // Turning background play off leaves the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioModePlaysInTheForegroundWithNoWindow() throws Exception {
        // Audio mode is a stored preference read through PreferenceHelper, so it is set before the
        // load.
        PreferenceHelper.getInstance(app).setAudioMode(true);
        manager.service.loadMedia(0, false);
        awaitReady(32000);
        assertTrue(manager.isPlaying() && windows().isEmpty());
        // The notification's title is the current video's title, here clip2.mp4.
        assertEquals("clip2.mp4", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // Audio mode goes on to the next video, and a plain load leaves the foreground.
        manager.playNext();
        assertFalse(shadowOf(service).isForegroundStopped());
        manager.service.loadMedia(0, false);
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
