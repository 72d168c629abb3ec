package live.video.call.chat.hdvideoplayer.splashexit.activity;

import live.video.call.chat.hdvideoplayer.VPLAY_FolderListActivity;

/**
 * The last splash: the promotion screen whose button goes on to the folder list. It also holds
 * the ad flags of the folder list, video list, player and thank-you screens.
 */
public class VPLAY_F_ThirdSplashActivity extends VPLAY_F_MoreAppsActivity {

    public static String backAdFlag = "0", splashState = "0", flag = "0", splashAdFlag = "0";

    @Override
    protected Class<?> nextScreen() {
        return VPLAY_FolderListActivity.class;
    }
}
