/*
 * Hosts the folder list screen by placing a FolderListFragment into fragment_container. The
 * fragment is placed on create, replaced on every resume and replaced again after each grid/list
 * toggle. An ACTION_VIEW intent becomes a one-video playlist on the playback manager and is either
 * played at once or marked pending. Sorting comes from the popup menu, or from the stored
 * "sort_type" preference, which is reapplied after a toggle. The static backAdFlag and
 * resumeAdFlag decide whether onResume shows a loading dialog and then an interstitial, and the
 * flag used is reset to "0" when that ad ends or fails.
 */
package live.video.call.chat.hdvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AdManager;

import java.util.ArrayList;

import live.video.call.chat.hdvideoplayer.kxUtil.AppUtils;
import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_ThirdSplashActivity;

import model.Video;

import ui.media.FolderListFragment;

public class VPLAY_FolderListActivity extends BaseVideoActivity {
    /**
     * Static, so the value outlives the activity and is shared by every instance; true means the
     * grid icon is showing.
     */
    public static boolean isGridView = false;
ImageView gridToggleView,moreView,recentPlayView;
    /**
     * Static so any activity can open the search screen; FLAG_ACTIVITY_NO_ANIMATION suppresses the
     * window transition for that launch.
     */
    public static void openSearch(Activity activity) {
        Intent searchIntent = new Intent(activity, VPLAY_SearchActivity.class);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(searchIntent);
    }

    /**
     * Wraps this activity in the PopupMenu style so the menu takes that theme, then anchors it to
     * the tapped view. Each sort item acts on whatever fragment contentFragment points to at tap
     * time, and unmatched ids return false so default handling applies.
     */
    private void showPopupMenu(View view) {
        ContextThemeWrapper wrapper=new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_sort_by_az:
                        contentFragment.sortByName();
                        return true;
                    case R.id.menu_sort_by_za:
                        contentFragment.sortByNameReversed();
                        return true;
                    case R.id.menu_sort_by_total_videos:
                        contentFragment.sortByCount();
                        return true;
                    case R.id.action_search:
                        openSearch(VPLAY_FolderListActivity.this);
                        return true;
                }
                return false;
            }
        });
        // The listener is set before inflating and showing, so item taps are handled from the
        // first time the menu appears.
        popupMenu.getMenuInflater().inflate(R.menu.secound, popupMenu.getMenu());
        popupMenu.show();
    }
    /**
     * Uses commit(), which throws an IllegalStateException after the activity state is saved;
     * within this class it is called only from onCreate and onResume.
     */
    protected void showFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commit();
    }

    /**
     * Unlike showFragment, this always builds a fresh fragment first, so the list is reloaded
     * instead of the current instance being reused.
     */
    public void resetFragment() {
        contentFragment = new FolderListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commit();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AdManager.getInstance(VPLAY_FolderListActivity.this).handleBackPress();
        if (AdManager.adFlag.equals("1")) {
            VPLAY_F_ThirdSplashActivity.backAdFlag = "1";
        } else {
            VPLAY_F_ThirdSplashActivity.backAdFlag = "0";
        }
    }

    /**
     * String flags holding "0" or "1". onResume shows its resume interstitial only when
     * resumeAdFlag is "1", and resets it to "0" once the ad finishes or fails, so the ad shows
     * once each time the flag is set.
     */
    public static String videoAdFlag="0",resumeAdFlag="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplay_activity_folder_list);
        // A fragment must exist before showFragment, which inserts whatever contentFragment holds.
        contentFragment = new FolderListFragment();
        showFragment();
        Intent intent = getIntent();
        // An external request to open a media URI. The data URI becomes a single Video titled with
        // its file name, and that video replaces the playlist. If the playback service is not
        // bound yet, play is only flagged as pending. Otherwise index 0 starts at once, the
        // overlay permission is checked and this screen finishes.
        if (android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getData().toString();
            playbackManager.currentVideo = new Video();
            playbackManager.currentVideo.setPath(url);
            playbackManager.currentVideo.setTitle(AppUtils.getFileName(url));
            playbackManager.playlist = new ArrayList<>();
            playbackManager.playlist.add(playbackManager.currentVideo);
            if (playbackManager.service == null) playbackManager.pendingPlay = true;
            else {
                playbackManager.service.play(0,false);

                checkOverlayPermission(VPLAY_FolderListActivity.this, true);
                finish();
            }
        }
        // Stored open count, incremented by one on every creation of this activity, including
        // recreation after a configuration change.
        int appSharedPreferenceCount= PreferenceHelper.getInstance(this).getOpenCount() + 1;
        PreferenceHelper.getInstance(this).setOpenCount(appSharedPreferenceCount);

        // The toggle state starts from the stored layout, so the first tap swaps it.
        isGridView = !PreferenceHelper.getInstance(this).isListMode();
        gridToggleView=findViewById(R.id.ivlistgrid);
       moreView=findViewById(R.id.ivmore);
       recentPlayView=findViewById(R.id.ivrecentplay);
       findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
       });
       // Each tap flips the layout. It updates the flag and icon, stores the new list mode and
       // creates a fresh fragment. The container is replaced after 500 ms and the saved sort is
       // reapplied at 600 ms, so the replacement is committed before the sort is requested on the
       // fragment that contentFragment now points to.
       gridToggleView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Handler handler=new Handler();
               if (!isGridView) {
                   isGridView = true;
                   gridToggleView.setImageResource(R.drawable.ic_grid_view);
                   PreferenceHelper.getInstance(VPLAY_FolderListActivity.this).setListMode(false);
                   contentFragment = new FolderListFragment();
                   handler.postDelayed(() -> showGridFragment(), 500);
                   Handler handler2 =  new Handler();
                   handler2.postDelayed(new Runnable() {

                       @Override
                       public void run() {
                           // An unset preference yields 0, so sortByName applies by default, and
                           // values other than 0, 1 and 2 leave the order unchanged. For example,
                           // a stored 2 calls sortByCount.
                           int sortMode = PreferenceManager.getDefaultSharedPreferences(VPLAY_FolderListActivity.this).getInt("sort_type",0);

                           switch (sortMode) {
                               case 0:
                                  contentFragment.sortByName();
                                   break;
                               case 1:
                                   contentFragment.sortByNameReversed();
                                   break;
                               case 2:
                                   contentFragment.sortByCount();
                                   break;

                           }
                       }
                   },600);


               } else {
                   // Both branches create the same fragment class; only the flag, the icon and the
                   // stored list mode differ.
                   isGridView = false;
                   gridToggleView.setImageResource(R.drawable.ic_list_view);
                   PreferenceHelper.getInstance(VPLAY_FolderListActivity.this).setListMode(true);
                   contentFragment = new FolderListFragment();
                   handler.postDelayed(() -> showListFragment(), 500);
                   Handler handler2 =  new Handler();
                   handler2.postDelayed(new Runnable() {

                       @Override
                       public void run() {
                           int sortMode = PreferenceManager.getDefaultSharedPreferences(VPLAY_FolderListActivity.this).getInt("sort_type",0);

                           switch (sortMode) {
                               case 0:
                                   contentFragment.sortByName();
                                   break;
                               case 1:
                                   contentFragment.sortByNameReversed();
                                   break;
                               case 2:
                                   contentFragment.sortByCount();
                                   break;

                           }
                       }
                   },600);
               }

           }
           // Both helpers run from delayed runnables that may fire after the activity state is
           // saved. They therefore use commitAllowingStateLoss, because plain commit would throw
           // there.
           private void showListFragment() {
               getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commitAllowingStateLoss();
           }

           private void showGridFragment() {
               getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commitAllowingStateLoss();
           }
       });

       moreView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               showPopupMenu(view);
           }
       });
       // Opens the player only when a service is bound and a current video exists. The
       // interstitial flow runs first, and the player starts from onAdShown with a slide-in
       // animation.
       recentPlayView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if (playbackManager.service != null && playbackManager.currentVideo != null) {

                       AdManager adManager=AdManager.getInstance(VPLAY_FolderListActivity.this);
                       adManager.showAdAndContinue(VPLAY_FolderListActivity.this, new AdManager.AdShowCallback() {
                           @Override
                           public void onAdShown() {
                               Intent intent = new Intent(VPLAY_FolderListActivity.this, VPLAY_PlayVideoActivity.class);
                               startActivity(intent);
                               overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                           }
                       });

               } else {

                   Toast.makeText(VPLAY_FolderListActivity.this, getString(R.string.no_video_playing), Toast.LENGTH_SHORT).show();
               }
           }
       });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
              AdManager.getInstance(VPLAY_FolderListActivity.this).destroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both callbacks are empty, so nothing in this method waits on or reacts to the resume
        // ad's result.
        AdManager.getInstance(VPLAY_FolderListActivity.this).showOnResume(VPLAY_FolderListActivity.this, new AdManager.AdResumeCallback() {
            @Override
            public void onAdFinished() {

            }

            @Override
            public void onAdFailed() {

            }
        }, AdManager.resumeAdConfig);

            // backAdFlag picks the branch. With "0", the resume ad governed by resumeAdFlag is
            // considered; any other value uses the back-press ad. For example, after a back press
            // with adFlag "1", backAdFlag is "1", so the second branch shows one interstitial and
            // resets the flag to "0".
            if(VPLAY_F_ThirdSplashActivity.backAdFlag.equals("0")){
                if(AdManager.adFlag.equals("1")&&resumeAdFlag.equals("1")){
                    // A full-screen transparent dialog with an animated image stays up for one
                    // second before the interstitial is requested. It is dismissed whether the ad
                    // finishes or fails.
                    final Dialog progressDialog = new Dialog(this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View view = LayoutInflater.from(this).inflate(R.layout.fb_ad_progress_dialog, null);
                    progressDialog.setContentView(view);
                    progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView adgif = progressDialog.findViewById(R.id.adgif);

                    Glide.with(this)
                            .load(R.raw.popcorn)
                            .into(adgif);
                    progressDialog.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {

                            AdManager.getInstance(VPLAY_FolderListActivity.this).showInterstitial(VPLAY_FolderListActivity.this, new AdManager.AdDismissCallback() {
                                @Override
                                public void onAdFinished() {
                                    resumeAdFlag="0";
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onAdFailed() {
                                    resumeAdFlag="0";
                                    progressDialog.dismiss();
                                }
                            }, AdManager.interstitialAdConfig);
                        }
                    }, 1000);
                }

                }
                else{
                // backAdFlag is checked again because this branch is taken for any value other
                // than "0"; only "1" together with adFlag "1" shows the ad.
                if(AdManager.adFlag.equals("1")&&VPLAY_F_ThirdSplashActivity.backAdFlag.equals("1")){
                    final Dialog progressDialog = new Dialog(this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View view = LayoutInflater.from(this).inflate(R.layout.fb_ad_progress_dialog, null);
                    progressDialog.setContentView(view);
                    progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView adgif = progressDialog.findViewById(R.id.adgif);

                    Glide.with(this)
                            .load(R.raw.popcorn)
                            .into(adgif);
                    progressDialog.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {

                            AdManager.getInstance(VPLAY_FolderListActivity.this).showInterstitial(VPLAY_FolderListActivity.this, new AdManager.AdDismissCallback() {
                                @Override
                                public void onAdFinished() {
                                    // Cleared after the ad, so the next resume takes the first
                                    // branch instead of repeating the back-press ad.
                                    VPLAY_F_ThirdSplashActivity.backAdFlag="0";
                               progressDialog.dismiss();
                                }

                                @Override
                                public void onAdFailed() {
                                    VPLAY_F_ThirdSplashActivity.backAdFlag="0";
                               progressDialog.dismiss();
                                }
                            }, AdManager.interstitialAdConfig);
                        }
                    }, 1000);
                }

                }

        // Every resume replaces the container with a new fragment, so the list is rebuilt each
        // time the screen returns to the front.
        contentFragment=new FolderListFragment();
        showFragment();
        // refreshNeeded is cleared before resetFragment, so one refresh request causes one further
        // fragment replacement on this resume.
        if (playbackManager.refreshNeeded && contentFragment!= null) {
            playbackManager.refreshNeeded = false;
            resetFragment();
        }
        // Syncs the toggle icon to the stored mode, which the toggle handler writes on every tap.
        if (PreferenceHelper.getInstance(VPLAY_FolderListActivity.this).isListMode()) {
            gridToggleView.setImageResource(R.drawable.ic_list_view);
        } else {

            gridToggleView.setImageResource(R.drawable.ic_grid_view);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
