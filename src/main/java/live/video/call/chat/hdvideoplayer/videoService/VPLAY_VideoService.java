package live.video.call.chat.hdvideoplayer.videoService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Random;

import live.video.call.chat.hdvideoplayer.PlaybackManager;
import live.video.call.chat.hdvideoplayer.PlayerHolder;
import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;

import model.Video;

/**
 * The started and bound playback service behind PlaybackManager. It owns the one PlayerHolder and
 * plays PlaybackManager's currentVideo out of its playlist. The boolean that loadMedia, seekTo and
 * play take says whether playback goes on in the popup player. With background play or audio mode
 * on, it runs in the foreground with a notification, so playback goes on when the screens stop.
 */
public class VPLAY_VideoService extends Service {

    /** The action strings PlaybackManager sends; the notification sends them as intents. */
    public static final String ACTION_TOGGLE_PAUSE = "dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.togglepause";
    public static final String ACTION_NEXT = "dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.next";
    public static final String ACTION_PREVIOUS = "dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.previous";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    public class LocalBinder extends Binder {
        public VPLAY_VideoService getService() {
            return VPLAY_VideoService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final PlaybackManager playbackManager = PlaybackManager.getInstance();
    private PlayerHolder playerHolder;
    private boolean backgroundPlay;
    /** "Play as audio": loadMedia takes it from the setting saved just before it; play keeps it. */
    private boolean audioMode;
    private boolean foreground;
    private boolean notifiedPlaying;
    private Video notifiedVideo;
    private View popupView;
    private PlayerView popupPlayerView;
    private final Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        playerHolder = new PlayerHolder(this);
        getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    playAfterEnd();
                }
            }

            @Override
            public void onMediaItemTransition(MediaItem item, int reason) {
                // Repeat all on the one video the player holds starts it again: go on instead.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT && getPlayer().getRepeatMode() == Player.REPEAT_MODE_ALL) {
                    playAfterEnd();
                }
            }
        });
        backgroundPlay = PreferenceHelper.getInstance(this).isBackgroundPlayEnabled();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            sendAction(intent.getAction());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closePopup();
        playerHolder.release();
        if (playbackManager.service == this) {
            playbackManager.service = null;
        }
        super.onDestroy();
    }

    /**
     * Prepares the current video, goes to position and plays it, as audio when the caller has
     * just asked for audio mode.
     */
    public void loadMedia(long position, boolean showPopup) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(this);
        audioMode = preferences.isAudioMode();
        preferences.setAudioMode(false);
        load(position, showPopup);
    }

    private void load(long position, boolean showPopup) {
        if (getPlayer() == null) {
            return;
        }
        playerHolder.prepareMedia(true, true);
        getPlayer().seekTo(position);
        playerHolder.setPlayWhenReady(true);
        if (showPopup) {
            showPopupPlayer(playbackManager.popupState, true);
        }
        refreshPlayer();
    }

    public void refreshPlayer() {
        if (popupPlayerView != null) {
            popupPlayerView.setPlayer(getPlayer());
        }
        updateForeground();
    }

    /**
     * With showPopup, playback goes on in the popup player, loading the current video first when
     * the player holds another one.
     */
    public void seekTo(long position, boolean showPopup) {
        if (getPlayer() == null) {
            return;
        }
        if (showPopup && !isCurrentVideoLoaded()) {
            loadMedia(position, true);
            return;
        }
        getPlayer().seekTo(position);
        if (showPopup) {
            showPopupPlayer(playbackManager.popupState, true);
        }
    }

    private boolean isCurrentVideoLoaded() {
        MediaItem item = getPlayer().getCurrentMediaItem();
        return item != null && item.playbackProperties != null
                && item.playbackProperties.uri.equals(Uri.parse(playbackManager.getCurrentPath()));
    }

    public void pause() {
        playerHolder.setPlayWhenReady(false);
    }

    public int getCurrentPosition() {
        if (getPlayer() == null) {
            return 0;
        }
        return (int) getPlayer().getCurrentPosition();
    }

    public void release() {
        closePopup();
        showNotification(false);
        playerHolder.release();
    }

    /**
     * Play is asked for on a loaded video that has not ended: a fresh player asks for play with
     * nothing loaded, and an ended one keeps asking.
     */
    public boolean isPlaying() {
        return playerHolder.isPlaybackActive() && getPlayer().getPlaybackState() != Player.STATE_IDLE
                && getPlayer().getPlaybackState() != Player.STATE_ENDED;
    }

    public SimpleExoPlayer getPlayer() {
        return playerHolder.getPlayer();
    }

    public void sendAction(String action) {
        if (ACTION_TOGGLE_PAUSE.equals(action)) {
            playerHolder.setPlayWhenReady(!playerHolder.isPlaybackActive());
            refresh();
        } else if (ACTION_NEXT.equals(action)) {
            step(1);
        } else if (ACTION_PREVIOUS.equals(action)) {
            step(-1);
        }
    }

    /**
     * Moves by offset within the playlist: past either end it stays on the first or last video.
     */
    private void step(int offset) {
        int size = playbackManager.playlist.size();
        if (size == 0) {
            return;
        }
        play(Math.max(0, Math.min(size - 1, playbackManager.getCurrentIndex() + offset)), false);
    }

    /**
     * The player holds one video at a time, so when it has played to its end the service goes on
     * through the playlist as the player's modes say: shuffle to another video at random, else to
     * the next, and from the last to the first only with repeat all.
     */
    private void playAfterEnd() {
        int size = playbackManager.playlist.size();
        int index = playbackManager.getCurrentIndex() + 1;
        if (getPlayer().getShuffleModeEnabled() && size > 1) {
            index = (index + random.nextInt(size - 1)) % size;
        } else if (index >= size) {
            if (size == 0 || getPlayer().getRepeatMode() != Player.REPEAT_MODE_ALL) {
                return;
            }
            index = 0;
        }
        play(index, false);
    }

    /**
     * Makes the playlist item at index current and plays it from its start.
     */
    public void play(int index, boolean showPopup) {
        playbackManager.currentVideo = playbackManager.playlist.get(index);
        load(0, showPopup);
    }

    /** Prepares the current video paused: the player screen's toggle starts it. */
    public void preparePlayer() {
        if (getPlayer() == null) {
            return;
        }
        playerHolder.prepareMedia(true, true);
        playerHolder.setPlayWhenReady(false);
    }

    /**
     * Brings the notification in step with the player when the playing state or video changed.
     */
    public void refresh() {
        if (notifiedPlaying != isPlaying() || notifiedVideo != playbackManager.currentVideo) {
            updateForeground();
        }
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
        this.backgroundPlay = backgroundPlay;
        updateForeground();
    }

    /**
     * Opens the popup window over other apps unless popupState says it is open already, with a
     * PlayerView on the player; play sets whether it plays.
     */
    public void showPopupPlayer(boolean popupState, boolean play) {
        if (!popupState && getPlayer() != null) {
            FrameLayout layout = new FrameLayout(this);
            popupPlayerView = new PlayerView(this);
            popupPlayerView.setPlayer(getPlayer());
            layout.addView(popupPlayerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageButton closeButton = new ImageButton(this);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setContentDescription(getString(R.string.close_popup));
            closeButton.setOnClickListener(v -> closePopup());
            layout.addView(closeButton, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

            int width = getResources().getDisplayMetrics().widthPixels / 2;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
            popupView = layout;
            playbackManager.popupState = true;
        }
        playerHolder.setPlayWhenReady(play);
        refreshPlayer();
    }

    /**
     * Removes the popup window and pauses, saving the position for a later startPlayback.
     */
    private void closePopup() {
        if (popupView == null) {
            return;
        }
        playerHolder.saveState();
        playerHolder.setPlayWhenReady(false);
        popupPlayerView.setPlayer(null);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(popupView);
        popupView = null;
        popupPlayerView = null;
        playbackManager.popupState = false;
        updateForeground();
    }

    private void updateForeground() {
        showNotification((backgroundPlay || audioMode)
                && getPlayer() != null && playbackManager.currentVideo != null);
    }

    private void showNotification(boolean on) {
        if (on) {
            notifiedPlaying = isPlaying();
            notifiedVideo = playbackManager.currentVideo;
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (foreground) {
            stopForeground(true);
        }
        foreground = on;
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(notifiedPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(playbackManager.currentVideo.getTitle())
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.action_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(notifiedPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(notifiedPlaying ? R.string.action_pause : R.string.action_play), actionIntent(ACTION_TOGGLE_PAUSE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.action_next), actionIntent(ACTION_NEXT))
                .build();
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, VPLAY_VideoService.class).setAction(action);
        return PendingIntent.getService(this, action.hashCode(), intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
