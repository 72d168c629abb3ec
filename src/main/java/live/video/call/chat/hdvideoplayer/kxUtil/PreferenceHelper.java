/*
 * Reads and writes each setting directly in the private "video_player" preferences file. The
 * helper holds no cached values.
 */
package live.video.call.chat.hdvideoplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one stored value each. List mode and grid view are one value under two
 * names: true shows the grid.
 */
public class PreferenceHelper {
    private static final String GRID_VIEW = "grid_view";
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("video_player", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new helper over the same file, so every instance sees the same values.
     */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    private boolean get(String key) {
        // A flag that was never saved reads as false.
        return preferences.getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        // apply writes to disk in the background. A read straight after the write already returns
        // the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean isAudioMode() {
        return get("audio_mode");
    }

    public void setAudioMode(boolean audioMode) {
        put("audio_mode", audioMode);
    }

    public boolean isListMode() {
        return get(GRID_VIEW);
    }

    public void setListMode(boolean listMode) {
        put(GRID_VIEW, listMode);
    }

    public boolean isGridView() {
        return get(GRID_VIEW);
    }

    public void setGridView(boolean gridView) {
        put(GRID_VIEW, gridView);
    }

    public int getOpenCount() {
        // Starts at 0 until a count is saved.
        return preferences.getInt("open_count", 0);
    }

    public void setOpenCount(int openCount) {
        preferences.edit().putInt("open_count", openCount).apply();
    }

    public boolean isRepeatEnabled() {
        return get("repeat");
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        put("repeat", repeatEnabled);
    }

    /** Day mode, the player without its night overlay, until the user turns night mode on. */
    public boolean isDayMode() {
        // This is the only flag whose unsaved value is true.
        return preferences.getBoolean("day_mode", true);
    }

    public void setDayMode(boolean dayMode) {
        put("day_mode", dayMode);
    }

    public boolean isMuted() {
        return get("muted");
    }

    public void setMuted(boolean muted) {
        put("muted", muted);
    }

    public boolean isBackgroundPlayEnabled() {
        return get("background_play");
    }

    public void setBackgroundPlayEnabled(boolean backgroundPlayEnabled) {
        put("background_play", backgroundPlayEnabled);
    }
}
