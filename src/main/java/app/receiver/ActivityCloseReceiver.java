/*
 * Forwards every broadcast it receives to the context it was constructed with, choosing the call
 * by that context's runtime class. The context the system passes to onReceive is ignored, so only
 * the stored one decides what runs. Each listed class gets either its broadcast callback or a
 * loading call, and a context of any other class makes the broadcast a no-op.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;

import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_ExitActivity;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_HotAppsActivityExit;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_HotAppsActivitySplash;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_MoreAppsActivity;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_MoreAppsActivityThird;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_SecondSplashActivity;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_StartActivity;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_ThirdSplashActivity;

import android.content.BroadcastReceiver;

public class ActivityCloseReceiver extends BroadcastReceiver {
   /**
    * Set once in the constructor and never replaced, so a receiver instance stays bound to the
    * single object that created it.
    */
   Context context;

    public ActivityCloseReceiver(Context context) {
        this.context=context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The checks run top to bottom and stop at the first instanceof that holds, so at most one
        // method is called per broadcast.
        if(this.context instanceof VPLAY_F_SecondSplashActivity){
            ((VPLAY_F_SecondSplashActivity)this.context).onBroadcastReceived();
        }
        else if(this.context instanceof VPLAY_F_ExitActivity){
            ((VPLAY_F_ExitActivity)this.context).loadApps();
        }
        else if(this.context instanceof VPLAY_F_ThirdSplashActivity){
            ((VPLAY_F_ThirdSplashActivity)this.context).onBroadcastReceived();
        }
        else if(this.context instanceof VPLAY_F_MoreAppsActivity){
            ((VPLAY_F_MoreAppsActivity)this.context).onBroadcastReceived();
        }
        else if(this.context instanceof VPLAY_F_StartActivity){
            ((VPLAY_F_StartActivity)this.context).scheduleAdDialog();
        }
        else if(this.context instanceof VPLAY_F_HotAppsActivitySplash){
            ((VPLAY_F_HotAppsActivitySplash)this.context).onBroadcastReceived();
        }
        else if(this.context instanceof VPLAY_F_HotAppsActivityExit){
            ((VPLAY_F_HotAppsActivityExit)this.context).loadApps();
        }
        else if(this.context instanceof VPLAY_F_MoreAppsActivityThird){
            ((VPLAY_F_MoreAppsActivityThird)this.context).onBroadcastReceived();
        }
    }
}
