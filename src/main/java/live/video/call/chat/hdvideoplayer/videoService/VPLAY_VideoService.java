package live.video.call.chat.hdvideoplayer.videoService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The started and bound playback service behind PlaybackManager. CONTRACT SKELETON: the issue on
 * playback fills the bodies; the signatures are what the screens call.
 */
public class VPLAY_VideoService extends Service {

    public class LocalBinder extends Binder {
        public VPLAY_VideoService getService() {
            return VPLAY_VideoService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void loadMedia(long position, boolean play) {
    }

    public void refreshPlayer() {
    }

    public void seekTo(long position, boolean showPopup) {
    }

    public void pause() {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void release() {
    }

    public boolean isPlaying() {
        return false;
    }

    public SimpleExoPlayer getPlayer() {
        return null;
    }

    public void sendAction(String action) {
    }

    public void play(int index, boolean showPopup) {
    }

    public void preparePlayer() {
    }

    public void refresh() {
    }

    public void showPopupPlayer(boolean popupState, boolean play) {
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
    }
}
