/*
 * Builds a start screen with a navigation drawer whose header cycles through a shared list of
 * promoted apps, plus buttons that open other screens. onCreate wires the three drawer rows (rate,
 * share, policy) through selectDrawerItem. The drawer listener shows the entry at adIndex when the
 * drawer opens, and advances the index when the drawer closes or the header is tapped, wrapping to
 * zero. sharedAdList is static: scheduleAdDialog fills it from AdManager, the drawer header reads
 * it, and showAdDialog shuffles it. A connectivity receiver is created and registered in onResume
 * and unregistered in onPause, so the two calls stay paired.
 */
package live.video.call.chat.hdvideoplayer.splashexit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pesonal.adsdk.AdManager;
import com.pesonal.adsdk.PlaylistItem;

import adapter.DrawerAdapter;

import utils.NetworkUtils;

import model.DrawerItem;

import app.receiver.ActivityCloseReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import live.video.call.chat.hdvideoplayer.R;

public class VPLAY_F_StartActivity extends AppCompatActivity {

    /**
     * Static, so every instance reads the same list. scheduleAdDialog replaces it with the
     * AdManager list, and showAdDialog reorders it in place.
     */
    public static ArrayList<PlaylistItem> sharedAdList = new ArrayList<>();
    private String[] drawerItems;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    private ArrayList<PlaylistItem> adList;
    private ActivityCloseReceiver connectivityReceiver;
    Toolbar toolbar;
    private TextView appNameText;
    /**
     * Position in sharedAdList shown in the drawer header. It is incremented and reset to 0 once
     * it reaches the list size, so with 3 entries it runs 0, 1, 2, 0.
     */
    int adIndex = 0;
    /**
     * Set when the ad dialog is shown, so the delayed task in scheduleAdDialog will not show it
     * again. Nothing in this class sets it back to false.
     */
    private boolean adShown = false;
    ImageView topAdImage;
    LinearLayout sliderAdLayout;
    TextView topCountText, sliderCountText;
    private EditText searchInput = null;
    /**
     * Holds the URI built by the last shareApp call. Being static, it keeps that value across
     * instances.
     */
    public static Uri shareUri;

    /**
     * The getSupportActionBar calls here and in onCreate depend on setSupportActionBar having
     * installed the toolbar first. setupDrawerToggle also reads the toolbar field, so this must
     * run before it.
     */
    void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start-side drawer. The normal back handling runs only when the
        // drawer is already closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplay_f_ad_activity_start);
        // Titles passed to setTitle in selectDrawerItem, indexed by drawer position. Inside
        // onCreate, the local DrawerItem array below shadows this field.
        drawerItems = getResources().getStringArray(R.array.navigation_drawer_items_array);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        topAdImage = findViewById(R.id.iv_adtop);
        topCountText = findViewById(R.id.tv_counttop);
        sliderAdLayout = findViewById(R.id.ll_sliderad);
        sliderCountText = findViewById(R.id.tv_countslider);
        appNameText = findViewById(R.id.tv_appname);

        setupToolbar();

        // Row order matters: selectDrawerItem maps position 0 to rateApp, 1 to shareApp and 2 to
        // the policy screen.
        DrawerItem[] drawerItems = {
                new DrawerItem(R.drawable.vplay_f_ad_ic_rate_drawer, "Rate for us"),
                new DrawerItem(R.drawable.vplay_f_ad_ic_share_drawer, "Share"),
                new DrawerItem(R.drawable.vplay_f_ad_ic_privacy_drawer, "Policy")
        };

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        DrawerAdapter adapter = new DrawerAdapter(this,
                R.layout.vplay_f_ad_list_view_item_row, drawerItems);

        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // With entries present, the header shows the text before the first comma of the
                // current entry's name; for example, "Foo,Bar" shows "Foo". The icon loads with
                // the launcher icon as placeholder.
                if (sharedAdList != null) {
                    if (sharedAdList.size() > 0) {
                        appNameText.setText(sharedAdList.get(adIndex).getName().split(",")[0]);
                        RequestBuilder<Drawable> builder = Glide.with(VPLAY_F_StartActivity.this).load(sharedAdList.get(adIndex).getIcon());
                        builder.apply(RequestOptions.placeholderOf(R.mipmap.vplay_f_ad_ic_launcher)).into((ImageView) findViewById(R.id.iv_appicon));
                    }
                } else {
                    // With no list at all, the header falls back to this app's own name and
                    // launcher icon.
                    appNameText.setText(getResources().getString(R.string.app_name)); //TITLE
                    RequestBuilder<Drawable> builder = Glide.with(VPLAY_F_StartActivity.this).load(R.mipmap.vplay_f_ad_ic_launcher); //LOGO
                    builder.apply(RequestOptions.placeholderOf(R.mipmap.vplay_f_ad_ic_launcher)).into((ImageView) findViewById(R.id.iv_appicon));
                }
                LinearLayout appadlayout = findViewById(R.id.ll_applayout);
                // This listener is set again each time the drawer opens, replacing the previous
                // one.
                appadlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With entries, opens the current entry's link with ACTION_VIEW, then
                        // advances adIndex and redraws the header with the next entry. With an
                        // empty list, it opens this app's own store page instead.
                        if (sharedAdList.size() > 0) {
                            //launch url in browser
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(sharedAdList.get(adIndex).getLink()));
                            startActivity(i);

                            if (sharedAdList != null) {
                                if (++adIndex >= sharedAdList.size())
                                    adIndex = 0;
                            }
                            if (sharedAdList.size() > 0) {
                                ((TextView) findViewById(R.id.tv_appname)).setText(sharedAdList.get(adIndex).getName().split(",")[0]);
                                Glide.with(VPLAY_F_StartActivity.this).load(sharedAdList.get(adIndex).getIcon()).apply(RequestOptions.placeholderOf(R.mipmap.vplay_f_ad_ic_launcher)).into((ImageView) findViewById(R.id.iv_appicon));
                            }
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(i);
                        }
                    }
                });
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (sharedAdList != null) {
                    // Advances to the entry the next opening will show. For example, with size 2,
                    // adIndex goes from 1 to 2, then wraps to 0.
                    if (++adIndex >= sharedAdList.size())
                        adIndex = 0;
                }
            }
        });

        setupDrawerToggle();

        // The top image opens VPLAY_F_HotAppsActivitySplash and the slider opens
        // VPLAY_F_HotAppsActivityExit. Both close the drawer afterwards.
        topAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(VPLAY_F_StartActivity.this, VPLAY_F_HotAppsActivitySplash.class);
                startActivity(startIntent);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        sliderAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(VPLAY_F_StartActivity.this, VPLAY_F_HotAppsActivityExit.class);
                startActivity(startIntent);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        // The start button moves on to VPLAY_F_SecondSplashActivity without finishing this screen.
        findViewById(R.id.btn_start).setOnClickListener(v -> startActivity(new Intent(this, VPLAY_F_SecondSplashActivity.class)));
    }

    /**
     * Passes the tapped row's position to selectDrawerItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectDrawerItem(position);
            return;
        }
    }

    /**
     * Runs the action for the row, then checks and selects that row, sets the title and closes the
     * drawer. The title comes from the navigation_drawer_items_array resource, so that array needs
     * an entry for every row position.
     */
    private void selectDrawerItem(int position) {
        switch (position) {
            case 0:
                rateApp();
                break;
            case 1:
                shareApp();
                break;
            case 2:
                // The policy screen opens only when the network is available and AdManager holds a
                // privacy policy URL. Either failure shows the same connectivity toast.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (AdManager.getInstance(this).privacyPolicyUrl != null) {
                        Intent intent = new Intent(VPLAY_F_StartActivity.this, VPLAY_F_WebActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);
        setTitle(drawerItems[position]);
        drawerLayout.closeDrawer(Gravity.START);
    }


    /**
     * Decodes the banner bitmap and writes it as PNG at quality 100 to image.png in the external
     * cache directory, overwriting any earlier file. It then sends the image, with a store link as
     * text, through a chooser. Any write error is rethrown as RuntimeException.
     */
    private void shareApp() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.vplay_f_ad_banner);
        File file = new File(this.getExternalCacheDir() + "/image.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // From API 23 the file is exposed through FileProvider under the authority package name
        // plus ".provider", which must match a declared provider. Older versions use a plain file
        // URI.
        shareUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getPackageName() + ".provider", file) : Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Needs both a network and a non-empty shared list; otherwise it shows a toast and no dialog.
     * The dialog is translucent and non-cancelable, so back does not close it. With the close icon
     * hidden, only "no thanks" or the download button dismiss it.
     */
    private void showAdDialog() {
        String msg = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (sharedAdList.size() > 0) {
                // This local name refers to the same list as sharedAdList, so the shuffle below
                // reorders the shared list itself.
                ArrayList<PlaylistItem> adList = sharedAdList;
                Dialog dialog = new Dialog(VPLAY_F_StartActivity.this, android.R.style.Theme_Translucent);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.vplay_f_ad_dialog_ad);
                ImageView closeDialog = dialog.findViewById(R.id.dialog_dismiss);
                final TextView downloadDialog = dialog.findViewById(R.id.dialog_download);
                TextView title = dialog.findViewById(R.id.dialog_ad_title);
                TextView nothanks = dialog.findViewById(R.id.tv_nothanks);
                final ImageView icon = dialog.findViewById(R.id.dialog_ad_icon);

                closeDialog.setVisibility(View.GONE);

                title.setSelected(true);
                Collections.shuffle(adList);
                title.setText(adList.get(0).getName().split(",")[0]);
                // A name with a comma is treated as "title,url" and the button reads "Visit".
                // Otherwise it reads "Download" and the link is used as a store package id; for
                // example, "Foo" gives "Download".
                downloadDialog.setText(adList.get(0).getName().split(",").length > 1 ? "Visit" : "Download");
                Glide.with(VPLAY_F_StartActivity.this).load(adList.get(0).getIcon()).apply((RequestOptions.placeholderOf(R.mipmap.vplay_f_ad_ic_launcher))).into(icon);
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vplay_f_ad_shake);
                myAnim.setRepeatCount(Animation.INFINITE);
                nothanks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                downloadDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reads the first element of sharedAdList again. Because the shuffle
                            // changed that same list, this is the entry on screen.
                            String[] parts = sharedAdList.get(0).getName().split(",");
                            if (parts.length > 1)
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
                            else
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + sharedAdList.get(0).getLink())));

                        } catch (android.content.ActivityNotFoundException anfe) {
                            Toast.makeText(VPLAY_F_StartActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Set before show so the pending task in scheduleAdDialog skips a second dialog.
                adShown = true;
                dialog.show();
            } else {
                msg = "No Data Found!!";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            msg = "Check Your Internet Conncetion!!!";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stores Rate_Dialog as true before launching, so the flag is set even when no app can handle
     * the market: URI and the toast appears instead.
     */
    public void rateApp() {
        NetworkUtils.setBoolean(this, "Rate_Dialog", true);
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(rateAppIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Copies the AdManager list into both adList and sharedAdList. If the list is non-empty, it
     * schedules showAdDialog 1.5 seconds later on this thread's Handler. The dialog is skipped if
     * already shown, and RuntimeExceptions from it are swallowed.
     */
    public void scheduleAdDialog() {
        adList = sharedAdList = AdManager.getInstance(this).getAdList();
        if (adList.size() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (!adShown)
                            showAdDialog();
                    } catch (RuntimeException ignored) {
                    }
                }
            }, 1500L);
        }
    }


    /**
     * Needs toolbar and drawerLayout already assigned. syncState makes the toolbar indicator match
     * the drawer's current open or closed state.
     */
    void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/indicator tap to open or close the drawer; any other item
        // falls through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered. Each pause follows a resume, so a
        // receiver is always registered here.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state restore, so the indicator matches a drawer that was restored
        // open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume and listens for connectivity change broadcasts
        // until onPause.
        connectivityReceiver = new ActivityCloseReceiver(this);
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
