/*
 * Drives the video player screen end to end under Robolectric, using silent WAV videos. Each test
 * builds the library, walks from the folder list through the video list to the player, then taps
 * controls or sends synthetic touches and checks the player, views, preferences and system
 * services. The PlaybackManager singleton holds the ExoPlayer, the current video and the service
 * link, and both the screens and the assertions read it. setUp resets shared state before each
 * test and tearDown destroys the service it created. open must run first, because it sets
 * controller and activity, which every other helper uses.
 */
package live.video.call.chat.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static live.video.call.chat.hdvideoplayer.SampleVideos.idleFor;
import static live.video.call.chat.hdvideoplayer.SampleVideos.idleUntil;
import static live.video.call.chat.hdvideoplayer.SampleVideos.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import live.video.call.chat.hdvideoplayer.sleeptimer.VPLAY_CircularSeekBar;
import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import app.video.list.VideoListAdapter;
import ui.media.FolderListFragment;

/** The player screen, opened from the video list on WAV files of 25 s in the stand-in video library. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoScreenTest {
    /**
     * Application used for system services, resources, preferences and building intents.
     */
    private Application app;
    /**
     * Singleton shared with the activities under test, so its player and currentVideo reflect what
     * the screens did.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();
    /**
     * Set by start; reopen walks it through pause, stop and destroy before building a new one.
     */
    private ActivityController<VPLAY_PlayVideoActivity> controller;
    private VPLAY_PlayVideoActivity activity;
    /**
     * Returned by SampleVideos.freshApp and destroyed in tearDown, so no service carries over
     * between tests.
     */
    private ServiceController<VPLAY_VideoService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = SampleVideos.freshApp();
        // playbackSpeed is static on the activity and would otherwise carry over from an earlier
        // test; speedDialogAndBadge relies on it starting at 1.0 (progress 100, "1.00x").
        VPLAY_PlayVideoActivity.playbackSpeed = 1.0f;
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        service.destroy();
    }

    /**
     * Puts videos A, B, ... (25 s silent 8 kHz WAV files) in the library, opens their folder and taps the first. The WAVs
     * play to their end at once here, so the player repeats the one video until a test says otherwise.
     */
    private void open(int videos) throws IOException {
        // Titles come from 'A' + i, so three videos are named A, B and C in that order, all in the
        // Movies folder.
        for (int i = 0; i < videos; i++) {
            SampleVideos.add("Movies", String.valueOf((char) ('A' + i)), 25000, 25000);
        }
        VPLAY_FolderListActivity folders = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup().get();
        // All videos share one folder, so the folder list must show exactly one row, and the
        // screen must be bound to the service, before the row can be tapped.
        idleUntil(() -> manager.service != null && FolderListFragment.recyclerView.getAdapter().getItemCount() == 1);
        SampleVideos.awaitLibraryLoads();
        // Robolectric only records the started intent, so the next line builds the video list
        // activity from it by hand.
        row(FolderListFragment.recyclerView, 0).performClick();
        VPLAY_VideoListActivity list = Robolectric.buildActivity(VPLAY_VideoListActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        RecyclerView videosView = list.findViewById(R.id.recyclerView);
        // Waits until every added video is listed; the following check confirms A sorts first, so
        // row 0 is A.
        idleUntil(() -> videosView.getAdapter().getItemCount() == videos);
        assertEquals("A", ((VideoListAdapter) videosView.getAdapter()).getVideos().get(0).getTitle());
        // Set before the tap because the WAVs end at once; with repeat one the player keeps
        // restarting A instead of moving on or stopping.
        player().setRepeatMode(Player.REPEAT_MODE_ONE);
        row(videosView, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is checked to target the player before start builds the activity from it.
        start(intent);
        // The action bar subtitle holds the current title, so "A" shows that the player has loaded
        // the tapped video.
        idleUntil(() -> "A".contentEquals(subtitle()));
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept for
        // reopen and configuration changes.
        controller = Robolectric.buildActivity(VPLAY_PlayVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    private CharSequence subtitle() {
        // String.valueOf turns a missing subtitle into "null", so the contentEquals checks made
        // while waiting never throw.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private SimpleExoPlayer player() {
        return manager.getPlayer();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles 400 ms so posted handler work and view updates from the click finish before the
        // caller asserts.
        idleFor(400);
    }

    private void seekAndWait(long ms) {
        player().seekTo(ms);
        // Waits for READY as well as the position, so a seek that is still buffering does not
        // count as done.
        idleUntil(() -> player().getCurrentPosition() == ms && player().getPlaybackState() == Player.STATE_READY);
    }

    private int icon(int id) {
        // Gives the resource id the drawable was created from, as recorded by the Robolectric
        // shadow; tests compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any between are ACTION_MOVE.
            // Two points give a plain down and up; four give down, two moves, up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time and are 50 ms apart, so a four-point gesture spans
            // 150 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void titlePlayPauseTimeBarAndHidingControls() throws IOException {
        open(1);
        View controls = activity.findViewById(R.id.player_control_view);
        // The only video of a folder opens playing, with the pause icon.
        assertTrue(player().getPlayWhenReady());
        idleFor(600);
        // The play/pause drawable level marks the state: 10000 while playing, 0 after the pause
        // click.
        assertEquals(10000, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable().getLevel());
        click(R.id.btnPlayPause);
        assertFalse(player().getPlayWhenReady());
        assertEquals(0, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable().getLevel());
        click(R.id.btnPlayPause);
        assertTrue(player().getPlayWhenReady());
        assertEquals(10000, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable().getLevel());

        // Silent WAV plays to its end at once here, so the position is set while paused.
        click(R.id.btnPlayPause);
        // Pausing first keeps the position at 12 s, because the silent video would otherwise end
        // at once.
        seekAndWait(12000);
        PreviewTimeBar bar = activity.findViewById(R.id.previewTimebar);
        idleFor(600);
        // The time bar's content description is the position as mm:ss, so 12000 ms reads "00:12".
        assertEquals("00:12", bar.createAccessibilityNodeInfo().getContentDescription().toString());
        click(R.id.layout_all_control_container);
        assertEquals(View.VISIBLE, controls.getVisibility());

        try {
            // Sleeps on the wall clock rather than only idling the looper; after 3.1 s plus 600 ms
            // of idling, the controls and toolbar are expected to be hidden.
            Thread.sleep(3100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idleFor(600);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // A tap while hidden brings back both the controls and the toolbar.
        click(R.id.layout_all_control_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    private void reopen() {
        // Destroys the player screen fully and opens a new one from an intent with no extras, so
        // whatever returns afterwards comes from saved or shared state, not from the intent.
        controller.pause().stop().destroy();
        start(new Intent(app, VPLAY_PlayVideoActivity.class));
        idleFor(600);
    }

    private void pauseAt(long ms) {
        // Clicks only while playing, because the button toggles and a click while paused would
        // start playback.
        if (player().getPlayWhenReady()) click(R.id.btnPlayPause);
        seekAndWait(ms);
    }

    @Test
    public void skipsPlaylistSwipesAndScrubbing() throws IOException {
        open(2);
        // From 4 s, back 10 s clamps to 0 instead of going negative.
        pauseAt(4000);
        click(R.id.btn_skip_pre_10s);
        idleUntil(() -> player().getCurrentPosition() == 0);
        click(R.id.btn_skip_next_10s);
        // From 0, forward 10 s lands on exactly 10000.
        idleUntil(() -> player().getCurrentPosition() == 10000);
        seekAndWait(20000);
        click(R.id.btn_skip_next_10s);
        // From 20 s, forward 10 s would pass the 25 s end, so the position stays at 20000.
        assertEquals(20000, player().getCurrentPosition());

        // Skip next moves from A to B, the next row of the folder.
        click(R.id.btn_skip_next);
        idleUntil(() -> "B".contentEquals(subtitle()));
        pauseAt(0);
        // Skip previous is pressed at position 0 and must bring back A.
        click(R.id.btn_skip_pre);
        idleUntil(() -> "A".contentEquals(subtitle()));

        View controls = activity.findViewById(R.id.player_control_view);
        pauseAt(20000);
        // At 20 s, a 250 px drag from right to left seeks back 7 s, to 13000.
        touch(controls, new float[][]{{300, 300}, {50, 300}});
        idleUntil(() -> player().getCurrentPosition() == 13000);
        // A 100 px drag to the right must leave the position at 13000.
        touch(controls, new float[][]{{50, 300}, {150, 300}});
        idleFor(300);
        assertEquals(13000, player().getCurrentPosition());
        // A 250 px drag to the right seeks forward 7 s, back to 20000.
        touch(controls, new float[][]{{50, 300}, {300, 300}});
        idleUntil(() -> player().getCurrentPosition() == 20000);

        seekAndWait(0);
        idleFor(600);
        PreviewTimeBar bar = activity.findViewById(R.id.previewTimebar);
        View frame = activity.findViewById(R.id.previewFrameLayout);
        ImageView preview = activity.findViewById(R.id.preImageView);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch starts at 30% of the bar's width and moves to 60%, with y at the bar's middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.3f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, y, 0));
        // While scrubbing, the preview frame is shown and the preview image carries a Glide
        // view-target tag, which shows that a thumbnail load was started for it.
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertNotNull(preview.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, y, 0));
        // Lifting the finger hides the preview again.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // 60% of the 25 s video is 15000 ms, and the check accepts anything from 12 to 17 s.
        idleUntil(() -> player().getCurrentPosition() > 12000 && player().getCurrentPosition() < 17000);
        seekAndWait(3000);
        idleFor(600);
        // After seeking to 3000 the bar reads "00:03".
        assertEquals("00:03", bar.createAccessibilityNodeInfo().getContentDescription().toString());
    }

    @Test
    public void brightnessVolumeAndMute() throws IOException {
        // A mute saved earlier holds from the start, and a tap lifts it.
        PreferenceHelper.getInstance(app).setMuted(true);
        open(1);
        // The saved mute shows as player volume 0 as soon as the video opens.
        assertEquals(0f, player().getVolume(), 0);
        click(R.id.btn_muteunmute);
        assertEquals(1f, player().getVolume(), 0);
        // In the unmuted state the button shows ic_mute; ic_mute_selected marks muted.
        assertEquals(R.drawable.ic_mute, icon(R.id.btn_muteunmute));
        // Baselines: system brightness 100 of 255 and music volume 5, so both drags below must
        // raise them.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View controls = activity.findViewById(R.id.player_control_view);
        // A 50 px upward drag near the left edge changes brightness; the last point repeats so a
        // move precedes the up at the same spot.
        touch(controls, new float[][]{{50, 400}, {50, 390}, {50, 350}, {50, 350}});
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        int percent = Integer.parseInt(((TextView) activity.findViewById(R.id.brigtness_perc_center_text)).getText().toString().trim());
        // 100/255 is about 0.39, so the window brightness and the percent above 39 show the drag
        // raised it above the system value.
        assertTrue(percent > 39 && brightness > 100 / 255f);
        // The text percent must match the window brightness times 100, within 1.5.
        assertEquals(brightness * 100, percent, 1.5);
        // The centre brightness indicator is hidden again once the finger lifts.
        assertEquals(View.GONE, activity.findViewById(R.id.brightness_center_text).getVisibility());

        // The same drag at x = 300 changes the music volume instead.
        touch(controls, new float[][]{{300, 400}, {300, 390}, {300, 350}, {300, 350}});
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 5);
        percent = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_vol_centerText)).getText().toString().trim());
        // The shown percent is volume times 100 over the stream maximum, checked within 7.
        assertEquals(volume * 100f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), percent, 7);

        click(R.id.btnBrightness);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.region_brightness).getVisibility());
        SeekBar bar = activity.findViewById(R.id.seekBar_brightness);
        // Calls the listener directly, as if from the user; progress 50 sets window brightness
        // 0.5.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        click(R.id.btnVolumes);
        // Opening the volume panel hides the brightness panel.
        assertEquals(View.GONE, activity.findViewById(R.id.region_brightness).getVisibility());
        bar = activity.findViewById(R.id.seekBar_volume);
        // Volume bar progress 3 sets music stream index 3.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Muting sets player volume 0 and saves the mute in preferences.
        click(R.id.btn_muteunmute);
        assertEquals(0f, player().getVolume(), 0);
        assertTrue(PreferenceHelper.getInstance(app).isMuted());
        // After a fresh screen the mute is still shown, taken from the saved preference.
        reopen();
        assertEquals(R.drawable.ic_mute_selected, icon(R.id.btn_muteunmute));
        // While muted, an upward volume drag must leave the stream volume at 3.
        touch(activity.findViewById(R.id.player_control_view), new float[][]{{300, 400}, {300, 390}, {300, 300}, {300, 300}});
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.btn_muteunmute);
        assertEquals(1f, player().getVolume(), 0);
        assertFalse(PreferenceHelper.getInstance(app).isMuted());
        assertEquals(R.drawable.ic_mute, icon(R.id.btn_muteunmute));
    }

    @Test
    public void speedDialogAndBadge() throws IOException {
        open(1);
        click(R.id.btnspeed);
        // The speed dialog opened by the click is the latest shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbar_playback);
        TextView value = dialog.findViewById(R.id.value_playback);
        TextView badge = activity.findViewById(R.id.tvspeed);
        // Progress 100 matches speed 1.00x.
        assertEquals(100, bar.getProgress());
        assertEquals("1.00x", value.getText().toString());
        // Each pair is bar progress and expected speed: 0 gives 0.25x and 200 gives 4x.
        float[][] steps = {{0, 0.25f}, {200, 4f}};
        for (float[] step : steps) {
            bar.setProgress((int) step[0]);
            assertEquals(step[1], player().getPlaybackParameters().speed, 0.001);
            assertEquals(String.format(java.util.Locale.US, "%.2fx", step[1]), value.getText().toString());
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(value.getText().toString(), badge.getText().toString());
        }
        // Going back to 100 restores 1x and hides the speed badge, which shows only while the
        // speed differs from 1.
        bar.setProgress(100);
        assertEquals(1f, player().getPlaybackParameters().speed, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void resizeRotateLockAndExpand() throws IOException {
        open(1);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        // After click i the mode must be i % 5 (1, 2, 3, 4, then 0) and the icon icons[i - 1], so
        // the fifth click comes back to mode 0 with ic_fit.
        int[] icons = {R.drawable.ic_fit, R.drawable.ic_fill, R.drawable.ic_100, R.drawable.ic_stretch, R.drawable.ic_fit};
        for (int i = 1; i <= 5; i++) {
            click(R.id.btnResize);
            // PlayerView resize modes are ExoPlayer's AspectRatioFrameLayout constants 0 to 4.
            assertEquals(i % 5, playerView.getResizeMode());
            assertEquals(icons[i - 1], icon(R.id.btnResize));
        }
        // The rotation button requests landscape; Robolectric does not rotate by itself, so the
        // next two lines apply it.
        click(R.id.btn_btnRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Switching the qualifiers to land and sending a configuration change makes the landscape
        // layout apply, and in that layout the skip-forward-10 s row is visible.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_skip_next_10s).getVisibility());
        click(R.id.btn_btnRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        View controls = activity.findViewById(R.id.player_control_view);
        View unlock = activity.findViewById(R.id.btnEnableAllControl);
        // Controls are shown first so the lock button can be tapped.
        click(R.id.layout_all_control_container);
        // Locking hides the controls and shows only the unlock button.
        click(R.id.btnLock);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // While locked, a tap on the container must not bring back the controls.
        click(R.id.layout_all_control_container);
        assertEquals(View.GONE, controls.getVisibility());
        // Unlocking shows the controls again and hides the unlock button.
        click(R.id.btnEnableAllControl);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());

        View extra = activity.findViewById(R.id.expandable_layout);
        assertEquals(View.GONE, extra.getVisibility());
        // Expanding shows the extra control row and turns the arrow 180 degrees.
        click(R.id.btn_btnExpandControl);
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals(180f, activity.findViewById(R.id.btn_btnExpandControl).getRotation(), 0);
    }

    @Test
    public void repeatNightAndBackgroundPlay() throws IOException {
        open(2);
        click(R.id.btnPlayPause); // no video ends while the modes change
        // Starts from repeat one set in open; one click turns it off.
        click(R.id.btn_repeatMode);
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        click(R.id.btn_repeatMode);
        // The next click turns on shuffle instead of a repeat mode.
        assertTrue(player().getShuffleModeEnabled());
        // Further clicks clear shuffle and go to all, one, then off.
        int[] modes = {Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF};
        for (int mode : modes) {
            click(R.id.btn_repeatMode);
            assertFalse(player().getShuffleModeEnabled());
            assertEquals(mode, player().getRepeatMode());
        }
        // This second repeat button, pressed with repeat off, turns on repeat one.
        click(R.id.btn_repeatModemy);
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        // The overlay's starting state is read, not assumed, and the tap must flip it.
        boolean night = activity.findViewById(R.id.overlay).getVisibility() == View.VISIBLE;
        click(R.id.btn_nightmode);
        assertEquals(night ? View.GONE : View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        click(R.id.btn_bgAudio);
        assertEquals(R.drawable.ic_background_play_selected, icon(R.id.btn_bgAudio));
        // Playback is set running so the next screen can show that it keeps playing.
        player().setPlayWhenReady(true);
        reopen();
        // After reopening, playback, the repeat icon, night overlay and background play are all as
        // they were left.
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_repeat, icon(R.id.btn_repeatModemy));
        assertEquals(night ? View.GONE : View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(R.drawable.ic_background_play_selected, icon(R.id.btn_bgAudio));
        click(R.id.btn_repeatModemy);
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        // Background play is turned off again, so pausing and stopping the screen must pause the
        // player.
        click(R.id.btn_bgAudio);
        controller.pause().stop();
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void sleepTimerPausesAndCancels() throws IOException {
        open(1);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        TextView remaining = activity.findViewById(R.id.time_remaining_view);
        click(R.id.btn_sleeptimer);
        // Starting with nothing chosen shows a toast and schedules no alarm.
        ShadowDialog.getLatestDialog().findViewById(R.id.start_timer_button).performClick();
        assertEquals("Please choose a value greater than zero", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(View.GONE, remaining.getVisibility());
        // Runs twice: the first time the timer is cancelled from the dialog, the second time its
        // alarm is fired.
        for (boolean cancel : new boolean[]{true, false}) {
            click(R.id.btn_sleeptimer);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The expected end is taken just before and just after setting 30 minutes, so the
            // shown time matches one of them even if a minute boundary passes in between.
            long end = System.currentTimeMillis() + 30 * 60_000L;
            ((VPLAY_CircularSeekBar) dialog.findViewById(R.id.circularSeekBar1)).setProgress(30);
            long after = System.currentTimeMillis() + 30 * 60_000L;
            String shown = ((TextView) dialog.findViewById(R.id.tvExpiredTime)).getText().toString();
            java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(app);
            assertTrue(shown, shown.equals("Be paused at " + format.format(new Date(end))) || shown.equals("Be paused at " + format.format(new Date(after))));
            dialog.findViewById(R.id.start_timer_button).performClick();
            // After one second the countdown reads 29:5x or 30:00.
            idleFor(1000);
            assertEquals(View.VISIBLE, remaining.getVisibility());
            assertTrue(remaining.getText().toString().matches("(29:5\\d|30:00)"));
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            // The scheduled alarm must fire within 3 s of thirty minutes from now.
            assertEquals(end, alarm.getTriggerAtMs(), 3000);
            if (cancel) {
                click(R.id.btn_sleeptimer);
                ShadowDialog.getLatestDialog().findViewById(R.id.cancel_timer_button).performClick();
                assertEquals(View.GONE, remaining.getVisibility());
                assertNull(shadowOf(alarms).peekNextScheduledAlarm());
                assertEquals(app.getString(R.string.timer_cancelled), ShadowToast.getTextOfLatestToast());
            } else {
                // Playback is started so that firing the alarm can be seen to pause it.
                player().setPlayWhenReady(true);
                try {
                    // Sending the scheduled PendingIntent stands for the alarm going off.
                    alarm.operation.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new RuntimeException(e);
                }
                idleFor(100);
                assertFalse(player().getPlayWhenReady());
            }
        }
    }

    @Test
    public void screenshotSavedShownAndPlaybackGoesOn() throws IOException {
        open(1);
        pauseAt(5000);
        // A 16 by 9 frame is registered for the current path at 5_000_000 microseconds, the
        // retriever's time unit, which matches the paused position of 5 s.
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(manager.getCurrentPath(), 5_000_000L, frame);
        // Media info for the raw ss_sound resource (100 ms long, no preparation delay) lets the
        // shadow MediaPlayer prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ss_sound),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        click(R.id.btn_screenshot);
        // Exactly one file is expected in the app-named folder under external storage, named as 8
        // digits, underscore, 6 digits, .jpg, and not empty.
        File[] shots = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("\\d{8}_\\d{6}\\.jpg") && shots[0].length() > 0);
        // The preview dialog shows while playback is paused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(player().getPlayWhenReady());
        idleFor(2000);
        // Two seconds later the dialog has closed and playback is running.
        assertFalse(dialog.isShowing());
        assertTrue(player().getPlayWhenReady());
    }

    /**
     * Counts views added through the window manager with the application-overlay window type.
     */
    private static long overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        // Each view's layout params are cast to WindowManager.LayoutParams to read the window
        // type.
        return windows.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).count();
    }

    @Test
    public void equalizerPlaylistInfoSharePopup() throws IOException {
        // Overlay permission is granted so the popup player can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        open(2);
        click(R.id.btneualizer);
        // The equalizer fragment is placed in rl_player_root and receives the player's audio
        // session id under "audio_session_id".
        Fragment equalizer = activity.getSupportFragmentManager().findFragmentById(R.id.rl_player_root);
        assertTrue(equalizer instanceof com.bullhead.equalizer.EqualizerFragment);
        assertEquals(player().getAudioSessionId(), equalizer.getArguments().getInt("audio_session_id"));
        // Back removes the equalizer before the menu is used.
        activity.onBackPressed();
        idleFor(100);

        // The menu item opens the playlist panel, whose row 1 is the TextView for B.
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        idleFor(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandable_recyclerView_layout).getVisibility());
        RecyclerView playlist = activity.findViewById(R.id.recyclerView_playlist);
        assertEquals("B", ((TextView) row(playlist, 1)).getText().toString());
        pauseAt(0);
        // Tapping that row switches playback to B.
        row(playlist, 1).performClick();
        idleUntil(() -> "B".contentEquals(subtitle()));

        // The info dialog shows the current title; share starts a chooser wrapping an ACTION_SEND
        // intent.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals("B", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtVideoTitle)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // No overlay exists before the popup; afterwards there is exactly one, popupState is set
        // and the screen finishes.
        assertEquals(0, overlays());
        click(R.id.btn_popup);
        assertTrue(manager.popupState);
        assertEquals(1, overlays());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endOfVideoGoesOnAsTheRepeatModeSays() throws IOException {
        open(3);
        click(R.id.btnPlayPause);
        for (int i = 0; i < 3; i++) click(R.id.btn_repeatMode); // one -> off -> shuffle -> all
        assertEquals(Player.REPEAT_MODE_ALL, player().getRepeatMode());
        List<String> played = new ArrayList<>();
        player().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // READY can come more than once for one video, so a title is added only when it
                // differs from the last one recorded.
                if (state == Player.STATE_READY && (played.isEmpty() || !played.get(played.size() - 1).equals(manager.currentVideo.getTitle()))) {
                    played.add(manager.currentVideo.getTitle());
                }
            }
        });
        // From A, skip next gives B; each silent video then ends at once, giving C and, under
        // repeat all, A again.
        click(R.id.btn_skip_next);
        idleUntil(() -> played.size() >= 3);
        assertEquals(Arrays.asList("B", "C", "A"), played.subList(0, 3));

        // Pause, then two clicks move all to one to off.
        click(R.id.btnPlayPause);
        click(R.id.btn_repeatMode);
        click(R.id.btn_repeatMode); // all -> one -> off
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        click(R.id.btn_skip_next);
        // With repeat off, the list runs to its last video, C, and stays ENDED instead of
        // wrapping.
        idleUntil(() -> player().getPlaybackState() == Player.STATE_ENDED);
        idleFor(600);
        assertEquals("C", manager.currentVideo.getTitle());
        assertEquals(Player.STATE_ENDED, player().getPlaybackState());
    }
}
