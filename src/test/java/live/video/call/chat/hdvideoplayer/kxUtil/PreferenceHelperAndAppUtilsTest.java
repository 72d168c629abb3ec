/*
 * Checks that PreferenceHelper settings can be read back through a later getInstance call, and
 * that AppUtils derives file names, formats and share intents from a path. The share case builds a
 * real activity, because the intent is created from one.
 */
package live.video.call.chat.hdvideoplayer.kxUtil;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import model.Video;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperAndAppUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadBackAfterNewInstance() {
        PreferenceHelper p = PreferenceHelper.getInstance(app);
        p.setAudioMode(true);
        p.setOpenCount(7);
        p.setRepeatEnabled(true);
        p.setDayMode(false);
        p.setMuted(true);
        p.setBackgroundPlayEnabled(true);
        p.setListMode(true);

        // A second getInstance call must return what the first one stored.
        PreferenceHelper q = PreferenceHelper.getInstance(app);
        assertTrue(q.isAudioMode());
        assertEquals(7, q.getOpenCount());
        assertTrue(q.isRepeatEnabled());
        assertFalse(q.isDayMode());
        assertTrue(q.isMuted());
        assertTrue(q.isBackgroundPlayEnabled());
        // setListMode(true) is read back as isGridView() true, and below setGridView(false) as
        // isListMode() false, so the test holds both names to one stored flag.
        assertTrue(q.isGridView());

        q.setGridView(false);
        assertFalse(PreferenceHelper.getInstance(app).isListMode());
    }

    @Test
    public void fileNameFormatAndShareIntent() {
        String path = "/sdcard/Movies/clip.mp4";
        assertEquals("clip.mp4", AppUtils.getFileName(path));
        // A URL yields its last segment, just as a file path does.
        assertEquals("clip.mp4", AppUtils.getFileName("https://example.org/v/clip.mp4"));
        // The format is the extension in upper case.
        assertEquals("MP4", AppUtils.getFileFormat(path));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Video video = new Video();
        video.setPath(path);
        Intent intent = AppUtils.createShareIntent(activity, video);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's provider rather than a file path, and the flag
        // checked last grants read access to it.
        assertEquals("content", uri.getScheme());
        assertEquals("live.video.call.chat.hdvideoplayer.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Movies/clip.mp4"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
