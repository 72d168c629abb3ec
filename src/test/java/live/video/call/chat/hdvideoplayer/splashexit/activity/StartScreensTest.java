/*
 * Drives the start, splash, promotion, thank-you and notification screens through Robolectric and
 * checks which activity each click starts and what the drawer, dialogs and toasts show. It also
 * checks how network state and the promoted-app list change those results. Static ad state is
 * emptied before each test. Helpers build a resumed activity, pop and check the next started
 * intent, and broadcast a connectivity change then idle the main looper so receivers run. Only the
 * first test binds a playback service, which tearDown destroys.
 */
package live.video.call.chat.hdvideoplayer.splashexit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.onesignal.OneSignal;
import com.pesonal.adsdk.AdManager;
import com.pesonal.adsdk.PlaylistItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import live.video.call.chat.hdvideoplayer.R;
import live.video.call.chat.hdvideoplayer.SampleVideos;
import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;
import live.video.call.chat.hdvideoplayer.VPLAY_KxApp;
import live.video.call.chat.hdvideoplayer.videoService.VPLAY_VideoService;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VPLAY_VideoService> service;

    @Before
    public void reset() {
        // The ad list, privacy URL and shared ad list are static, so each test empties them here
        // rather than seeing an earlier test's values.
        AdManager.setAdList(Collections.emptyList());
        AdManager.getInstance(null).privacyPolicyUrl = null;
        VPLAY_F_StartActivity.sharedAdList.clear();
    }

    @After
    public void tearDown() {
        // service is set only by the test that reaches the folder list.
        if (service != null) service.destroy();
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start and resume, so the returned screen is the
        // resumed one.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Pops the next intent started from the activity. If none was started, i is null and the
        // class check fails with an exception.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private void connectivityChanged() {
        // Idling afterwards lets registered receivers handle the broadcast before the test
        // inspects the screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsHomeAndStartLeadsThroughSplashesToFolderList() {
        assertTrue(app instanceof VPLAY_KxApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building from the manifest's launch intent also checks that the launcher is
        // VPLAY_F_StartActivity.
        VPLAY_F_StartActivity home = Robolectric.buildActivity(VPLAY_F_StartActivity.class, launch).setup().get();
        assertNotNull(home.getSupportActionBar());
        // The three drawer entries are the rate, share and privacy items that the drawer test
        // clicks by position.
        assertEquals(3, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
        home.findViewById(R.id.btn_start).performClick();
        VPLAY_F_SecondSplashActivity second = Robolectric.buildActivity(VPLAY_F_SecondSplashActivity.class, next(home, VPLAY_F_SecondSplashActivity.class)).setup().get();
        second.findViewById(R.id.btn_next).performClick();
        // Moving on closes the second splash, so it does not stay behind the third.
        assertTrue(second.isFinishing());
        VPLAY_F_ThirdSplashActivity third = Robolectric.buildActivity(VPLAY_F_ThirdSplashActivity.class, next(second, VPLAY_F_ThirdSplashActivity.class)).setup().get();
        third.findViewById(R.id.btn_next).performClick();
        // The folder list binds the playback service while it starts, so the bindable service must
        // be registered before that screen is built.
        service = SampleVideos.bindableService();
        VPLAY_FolderListActivity folders = Robolectric.buildActivity(VPLAY_FolderListActivity.class, next(third, VPLAY_FolderListActivity.class)).setup().get();
        assertNotNull(folders.findViewById(R.id.recyclerView));
    }

    @Test
    public void openedNotificationOpensItsLinkOrTheAppOrNothing() throws Exception {
        // A nonempty external_link opens that URI and makes openNotification return true. An empty
        // link opens the start screen, and a payload without the key starts nothing.
        assertTrue(OneSignal.openNotification(new JSONObject().put("external_link", "https://example.org/x")));
        assertEquals(Uri.parse("https://example.org/x"), shadowOf(app).getNextStartedActivity().getData());
        OneSignal.openNotification(new JSONObject().put("external_link", ""));
        assertEquals(VPLAY_F_StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        OneSignal.openNotification(new JSONObject().put("other", "x"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawerRatesSharesAndOpensPolicyOnlyWithNetworkAndUrl() {
        VPLAY_F_StartActivity home = start(VPLAY_F_StartActivity.class);
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(home).getNextStartedActivity().getData());
        // Rating also records Rate_Dialog as true in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Rate_Dialog", false));

        drawer.performItemClick(null, 1, 1);
        // Sharing starts a chooser whose wrapped send intent carries a stream from the app's
        // provider.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());

        drawer.performItemClick(null, 2, 2);
        // With the policy URL still null from reset, the policy entry only shows the toast, even
        // while a network is active.
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        AdManager.getInstance(home).privacyPolicyUrl = "https://example.org/policy";
        drawer.performItemClick(null, 2, 2);
        next(home, VPLAY_F_WebActivity.class);
        // Removing the active network makes the same entry toast again and start nothing, even
        // with the URL set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        drawer.performItemClick(null, 2, 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotedAppsFillDrawerHeaderAndDialog() {
        VPLAY_F_StartActivity home = start(VPLAY_F_StartActivity.class);
        connectivityChanged();
        // With an empty ad list, 2000 ms pass and no dialog appears.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // Each open and close round must pass without an exception although the drawer has nothing
        // to show.
        for (int i = 0; i < 2; i++) { // with no promoted apps yet
            drawerLayout.openDrawer(Gravity.START, false);
            drawerLayout.closeDrawer(Gravity.START, false);
        }

        // The header shows only the text before the comma in the first field, so Alpha's link part
        // is not displayed.
        AdManager.setAdList(Arrays.asList(new PlaylistItem("Alpha,https://alpha.example", null, "https://a.example"),
                new PlaylistItem("Beta", null, "beta.pkg")));
        connectivityChanged();
        drawerLayout.openDrawer(Gravity.START, false);
        TextView name = home.findViewById(R.id.tv_appname);
        assertEquals("Alpha", name.getText().toString());
        // Clicking the header opens the item's third field as a link and moves the header on to
        // the next item.
        home.findViewById(R.id.ll_applayout).performClick();
        assertEquals("https://a.example", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals("Beta", name.getText().toString());
        // The top image leads to the splash list of promoted apps, and the slider leads to the
        // exit list.
        home.findViewById(R.id.iv_adtop).performClick();
        next(home, VPLAY_F_HotAppsActivitySplash.class);
        home.findViewById(R.id.ll_sliderad).performClick();
        next(home, VPLAY_F_HotAppsActivityExit.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // The dialog shows one entry of a shuffled list: one entry each time makes it known.
        for (String[] ad : new String[][]{{"Alpha,https://alpha.example", "Alpha", "Visit"}, {"Beta", "Beta", "Download"}}) {
            // Remembers the newest dialog so the check below can tell that no new one has appeared
            // yet.
            Dialog shown = ShadowDialog.getLatestDialog();
            start(VPLAY_F_StartActivity.class);
            AdManager.setAdList(Collections.singletonList(new PlaylistItem(ad[0], null, "x")));
            connectivityChanged();
            // 1400 ms after the broadcast the newest dialog is still the old one. 100 ms later, at
            // 1500 ms, the new one is showing.
            ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
            assertSame(shown, ShadowDialog.getLatestDialog());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(ad[1], ((TextView) dialog.findViewById(R.id.dialog_ad_title)).getText().toString());
            // The button reads Visit for a name with text after a comma and Download for one
            // without, while the third field is the same x in both cases.
            assertEquals(ad[2], ((TextView) dialog.findViewById(R.id.dialog_download)).getText().toString());
        }
    }

    @Test
    public void thankYouYesClosesNoGoesToSecondSplashBackStays() {
        // Home -> More apps -> Next: the thank-you screen is the only one of its task, so yes closes the app.
        VPLAY_F_StartActivity home = start(VPLAY_F_StartActivity.class);
        home.findViewById(R.id.ll_sliderad).performClick();
        VPLAY_F_HotAppsActivityExit exit = Robolectric.buildActivity(VPLAY_F_HotAppsActivityExit.class, next(home, VPLAY_F_HotAppsActivityExit.class)).setup().get();
        exit.findViewById(R.id.btn_next).performClick();
        Intent toThanks = next(exit, VPLAY_F_ThankYouActivity.class);
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set, so the thank-you screen starts as the only screen of a fresh
        // task.
        assertEquals(newTask, toThanks.getFlags() & newTask);
        VPLAY_F_ThankYouActivity thanks = Robolectric.buildActivity(VPLAY_F_ThankYouActivity.class, toThanks).setup().get();
        // Back is ignored and the screen stays open.
        thanks.onBackPressed();
        assertFalse(thanks.isFinishing());
        thanks.findViewById(R.id.iv_no).performClick();
        // No leads to the second splash and closes the thank-you screen.
        next(thanks, VPLAY_F_SecondSplashActivity.class);
        assertTrue(thanks.isFinishing());
        // A new instance is needed because the earlier one is already finishing.
        thanks = start(VPLAY_F_ThankYouActivity.class);
        thanks.findViewById(R.id.iv_yes).performClick();
        // Yes closes the screen, yet its buttons still respond afterwards, which lets the checks
        // below reuse it.
        assertTrue(thanks.isFinishing());
        thanks.findViewById(R.id.iv_rate).performClick();
        assertEquals("market", shadowOf(thanks).getNextStartedActivity().getData().getScheme());
        thanks.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        thanks.findViewById(R.id.iv_privacy).performClick();
        // The privacy URL is null here, so the privacy button starts nothing and only shows the
        // connectivity toast.
        assertNull(shadowOf(thanks).getNextStartedActivity());
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectivityReachesOnlyTheResumedScreen() {
        // The exit screen is paused before the ad list is set, so it misses the broadcast.
        VPLAY_F_HotAppsActivityExit paused = Robolectric.buildActivity(VPLAY_F_HotAppsActivityExit.class).setup().pause().get();
        VPLAY_F_MoreAppsActivityThird resumed = start(VPLAY_F_MoreAppsActivityThird.class);
        AdManager.setAdList(Collections.singletonList(new PlaylistItem("Gamma,x", null, "https://g.example")));
        connectivityChanged();
        ListView apps = resumed.findViewById(R.id.lv_apps);
        assertEquals(1, apps.getAdapter().getCount());
        // Only the resumed screen fills its list from the broadcast, and the paused one keeps an
        // empty adapter.
        assertEquals(0, ((ListView) paused.findViewById(R.id.lv_apps)).getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        assertEquals("https://g.example", shadowOf(resumed).getNextStartedActivity().getDataString());
    }
}
