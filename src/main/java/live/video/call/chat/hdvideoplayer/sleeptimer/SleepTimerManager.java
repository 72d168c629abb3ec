package live.video.call.chat.hdvideoplayer.sleeptimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Holds the sleep timer's end time in the shared multi-process "SleepTimerPrefs" file, so it
 * survives the player screen being recreated.
 */
public class SleepTimerManager {

    static final String PREFS = "SleepTimerPrefs";
    private static final String KEY_END_TIME = "end_time";
    private static SleepTimerManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SleepTimerManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized SleepTimerManager getInstance(Context context) {
        // One per application: a new application (as in each test run) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new SleepTimerManager(context);
        return instance;
    }

    /** Ends the timer the given hours and minutes from now. */
    public void setTimer(int hours, int minutes) {
        long end = System.currentTimeMillis() + (hours * 60L + minutes) * DateUtils.MINUTE_IN_MILLIS;
        prefs.edit().putLong(KEY_END_TIME, end).commit();
    }

    /** The end time of the timer, or null when none is set. */
    public Date getEndTime() {
        long end = prefs.getLong(KEY_END_TIME, 0L);
        return end == 0L ? null : new Date(end);
    }

    public void cancel() {
        prefs.edit().remove(KEY_END_TIME).commit();
    }
}
