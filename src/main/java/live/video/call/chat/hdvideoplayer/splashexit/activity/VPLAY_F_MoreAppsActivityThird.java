package live.video.call.chat.hdvideoplayer.splashexit.activity;

/** The promotion screen whose button goes on to VPLAY_F_ThirdSplashActivity. */
public class VPLAY_F_MoreAppsActivityThird extends VPLAY_F_MoreAppsActivity {

    @Override
    protected Class<?> nextScreen() {
        return VPLAY_F_ThirdSplashActivity.class;
    }
}
