/*
 * Robolectric end-to-end tests. Each starts the folder list on a fresh app, waits for the playback
 * service to bind and the library to load, then drives taps, menus, option sheets, long presses
 * and back presses. The checks cover adapters, saved preferences, started intents, the file the
 * player holds and the service's foreground notification. Process-wide state (PlaybackManager,
 * VideoFolderAdapter.folders and FolderListFragment's static views) carries over between screens,
 * so each test begins from SampleVideos.freshApp and destroys the returned service controller
 * afterwards.
 */
package live.video.call.chat.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static live.video.call.chat.hdvideoplayer.SampleVideos.idleFor;
import static live.video.call.chat.hdvideoplayer.SampleVideos.idleUntil;
import static live.video.call.chat.hdvideoplayer.SampleVideos.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import app.video.list.VideoFolderAdapter;
import app.video.list.VideoListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;
import model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import ui.media.FolderListFragment;

/** The folder list, video list and search screens, run from their start on WAV files in the stand-in video library. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    private Application app;
    /**
     * The one PlaybackManager that the screens and the service share; the assertions read its
     * playlist, current video, history, popup flag and service.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private ServiceController<VPLAY_VideoService> service;
    /**
     * Set by openFolder so that a test can pause, stop and resume the video list it opened.
     */
    private ActivityController<VPLAY_VideoListActivity> videoListController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // freshApp returns the service controller that tearDown destroys.
        service = SampleVideos.freshApp();
    }

    @After
    public void tearDown() {
        // Destroying the service closes any popup, releases its player and clears manager.service
        // when that is this service.
        service.destroy();
    }

    private static File addVideo(String folder, String title, long durationMs) throws IOException {
        return SampleVideos.add(folder, title, 200, durationMs);
    }

    /**
     * Eight videos in three folders: Movies four, Shows three, Clips one. The car titles in mixed
     * case feed the search and sort checks.
     */
    private void addLibrary() throws IOException {
        addVideo("Movies", "My car", 3000);
        addVideo("Movies", "Cars 2", 9000);
        addVideo("Movies", "My Car", 5000);
        addVideo("Movies", "Drive", 7000);
        addVideo("Clips", "Beach", 1000);
        addVideo("Shows", "Pilot", 2000);
        addVideo("Shows", "Finale", 4000);
        addVideo("Shows", "Extra", 3000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Taps the overflow icon, then calls the newest popup menu's click listener with the wanted
     * item, as choosing it by hand would.
     */
    private static void chooseMenuItem(Activity activity, int itemId) {
        activity.findViewById(R.id.ivmore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static List<String> folderNames() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's static folder list, so it reflects whichever screen loaded it last.
        for (folder.Folder f : VideoFolderAdapter.folders) names.add(f.getName());
        return names;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Video v : ((VideoListAdapter) list.getAdapter()).getVideos()) names.add(v.getTitle());
        return names;
    }

    private VPLAY_FolderListActivity startFolderList(int folders) {
        VPLAY_FolderListActivity activity = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup().get();
        // Waits for a bound service and the expected folder count, and for history to be non-empty
        // just when there are folders. The > operator binds tighter than ==, so the two booleans
        // are compared.
        idleUntil(() -> manager.service != null && VideoFolderAdapter.folders.size() == folders && manager.history.size() > 0 == folders > 0);
        // onCreate and onResume each show a fragment that loads the library: let the later load land too.
        SampleVideos.awaitLibraryLoads();
        return activity;
    }

    /** Opens the folder's video list the way a tap on its row does. */
    private VPLAY_VideoListActivity openFolder(VPLAY_FolderListActivity folderList, String name) {
        // An index in the adapter's current order, so it follows whatever sort is active.
        int position = folderNames().indexOf(name);
        row(FolderListFragment.recyclerView, position).performClick();
        // The tap only records the intent; the test then builds the video list from that intent
        // itself.
        Intent next = shadowOf(folderList).getNextStartedActivity();
        assertEquals(VPLAY_VideoListActivity.class.getName(), next.getComponent().getClassName());
        videoListController = Robolectric.buildActivity(VPLAY_VideoListActivity.class, next).setup();
        idleUntil(() -> manager.service != null);
        return videoListController.get();
    }

    /** The file the service's player holds. */
    private String loadedPath() {
        // Fails with a null dereference if the player holds nothing, so it is read only after a
        // play.
        return manager.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void chooseFolderOption(String folder, int optionId) {
        // Opens the row's option sheet and clicks one option in the newest dialog.
        row(FolderListFragment.recyclerView, folderNames().indexOf(folder)).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static int iconOf(Activity activity) {
        // The drawable resource that the list/grid toggle shows: ic_grid_view in list mode,
        // ic_list_view in grid mode.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivlistgrid)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void folderRowsAndEmptyText() throws IOException {
        // An empty library gives zero folders, so the empty text shows and the list hides.
        startFolderList(0);
        assertEquals(View.VISIBLE, FolderListFragment.emptyText.getVisibility());
        assertEquals(View.GONE, FolderListFragment.recyclerView.getVisibility());

        addLibrary();
        // A new folder list after adding files loads the library again and finds three folders.
        startFolderList(3);
        assertEquals(View.GONE, FolderListFragment.emptyText.getVisibility());
        View movies = row(FolderListFragment.recyclerView, folderNames().indexOf("Movies"));
        assertEquals("Movies", text(movies, R.id.txtFolderName));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies").getPath(), text(movies, R.id.txtFolderPath));
        // Movies holds My car, Cars 2, My Car and Drive, so the count reads 4.
        assertEquals("4 video", text(movies, R.id.txtFolderSize));
    }

    @Test
    public void sortFoldersAndOpenSearch() throws IOException {
        addLibrary();
        VPLAY_FolderListActivity activity = startFolderList(3);
        chooseMenuItem(activity, R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("Shows", "Movies", "Clips"), folderNames());
        chooseMenuItem(activity, R.id.menu_sort_by_az);
        assertEquals(Arrays.asList("Clips", "Movies", "Shows"), folderNames());
        chooseMenuItem(activity, R.id.menu_sort_by_total_videos);
        // By count: Movies 4, Shows 3, Clips 1.
        assertEquals(Arrays.asList("Movies", "Shows", "Clips"), folderNames());
        chooseMenuItem(activity, R.id.action_search);
        assertEquals(VPLAY_SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridToggleSwapsBothListsAndIsKept() throws IOException {
        addLibrary();
        VPLAY_FolderListActivity folderList = startFolderList(3);
        assertFalse(FolderListFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(R.drawable.ic_grid_view, iconOf(folderList));

        folderList.findViewById(R.id.ivlistgrid).performClick();
        // idleFor(700) lets the delayed layout swap land before the checks.
        idleFor(700);
        idleUntil(() -> VideoFolderAdapter.folders.size() == 3);
        assertEquals(R.drawable.ic_list_view, iconOf(folderList));
        // Folders use three columns in grid mode; the video list below uses two.
        assertEquals(3, ((GridLayoutManager) FolderListFragment.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(FolderListFragment.recyclerView, 0)).getOrientation());
        // The choice is saved, so the video list opened next starts in grid as well.
        assertTrue(PreferenceHelper.getInstance(app).isGridView());

        VPLAY_VideoListActivity videoList = openFolder(folderList, "Movies");
        assertEquals(R.drawable.ic_list_view, iconOf(videoList));
        assertEquals(2, ((GridLayoutManager) list(videoList).getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(list(videoList), 0)).getOrientation());

        videoList.findViewById(R.id.ivlistgrid).performClick();
        idleFor(700);
        assertEquals(R.drawable.ic_grid_view, iconOf(videoList));
        assertFalse(list(videoList).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list(videoList), 0)).getOrientation());
        // Toggling in the video list saves list mode back.
        assertFalse(PreferenceHelper.getInstance(app).isGridView());

        // Left before the swap lands, the screen keeps the choice and shows it on return.
        ActivityController<VPLAY_FolderListActivity> again = Robolectric.buildActivity(VPLAY_FolderListActivity.class).setup();
        again.get().findViewById(R.id.ivlistgrid).performClick();
        // Stopped before the delay runs out, so the swap comes due while the screen is not
        // resumed.
        again.pause().stop();
        idleFor(700);
        again.restart().start().resume();
        idleUntil(() -> VideoFolderAdapter.folders.size() == 3);
        // The flip from the saved list mode shows as grid once the screen resumes.
        assertTrue(FolderListFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void folderOpensSortedVideoListAndMenuSortsAndSaves() throws IOException {
        addLibrary();
        // sort_type 1 is Z to A here, as the stored values below confirm: A to Z saves 0, size
        // saves 2, Z to A saves 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sort_type", 1).apply();
        VPLAY_VideoListActivity activity = openFolder(startFolderList(3), "Shows");
        // The screen opens with the saved Z to A order.
        assertEquals(Arrays.asList("Pilot", "Finale", "Extra"), titles(list(activity)));

        chooseMenuItem(activity, R.id.menu_sort_by_az);
        assertEquals(Arrays.asList("Extra", "Finale", "Pilot"), titles(list(activity)));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("sort_type", -1));
        chooseMenuItem(activity, R.id.menu_sort_by_size);
        assertEquals(Arrays.asList("Finale", "Extra", "Pilot"), titles(list(activity)));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("sort_type", -1));
        chooseMenuItem(activity, R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("Pilot", "Finale", "Extra"), titles(list(activity)));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("sort_type", -1));

        // The screen opened Z to A; the order last chosen holds when it comes back.
        chooseMenuItem(activity, R.id.menu_sort_by_az);
        // The full pause, stop, restart, start and resume cycle re-runs the resume path, which
        // must keep the chosen A to Z and not the Z to A it opened with.
        videoListController.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Extra", "Finale", "Pilot"), titles(list(activity)));
    }

    private static void chooseOption(RecyclerView list, int position, int optionId) {
        row(list, position).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapPlaysVideoAndFolderSheetPlaysFolder() throws IOException {
        addLibrary();
        VPLAY_FolderListActivity folderList = startFolderList(3);
        VPLAY_VideoListActivity videoList = openFolder(folderList, "Shows");
        // Row 1 is Finale in the starting order Extra, Finale, Pilot.
        Video finale = ((VideoListAdapter) list(videoList).getAdapter()).getVideos().get(1);
        assertFalse(manager.isPlaying());
        // The tap loads and plays that row's video and starts the player screen.
        row(list(videoList), 1).performClick();
        assertEquals(finale.getPath(), loadedPath());
        assertTrue(manager.isPlaying());
        Intent player = shadowOf(videoList).getNextStartedActivity();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player screen built from that intent stays open, since a video is loaded.
        assertFalse(Robolectric.buildActivity(VPLAY_PlayVideoActivity.class, player).setup().get().isFinishing());
        // Finale goes on to Pilot, the last, which ends: an ended video is not playing, and a tap opens the player.
        idleUntil(() -> manager.currentVideo.getTitle().equals("Pilot") && manager.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // Ended counts as not playing, because isPlaying excludes STATE_ENDED.
        assertFalse(manager.isPlaying());
        row(list(videoList), 0).performClick();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), nextScreen(videoList));
        // With nothing playing, the tap on row 0 loads Extra before opening the player.
        assertTrue(loadedPath().endsWith("Extra.mp4"));

        // Until the service is bound, the folder sheet's plays do nothing.
        VPLAY_VideoService bound = manager.service;
        // Cleared by hand so the screens act as if no service were bound.
        manager.service = null;
        chooseFolderOption("Movies", R.id.option_play);
        chooseFolderOption("Movies", R.id.option_play_audio);
        // Neither play option started a screen while unbound.
        assertNull(shadowOf(folderList).getNextStartedActivity());
        manager.service = bound;
        chooseFolderOption("Movies", R.id.option_play);
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), nextScreen(folderList));
        // Playing a folder caches it and loads its first video.
        assertEquals("Movies", manager.mediaCache.getName());
        assertEquals(manager.mediaCache.getVideos().get(0).getPath(), loadedPath());

        chooseFolderOption("Clips", R.id.option_play_audio);
        // Audio mode makes the service post a foreground notification, so its presence shows audio
        // play.
        assertNotNull(shadowOf(manager.service).getLastForegroundNotification()); // plays as audio
        assertTrue(loadedPath().endsWith("Clips/Beach.mp4"));
        // Audio play keeps the folder list on screen and opens no player.
        assertNull(shadowOf(folderList).getNextStartedActivity());
        assertEquals(8, manager.history.size());
    }

    @Test
    public void videoOptionSheet() throws IOException {
        addLibrary();
        VPLAY_VideoListActivity activity = openFolder(startFolderList(3), "Shows");
        RecyclerView list = list(activity);
        // Index 2 is Pilot in the order Extra, Finale, Pilot.
        Video pilot = ((VideoListAdapter) list.getAdapter()).getVideos().get(2);
        File pilotFile = new File(pilot.getPath());

        chooseOption(list, 0, R.id.option_play_popup);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The overlay settings screen returns with the permission still refused, so no popup opens
        // and nothing plays.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null); // still refused
        assertFalse(manager.popupState || manager.isPlaying());
        chooseOption(list, 0, R.id.option_play_popup);
        ask = shadowOf(activity).getNextStartedActivity();
        // Granted while the settings screen is open. The result code is still CANCELED, so the
        // permission itself is what gets checked on return.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(manager.popupState);
        // The popup plays the row the sheet was opened on: row 0, Extra.
        assertTrue(loadedPath().endsWith("Extra.mp4"));

        chooseOption(list, 1, R.id.option_play_audio);
        assertNotNull(shadowOf(manager.service).getLastForegroundNotification()); // plays as audio
        assertTrue(loadedPath().endsWith("Finale.mp4"));

        chooseOption(list, 2, R.id.option_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI whose authority is the package name plus
        // .provider.
        assertEquals(app.getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("Pilot.mp4"));

        chooseOption(list, 2, R.id.option_info);
        View info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Pilot", text(info, R.id.txtVideoTitle));
        assertEquals(pilotFile.getPath(), text(info, R.id.txtLocation_value));
        assertEquals("MP4", text(info, R.id.txtFormat_value));
        assertEquals(pilot.getSize(), text(info, R.id.txtFileSize_value));

        chooseOption(list, 2, R.id.option_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Pilot cut");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(pilotFile.getParentFile(), "Pilot cut.mp4");
        // The file is renamed on disk with its extension kept, and row 2 shows the new title.
        assertTrue(renamed.exists() && !pilotFile.exists());
        assertEquals("Pilot cut", text(row(list, 2), R.id.txtVideoTitle));

        chooseOption(list, 2, R.id.option_delete);
        // The negative button cancels: the file and all three rows stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(renamed.exists());
        assertEquals(3, list.getAdapter().getItemCount());
        chooseOption(list, 2, R.id.option_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(renamed.exists());
        // After a confirmed delete, Pilot cut is gone from disk and from the list.
        assertEquals(Arrays.asList("Extra", "Finale"), titles(list));
        assertEquals("Finale", text(row(list, 1), R.id.txtVideoTitle));
        // Back from another screen after the delete, the menu still sorts the list shown.
        videoListController.pause().stop().restart().start().resume();
        // Z to A over the two videos left.
        chooseMenuItem(activity, R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("Finale", "Extra"), titles(list(activity)));
    }

    @Test
    public void longPressSelectsAndBackClearsFirst() throws IOException {
        addLibrary();
        VPLAY_VideoListActivity activity = openFolder(startFolderList(3), "Shows");
        View first = row(list(activity), 0);
        long down = SystemClock.uptimeMillis();
        // Holding past the long-press timeout before ACTION_UP turns the touch into a long press,
        // which starts selection.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The picked row takes the multiselected colour, and the subtitle counts one video.
        assertEquals(app.getColor(R.color.multiselected), ((android.graphics.drawable.ColorDrawable) first.getBackground()).getColor());
        assertEquals("1 video", activity.getSupportActionBar().getSubtitle().toString());

        // The first back only leaves selection mode and unpicks the row.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(manager.inSelectionMode);
        assertFalse(((VideoListAdapter) list(activity).getAdapter()).getVideos().get(0).isSelected());
        // The second back, with nothing selected, finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOrdersMatchesAndClearsOnBlank() throws IOException {
        addLibrary();
        VPLAY_FolderListActivity folderList = startFolderList(3);
        chooseMenuItem(folderList, R.id.action_search);
        VPLAY_SearchActivity search = Robolectric.buildActivity(VPLAY_SearchActivity.class, shadowOf(folderList).getNextStartedActivity()).setup().get();
        idleUntil(() -> search.findViewById(R.id.action_search) != null);
        SearchView searchView = (SearchView) ((androidx.appcompat.widget.Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false sets the text without submitting, so the list filters as the text changes.
        searchView.setQuery("car", false);
        assertEquals(Arrays.asList("Cars 2", "My car"), titles(list(search)));
        row(list(search), 0).performClick();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), nextScreen(search));
        assertTrue(loadedPath().endsWith("Cars 2.mp4"));
        manager.pause(); // as the player screen does when left
        row(list(search), 1).performClick(); // the ad's turn: the player opens after it
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), nextScreen(search));
        assertTrue(loadedPath().endsWith("My car.mp4"));
        searchView.setQuery("  ", false);
        // A query of blanks empties the list instead of listing every video.
        assertEquals(0, list(search).getAdapter().getItemCount());
    }

    @Test
    public void recentPlayOpensPlayerOrSaysNoneIsPlaying() throws IOException {
        addLibrary();
        VPLAY_FolderListActivity activity = startFolderList(3);
        activity.findViewById(R.id.ivrecentplay).performClick();
        // With no current video, the button shows a toast and starts no screen.
        assertEquals(app.getString(R.string.no_video_playing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        chooseFolderOption("Clips", R.id.option_play);
        // Takes the player intent from the folder play, so the next check sees only the one from
        // recent play.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.ivrecentplay).performClick();
        assertEquals(VPLAY_PlayVideoActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void viewIntentBecomesOneItemPlaylist() throws IOException {
        File clip = addVideo("Download", "clip", 200);
        ShadowSettings.setCanDrawOverlays(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip));
        // Only create runs, before any service binds, so the intent's video waits as pendingPlay.
        org.robolectric.android.controller.ActivityController<VPLAY_FolderListActivity> controller = Robolectric.buildActivity(VPLAY_FolderListActivity.class, view).create();
        assertTrue(manager.pendingPlay);
        Activity activity = controller.start().resume().visible().get();
        idleUntil(() -> manager.service != null);
        // Once the service binds, the pending video plays as a one-item playlist titled by its
        // file name, in the popup because overlays are allowed, and the folder list finishes.
        assertFalse(manager.pendingPlay);
        assertEquals(1, manager.playlist.size());
        assertEquals("clip.mp4", manager.currentVideo.getTitle());
        assertEquals(Uri.fromFile(clip).toString(), loadedPath());
        assertTrue(manager.popupState);
        assertTrue(activity.isFinishing());

        // With the service bound already, the video plays at once.
        File other = addVideo("Download", "other", 200);
        Activity second = Robolectric.buildActivity(VPLAY_FolderListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(other))).create().get();
        // The service is bound already, so nothing is left pending.
        assertFalse(manager.pendingPlay);
        assertEquals(Uri.fromFile(other).toString(), loadedPath());
        assertTrue(second.isFinishing());
    }
}
