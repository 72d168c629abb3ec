/*
 * Starts and binds the video service when the activity is created, stores the bound service in the
 * shared PlaybackManager singleton, and resumes playback at the saved seek position once the
 * service is connected and, from API 23, overlay permission is held. The service connection
 * callback, checkOverlayPermission and onActivityResult each lead to startPlayback, which seeks
 * the service to PlaybackManager.seekPosition. A pending play request found at connection time is
 * consumed there: the service is seeked to zero, overlay permission is checked or requested, and
 * the activity finishes. Subclasses plug in through updateVideoList, updateSubtitle and
 * contentFragment, which receives orientation changes.
 */
package live.video.call.chat.hdvideoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import ui.media.FolderListFragment;
import ui.media.VideoListBaseFragment;

import java.util.ArrayList;

import live.video.call.chat.hdvideoplayer.kxUtil.AppUtils;
import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

import model.Video;

abstract public class BaseVideoActivity extends AppCompatActivity {

    /**
     * The same singleton is used by PlayerHolder and the other screens, so values written to it,
     * such as seekPosition, carry across activities.
     */
    PlaybackManager playbackManager = PlaybackManager.getInstance();

    /**
     * Set only by onActivityResult after the user grants overlay permission; a service connection
     * made after that starts playback at once.
     */
    boolean overlayPermissionGranted = false;
    /**
     * Subclasses may replace this default.
     */
    VideoListBaseFragment contentFragment = new FolderListFragment();

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Static, so every instance shares it; startPlayback checks it for non-null before seeking.
     */
    protected static Intent serviceIntent;

    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the video service, cast the IBinder and get the service instance
            VPLAY_VideoService.LocalBinder binder = (VPLAY_VideoService.LocalBinder) service;
            PlaybackManager playbackManager = PlaybackManager.getInstance();
            playbackManager.service = binder.getService();

            if (overlayPermissionGranted){
                startPlayback();}
            // A one-shot flag: it is cleared before acting so a later reconnect does not repeat
            // the seek and finish.
            if(playbackManager.pendingPlay){
                playbackManager.pendingPlay = false;
                playbackManager.service.seekTo(0, false);
                checkOverlayPermission(BaseVideoActivity.this, true);
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    boolean serviceBound = false;

    public void bindPlaybackService() {
        serviceIntent = new Intent(this, VPLAY_VideoService.class);
        try{
            // If the plain start throws, as background start limits can from API 26, the start is
            // retried as a foreground service there and repeated as a plain start below API 26.
            startService(serviceIntent);
        }catch(Exception e){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context context, boolean requestPermission){
        // Overlay permission exists only from API 23; at API 22 and below playback starts with no
        // check.
        if(android.os. Build. VERSION. SDK_INT <= Build. VERSION_CODES.LOLLIPOP_MR1) {
            // Android OS not marshmallow or greather than that.. It doesn't require overlay permissions
            startPlayback();
            return;
        }else{
            if (Settings.canDrawOverlays(context)) {
                // if app has overlay permissions already.. then do not ask again.
                startPlayback();
                return;
            }
        }
        // Reached only when permission is missing; the settings screen for this package answers
        // through onActivityResult with overlayRequestCode. With requestPermission false nothing
        // further happens.
        if (requestPermission) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
    }

    public void startPlayback(){
        // Resumes at the position PlayerHolder.saveState last stored, which is 0 when nothing was
        // saved.
        if (serviceIntent!= null)
            PlaybackManager.getInstance().service.seekTo(playbackManager.seekPosition, true);
    }

    int overlayRequestCode = 1;

    public void updateVideoList(ArrayList<Video> videos){
    }

    public void updateSubtitle(){
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not used; permission is checked again through Settings once the user
        // comes back from the settings screen.
        if(overlayRequestCode ==requestCode && Settings.canDrawOverlays(this)) {
            overlayPermissionGranted = true;
            startPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(contentFragment!=null)
            contentFragment.updateLayout(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection arrives asynchronously, so playbackManager.service can still be null
        // right after this returns.
        bindPlaybackService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the binding is released even before the service has connected.
        unbindService(serviceConnection);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}
