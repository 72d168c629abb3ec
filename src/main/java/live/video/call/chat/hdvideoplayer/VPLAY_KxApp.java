/*
 * Installs MultiDex, records itself as the static instance, initializes AppUtils and registers a
 * OneSignal handler. When a notification is tapped, the handler opens the link in its payload or
 * else the app itself.
 */
package live.video.call.chat.hdvideoplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.pesonal.adsdk.AdApplication;

import live.video.call.chat.hdvideoplayer.kxUtil.AppUtils;

import org.json.JSONObject;

import androidx.multidex.MultiDex;

public class VPLAY_KxApp extends AdApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files can be loaded before onCreate
        // touches any class they contain.
        MultiDex.install(this);
    }


    /** The instance. */
    private static VPLAY_KxApp instance = new VPLAY_KxApp();

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the placeholder created at class load with the instance the system actually
        // runs.
        instance = this;
        AppUtils.init(this);


 OneSignal.startInit(this)
         .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
             @Override
             public void notificationOpened(OSNotificationOpenResult osNotificationResult) {
                 try {

                     Intent i;
                     String json = String.valueOf(osNotificationResult.notification.payload.additionalData);
                     JSONObject root = new JSONObject(json);
                     // getString throws when "external_link" is absent, and the JSONObject
                     // constructor throws when the data is null. In both cases the outer catch
                     // swallows the error and nothing opens. An empty link falls back to the app's
                     // own launch intent.
                     String url = root.getString("external_link");
                     if (url != null && !url.equals("")) {

                         Uri uri = Uri.parse(url);

                         i = new Intent(Intent.ACTION_VIEW,uri);

                         // NEW_TASK is needed because the intent starts from the application
                         // context rather than from an activity.
                         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     } else {
                         i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                     }
                     try {
                         startActivity(i);
                     } catch (ActivityNotFoundException e) {
                         Toast.makeText(VPLAY_KxApp.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();


                     }
                 } catch (Exception e) {

                 }
             }
         })
         .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
         .unsubscribeWhenNotificationsAreDisabled(true)
         .init();
    }


}
