package live.video.call.chat.hdvideoplayer;

import android.content.Context;
import android.net.Uri;

import k4.i0_2;

import o5.a_2;
import o5.c_2;

import p4.e_2;

import q5.k_2;
import q5.o_2;
import q5.q_2;

import r5.g0_2;

/**
 * Owns a single player built in the constructor. Once release has run, it cannot be rebuilt, since
 * initPlayer is called only from the constructor.
 */
public class PlayerHolder {

    PlaybackManager playbackManager = PlaybackManager.getInstance();
    Context context;

    private i0_2 player;
    private k_2.a_2 dataSourceFactory;
    private c_2 trackSelector;

    public PlayerHolder(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        o_2 extractorsFactory = new o_2();

        dataSourceFactory = new q_2(context, g0_2.G(context, context.getString(R.string.app_name)));
        a_2.a_3 selectionFactory = new a_2.a_3(extractorsFactory);
        trackSelector = new c_2(selectionFactory);
        player = k4.k_2.g(context, trackSelector);
        // Starts with the same call that setPlayWhenReady makes, passing true.
        player.d(true);
    }


    public i0_2 getPlayer() {
        return player;
    }

    public boolean isPlaybackActive(){
        if(player == null){
            return false;
        }
        return player.l();
    }

    public i0_2 getPlayerInstance(){
        return player;
    }

    public void saveState(){
        if(player == null){
            return;
        }
        // Position and play state go to the shared manager so a later startPlayback can resume
        // from them.
        playbackManager.seekPosition = player.L();
        playbackManager.autoPlay = player.l();
    }

    public void prepareMedia(boolean resetPosition, boolean resetState) {
        e_2 factory;
        factory = new e_2();

        d5.o_2 mediaSource = new d5.o_2.b_2(dataSourceFactory)
                .b(factory)
                .a(Uri.parse(PlaybackManager.getInstance().getCurrentPath()));
        player.p0(mediaSource, resetPosition, resetState);
    }

    public void release() {
        if (player != null) {
            player.q0();
            // After release, the null-guarded methods do nothing.
            player = null;
            trackSelector = null;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady){
        if(player == null){
            return;
        }
        player.d(playWhenReady);
    }

    public void setPlaybackSpeed(float speed){
        if(player == null){
            return;
        }
        player.y0(speed);
    }
}
