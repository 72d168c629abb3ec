/*
 * Owns one ExoPlayer built at construction with an adaptive track selector and set to start as
 * soon as it is ready. prepareMedia loads the file at PlaybackManager's current path as a
 * progressive source, and saveState copies the position and the play-when-ready flag back into the
 * shared manager so a later start can resume there. After release the player reference is null and
 * the guarded methods do nothing.
 */
package live.video.call.chat.hdvideoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerHolder {

    PlaybackManager playbackManager = PlaybackManager.getInstance();
    Context context;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;

    public PlayerHolder(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Built once and reused by every prepareMedia call; the user agent comes from the app name
        // resource.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(selectionFactory);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        // The player starts as soon as media is prepared unless setPlayWhenReady(false) is called
        // first.
        player.setPlayWhenReady(true);
    }


    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Reports the wish to play, so it stays true while the player is still buffering.
     */
    public boolean isPlaybackActive(){
        if(player == null){
            return false;
        }
        return player.getPlayWhenReady();
    }

    public SimpleExoPlayer getPlayerInstance(){
        return player;
    }

    public void saveState(){
        if(player == null){
            return;
        }
        // In milliseconds, e.g. 90000 after a minute and a half of playback.
        playbackManager.seekPosition = player.getCurrentPosition();
        playbackManager.autoPlay = player.getPlayWhenReady();
    }

    public void prepareMedia(boolean resetPosition, boolean resetState) {
        DefaultExtractorsFactory factory = new DefaultExtractorsFactory();

        // A new source is built on each call from PlaybackManager's current path, so currentVideo
        // should be set before calling; the player must not have been released.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(factory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(PlaybackManager.getInstance().getCurrentPath())));
        // resetPosition true starts at the default position; resetState true also drops the
        // previous timeline and track selections.
        player.prepare(mediaSource, resetPosition, resetState);
    }

    public void release() {
        if (player != null) {
            player.release();
            // After this the guarded methods do nothing, and prepareMedia must not be called.
            player = null;
            trackSelector = null;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady){
        if(player == null){
            return;
        }
        player.setPlayWhenReady(playWhenReady);
    }

    public void setPlaybackSpeed(float speed){
        if(player == null){
            return;
        }
        player.setVolume(speed);
    }
}
