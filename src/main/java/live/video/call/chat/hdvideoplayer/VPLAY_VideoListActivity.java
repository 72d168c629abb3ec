/*
 * Lists videos in a VideoListFragment placed in R.id.fragment_container, with a back button, a
 * list/grid toggle, a sort menu and a button that reopens the player for the current video. The
 * chosen sort order is saved under the preference key sort_type (0 name, 1 reversed name, 2 count)
 * and applied again on create, after a layout toggle and on every resume. Selection mode, kept in
 * PlaybackManager, changes what back and up do: they leave selection mode first. On resume the
 * screen also asks for a resume ad and, depending on the static flags splashState and
 * resumeAdFlag, shows a full-screen waiting dialog followed one second later by a second ad.
 */
package live.video.call.chat.hdvideoplayer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import ui.media.VideoListFragment;

import java.util.ArrayList;

import live.video.call.chat.hdvideoplayer.kxUtil.PreferenceHelper;
import live.video.call.chat.hdvideoplayer.splashexit.activity.VPLAY_F_ThirdSplashActivity;

import model.Video;

public class VPLAY_VideoListActivity extends BaseVideoActivity {

    /**
     * Static, so it outlives the activity; holds the last value read from sort_type, and the sort
     * menu does not update it.
     */
    public static int sortType = 0;

    ImageView listGridToggle,moreButton,recentButton;


    /**
     * Fetched again on every sort menu click rather than once at creation.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Clears the shared flag, the fragment's selection and the count subtitle in that order; each
     * UI step is skipped when its target is null.
     */
    private void exitSelectionMode(){
        playbackManager.inSelectionMode = false;
        if(contentFragment!=null)
            contentFragment.clearSelection();
        if(getSupportActionBar()!=null)
            getSupportActionBar().setSubtitle(null);
    }


    private void showSortMenu(View v) {
        // Wrapping the context in a themed wrapper makes the menu use R.style.PopupMenu instead of
        // the activity theme.
        PopupMenu menu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), v);


        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                preferences = PreferenceManager.getDefaultSharedPreferences(VPLAY_VideoListActivity.this);
                preferencesEditor = preferences.edit();

                // Each choice saves its code before sorting, so onResume and the layout toggle
                // apply the same order later; any other item returns false and is left to the
                // menu.
                switch (item.getItemId()) {
                    case R.id.menu_sort_by_az:
                        preferencesEditor.putInt("sort_type", 0);
                        preferencesEditor.apply();
                        contentFragment.sortByName();
                        return true;
                    case R.id.menu_sort_by_za:
                        preferencesEditor.putInt("sort_type", 1);
                        preferencesEditor.apply();
                        contentFragment.sortByNameReversed();
                        return true;
                    case R.id.menu_sort_by_size:
                        preferencesEditor.putInt("sort_type", 2);
                        preferencesEditor.apply();
                        contentFragment.sortByCount();
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Inflated after the listener is set and before show; R.menu.first has to contain the
        // three ids handled above for a choice to do anything.
        menu.getMenuInflater().inflate(R.menu.first, menu.getMenu());
        menu.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: outside selection mode it closes the screen, inside it only leaves
        // selection mode.
        if(!playbackManager.inSelectionMode){
            finish();
        }else{
            exitSelectionMode();
        }
        return true;
    }



    @Override
    public void updateVideoList(ArrayList<Video> videos) {
        if(contentFragment==null)
            return;
        // Replaces the fragment's data; nothing happens when no fragment is set.
        contentFragment.setVideos(videos);
    }

    @Override
    public void updateSubtitle() {
        if(contentFragment==null)
            return;

        // getItemCount is the selected count. With none selected, selection mode is dropped instead
        // of showing a count of 0.
        int selectedCount = contentFragment.getItemCount();
        // For example, with 3 selected the subtitle reads 3, a space, and the video string
        // resource.
        if(selectedCount==0)
            exitSelectionMode();
        else if(getSupportActionBar()!=null)
            getSupportActionBar().setSubtitle(""+selectedCount + " "+getString(R.string.video));
    }

    @Override
    public void onBackPressed() {

        // Whether or not the screen closes, splashState is set below to mirror adEnabled ("1" or
        // "0"), and onResume of this class reads it to pick its ad branch.
        if (!playbackManager.inSelectionMode) {
            super.onBackPressed();
        } else {
            exitSelectionMode();
        }

        if (AdManager.adEnabled.equals("1")) {
            VPLAY_F_ThirdSplashActivity.splashState = "1";
        } else {
            VPLAY_F_ThirdSplashActivity.splashState = "0";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class default fragment is replaced before the layout is set, and a plain commit
        // is used because no state has been saved yet.
        contentFragment = new VideoListFragment();
        setContentView(R.layout.vplay_activity_video_list);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commit();

        listGridToggle = findViewById(R.id.ivlistgrid);
        moreButton = findViewById(R.id.ivmore);
        recentButton = findViewById(R.id.ivrecentplay);

        // Get sorting order
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0, name order, when nothing was saved; a value outside 0 to 2 applies no
        // sort.
        sortType = preferences.getInt("sort_type", 0);
        if (sortType == 0) {
            contentFragment.sortByName();
        } else if (sortType == 1) {
            contentFragment.sortByNameReversed();
        } else if (sortType == 2) {
            contentFragment.sortByCount();
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back icon goes through onBackPressed so it gets the same
                // selection-mode and splash-flag handling.
                onBackPressed();
            }
        });

        // The icon shows the layout a tap switches to: grid mode shows the list icon.
        if (PreferenceHelper.getInstance(this).isGridView()) {
            listGridToggle.setImageResource(R.drawable.ic_list_view);
        } else {
            listGridToggle.setImageResource(R.drawable.ic_grid_view);
        }
        listGridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The branch is chosen by the static flag in VPLAY_FolderListActivity, not by the
                // saved preference; each branch flips that flag, writes the grid preference and
                // swaps the icon.
                if (!VPLAY_FolderListActivity.isGridView) {
                    VPLAY_FolderListActivity.isGridView = true;
                    listGridToggle.setImageResource(R.drawable.ic_grid_view);
                    PreferenceHelper.getInstance(VPLAY_VideoListActivity.this).setGridView(false);
                    // A new fragment is created now, installed after 500 ms and sorted after 600
                    // ms, so the sort is posted 100 ms after the replace.
                    contentFragment = new VideoListFragment();

                    Handler mHandler = new Handler();

                    mHandler.postDelayed(() -> replaceListFragment(), 500);

                    Handler mHandler2 = new Handler();

                    mHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VPLAY_VideoListActivity.this);
                            // The static sortType is not updated by the sort menu, so the
                            // preference is read again here to get the latest choice.
                            int sortType = preferences.getInt("sort_type", 0);
                            switch (sortType) {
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

                    }, 600);


                } else {
                    VPLAY_FolderListActivity.isGridView = false;
                    listGridToggle.setImageResource(R.drawable.ic_list_view);
                    PreferenceHelper.getInstance(VPLAY_VideoListActivity.this).setGridView(true);
                    contentFragment = new VideoListFragment();

                    Handler mHandler = new Handler();

                    mHandler.postDelayed(() -> replaceGridFragment(), 500);


                    Handler mHandler2 = new Handler();

                    mHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VPLAY_VideoListActivity.this);
                            int sortType = preferences.getInt("sort_type", 0);
                            switch (sortType) {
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

                    }, 600);
                }

            }

            // Both helpers do the same replace; commitAllowingStateLoss avoids an exception if the
            // delayed post runs after the activity has saved its state.
            private void replaceListFragment() {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commitAllowingStateLoss();
            }

            private void replaceGridFragment() {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commitAllowingStateLoss();

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(v);
            }
        });

        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound service or no current video there is nothing to return to, so only
                // a toast is shown.
                if (playbackManager.service == null || playbackManager.currentVideo == null) {
                    Toast.makeText(VPLAY_VideoListActivity.this, getString(R.string.no_video_playing), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The player screen is opened only inside onAdClosed, after the interstitial step.
                AdManager.getInstance(VPLAY_VideoListActivity.this).showInterstitial(VPLAY_VideoListActivity.this, new AdManager.AdShowCallback() {
                    @Override
                    public void onAdClosed() {

                        // Reset to 0 before leaving, so on return onResume takes the resumeAdFlag
                        // branch rather than the splash branch.
                        VPLAY_F_ThirdSplashActivity.splashState = "0";


                        Intent i2 = new Intent(VPLAY_VideoListActivity.this, VPLAY_PlayVideoActivity.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                    }
                });

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance(this).release();
    }



    @Override
    public void onResume() {

        super.onResume();
        // A resume ad is requested on every resume; both callbacks are empty, so the rest of
        // onResume does not wait for it.
        AdManager.getInstance(this).showResumeAd(this, new AdManager.AdResumeCallback() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed() {

            }
        }, AdManager.resumeAdId);



        // At splashState 0 the delayed ad shows only if ads are on and resumeAdFlag is 1;
        // otherwise it shows when ads are on and splashState is 1. Each path sets its own flag to
        // 0 on close or failure.
        if (VPLAY_F_ThirdSplashActivity.splashState.equals("0")) {

            if (AdManager.adEnabled.equals("1") && VPLAY_FolderListActivity.resumeAdFlag.equals("1")) {

                // A transparent full-screen dialog with an animated image covers the screen for
                // the one-second wait before the ad; both ad callbacks dismiss it.
                final Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                View v = LayoutInflater.from(this).inflate(R.layout.fb_ad_progress_dialog, null);

                progressDialog.setContentView(v);
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adgif = progressDialog.findViewById(R.id.adgif);
                Glide.with(this).
                        load(R.raw.popcorn)

                        .into(adgif);

                progressDialog.show();
                Handler mHandler = new Handler();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        AdManager.getInstance(VPLAY_VideoListActivity.this).showAd(VPLAY_VideoListActivity.this,
                                new AdManager.AdDismissCallback() {
                                    @Override
                                    public void onAdClosed() {

                                        // Both outcomes clear resumeAdFlag, so this ad is not
                                        // shown again until something sets the flag back to 1.
                                        VPLAY_FolderListActivity.resumeAdFlag = "0";
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        VPLAY_FolderListActivity.resumeAdFlag = "0";
                                        progressDialog.dismiss();
                                    }
                                }, AdManager.dismissAdId);

                    }
                }, 1000);


            }
        }else{

            if (AdManager.adEnabled.equals("1") && VPLAY_F_ThirdSplashActivity.splashState.equals("1")) {

                final Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                View v = LayoutInflater.from(this).inflate(R.layout.fb_ad_progress_dialog, null);

                progressDialog.setContentView(v);
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adgif = progressDialog.findViewById(R.id.adgif);
                Glide.with(this).
                        load(R.raw.popcorn)

                        .into(adgif);

                progressDialog.show();
                Handler mHandler = new Handler();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        AdManager.getInstance(VPLAY_VideoListActivity.this).showAd(VPLAY_VideoListActivity.this,
                                new AdManager.AdDismissCallback() {
                                    @Override
                                    public void onAdClosed() {

                                        // Both outcomes reset splashState to 0, which also sends
                                        // the next resume down the resumeAdFlag path.
                                        VPLAY_F_ThirdSplashActivity.splashState = "0";
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        VPLAY_F_ThirdSplashActivity.splashState = "0";
                                        progressDialog.dismiss();
                                    }
                                }, AdManager.dismissAdId);

                    }
                }, 1000);


            }

        }

        // When another screen sets refreshNeeded, a new fragment replaces the current one so the
        // list is built again.
        if (playbackManager.refreshNeeded){
            contentFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contentFragment).commit();
        }
        // The order last chosen, saved under "sort_type", is applied again on every resume.
        sortType = PreferenceManager.getDefaultSharedPreferences(this).getInt("sort_type", 0);
        if (sortType == 0) {
            contentFragment.sortByName();
        } else if (sortType == 1) {
            contentFragment.sortByNameReversed();
        } else if (sortType == 2) {
            contentFragment.sortByCount();
        }

    }

}
