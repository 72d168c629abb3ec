package live.video.call.chat.hdvideoplayer.sleeptimer;

import android.content.Context;

/**
 * Starts a sleep timer session: marks it running ("service_stopped" false) in "SleepTimerPrefs",
 * which the alarm reads before it pauses playback. Cancelling sets the flag back to true.
 */
public class SleepTimerStarter {

    private static SleepTimerStarter instance;
    private final Context context;

    private SleepTimerStarter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SleepTimerStarter getInstance(Context context) {
        // One per application: a new application (as in each test run) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new SleepTimerStarter(context);
        return instance;
    }

    public void start() {
        context.getSharedPreferences(SleepTimerManager.PREFS, Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("service_stopped", false)
                .commit();
    }
}
