/*
 * Shows the ad manager's promoted apps in a list, each row with the name's first comma-separated
 * part and an icon that Glide loads. A tap on a row opens that app's link, and the button opens
 * the subclass's next screen and closes this one. While the screen is resumed, a connectivity
 * receiver is registered, and loadApps can refill the list.
 */
package live.video.call.chat.hdvideoplayer.splashexit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pesonal.adsdk.AdManager;
import com.pesonal.adsdk.PlaylistItem;

import app.receiver.ActivityCloseReceiver;

import live.video.call.chat.hdvideoplayer.R;

/**
 * The promotion screen: lists the ad manager's promoted apps and a button that goes on to the
 * screen each subclass names. A connectivity broadcast fills the list again.
 */
public abstract class VPLAY_F_MoreAppsActivity extends AppCompatActivity {

    private ActivityCloseReceiver connectivityReceiver;
    private ArrayAdapter<PlaylistItem> appsAdapter;

    /** The screen the button goes on to. */
    protected abstract Class<?> nextScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplay_f_ad_activity_more_apps);
        // The adapter is built before loadApps runs, because loadApps fills it.
        appsAdapter = new ArrayAdapter<PlaylistItem>(this, R.layout.vplay_f_ad_list_view_item_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.vplay_f_ad_list_view_item_row, parent, false);
                PlaylistItem item = getItem(position);
                ((TextView) row.findViewById(R.id.textViewName)).setText(item.getName().split(",")[0]);
                // The launcher icon is shown until the promoted icon has loaded, and also when it
                // cannot be loaded.
                Glide.with(VPLAY_F_MoreAppsActivity.this).load(item.getIcon()).apply(RequestOptions.placeholderOf(R.mipmap.vplay_f_ad_ic_launcher)).into((ImageView) row.findViewById(R.id.imageViewIcon));
                return row;
            }
        };
        ListView appList = findViewById(R.id.lv_apps);
        appList.setAdapter(appsAdapter);
        appList.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The link is parsed as a URI and handed to whichever app handles ACTION_VIEW for it.
            i.setData(Uri.parse(appsAdapter.getItem(position).getLink()));
            startActivity(i);
        });
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            // The thank-you screen is the only one of its task, so its yes closes the app.
            startActivity(new Intent(this, nextScreen()).addFlags(nextScreen() == VPLAY_F_ThankYouActivity.class
                    ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
            // The promotion screen is closed so that back does not return to it.
            finish();
        });
        loadApps();
    }

    public void loadApps() {
        // The list is emptied first, so each call replaces it with the ad manager's current list
        // instead of adding duplicates.
        appsAdapter.clear();
        appsAdapter.addAll(AdManager.getInstance(this).getAdList());
    }

    public void onBroadcastReceived() {
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and released in onPause, so it listens only while
        // the screen is in front.
        connectivityReceiver = new ActivityCloseReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }
}
