/*
 * Shows a rename dialog for one Video, recreates the host activity and checks that the fragment
 * tagged rename is gone, since a rebuilt dialog has no video to rename. The host applies the app
 * theme so that the AppCompat dialog can inflate.
 */
package dialogs;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.video.call.chat.hdvideoplayer.R;
import model.Video;

@RunWith(RobolectricTestRunner.class)
public class RenameDialogFragmentTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate because AppCompatActivity needs an AppCompat theme when it
            // sets up its window.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void dialogRebuiltWithoutItsListCloses() {
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        Video video = new Video();
        video.setPath("/sdcard/Movies/clip.mp4");
        RenameDialogFragment.newInstance(screen.get(), null, video).show(screen.get().getSupportFragmentManager(), "rename");
        // Runs the posted main-looper work so the show transaction has committed before the
        // recreate.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // a rotation rebuilds the fragment with no video
        shadowOf(Looper.getMainLooper()).idle();
        // Gone means the rebuilt fragment dismissed itself instead of staying open without its
        // video.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("rename"));
    }
}
