/*
 * Process-wide holder of playback state shared by the activities, the player wrapper and the bound
 * video service: current video, playlist, history, selection mode, saved seek position and several
 * flags. The service field stays null until an activity's service connection fills it in, and each
 * control method checks it first, doing nothing or returning a neutral value (false, -1 or null)
 * while no service is bound. Toggle, next and previous are passed to the service as action strings
 * through sendAction rather than as direct calls.
 */
package live.video.call.chat.hdvideoplayer;

import folder.Folder;

import java.util.ArrayList;

import com.google.android.exoplayer2.SimpleExoPlayer;

import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

import model.Video;

public class PlaybackManager {

    /**
     * Source of getCurrentPath, which PlayerHolder.prepareMedia loads.
     */
    public Video currentVideo;
    public VPLAY_VideoService service;
    public Folder mediaCache;

    public boolean inSelectionMode = false;
    /**
     * Milliseconds; written by PlayerHolder.saveState and read by BaseVideoActivity.startPlayback.
     */
    public long seekPosition = 0L;
    public boolean autoPlay = true;
    public boolean refreshNeeded = false;
    /**
     * Read and cleared in BaseVideoActivity's service connection, which then seeks to zero and
     * closes that activity.
     */
    public boolean pendingPlay = false;
    public ArrayList<Video> playlist = new ArrayList<>();

    public ArrayList<Video> history = new ArrayList<>();

    public boolean repeatEnabled = false;
    /**
     * True while the service shows its popup player; PlayVideo hands it to showPopupPlayer.
     */
    public boolean popupState = false;

    public static PlaybackManager getInstance(){
        return INSTANCE;
    }

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final PlaybackManager INSTANCE = new PlaybackManager();

    private PlaybackManager() {
    }

    public void pause() {
        if(service == null){
            return;
        }
        service.pause();
    }

    public int getCurrentPosition() {
        if(service == null){
            // -1 stands for no bound service, distinct from a valid position of 0.
            return -1;
        }
        return service.getCurrentPosition();
    }

    public void release() {
        if(service == null){
            return;
        }
        service.release();
    }

    public boolean isPlaying() {
        if(service == null){
            return false;
        }
        return service.isPlaying();
    }

    public String getCurrentPath() {
        if(currentVideo !=null){
            return currentVideo.getPath();
        }
        return "77777777777";
    }

    public SimpleExoPlayer getPlayer() {
        if(service == null){
            return null;
        }
        return service.getPlayer();
    }

    public void togglePlayback() {
        if(service == null){
            return;
        }
        service.sendAction("dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.togglepause");
    }

    public void playNext() {
        if(service == null){
            return;
        }
        service.sendAction("dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.next");
    }

    public void playPrevious() {
        if(service== null){
            return;
        }
        service.sendAction("dream.appmania.tikindia.videoplayer.tiktokplayer.tiktoeplayer.previous");
    }

    /**
     * The place of currentVideo in playlist, -1 when it is not in it.
     */
    public int getCurrentIndex() {
        // Uses Video.equals, so a video listed twice reports its first position.
        return playlist.indexOf(currentVideo);
    }

    public void enableBackgroundPlay() {
        if(service == null){
            return;
        }
        service.setBackgroundPlay(true);
    }

    public void disableBackgroundPlay() {
        if(service == null){
            return;
        }
        service.setBackgroundPlay(false);
    }
}
