package live.video.call.chat.hdvideoplayer.sleeptimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

import live.video.call.chat.hdvideoplayer.PlaybackManager;

/**
 * Schedules the sleep timer's alarm with AlarmManager. When it fires, its Receiver pauses playback
 * (while the timer is running and "playback_pause" is on) and clears the timer.
 */
public class SleepTimerAlarm {

    private static SleepTimerAlarm instance;
    private final Context context;

    private SleepTimerAlarm(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SleepTimerAlarm getInstance(Context context) {
        // One per application: a new application (as in each test run) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new SleepTimerAlarm(context);
        return instance;
    }

    private PendingIntent pendingIntent() {
        Intent intent = new Intent(context, Receiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void schedule(Date time) {
        if (time == null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent());
    }

    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent());
    }

    /** Receives the alarm when the sleep timer ends. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(SleepTimerManager.PREFS, Context.MODE_MULTI_PROCESS);
            if (!prefs.getBoolean("service_stopped", true) && prefs.getBoolean("playback_pause", true)) {
                PlaybackManager.getInstance().pause();
            }
            SleepTimerManager.getInstance(context).cancel();
            prefs.edit().putBoolean("service_stopped", true).commit();
        }
    }
}
