/*
 * Seeds the video library with three sample files, launches whichever activity the manifest marks
 * as the launcher, and prints that first screen's visible view tree to standard output. run grants
 * the permission and registers the provider before adding samples, because each sample's row is
 * inserted through that provider. print then walks the decor view recursively.
 */
package live.video.call.chat.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videolibrary.VideoLibraryProvider;

/**
 * The README's run (not a test; surefire picks it only by name): puts three sample videos (short
 * silent WAV files) into the stand-in video library, starts the manifest's launcher and prints
 * what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
        // Each sample holds 100 ms of silence, which at 16 bytes per millisecond is 1600 data
        // bytes, a 1644-byte file. Two samples share the Movies folder and one is in Clips.
        SampleVideos.add("Movies", "Trip", 100, 100);
        SampleVideos.add("Movies", "Party", 100, 100);
        SampleVideos.add("Clips", "Beach", 100, 100);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs what the launched screen posted to the main looper, so the printed tree includes
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher: " + launch.getComponent().getClassName() + " (title \"" + first.getTitle() + "\")");
        print(first.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Looking up the entry name throws for ids without one, and the catch below leaves the
            // id blank for those.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generatedId) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text are printed and indent their children. Children of an
        // unnamed container appear at that container's own depth.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
