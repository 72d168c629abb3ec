/*
 * Shows an exit confirmation screen with a native ad, and ignores the back button so a choice must
 * be made. "Yes" calls AdManager.onExit and finishes; "no" returns to
 * VPLAY_F_SecondSplashActivity. Share, rate and privacy are handled in the same onClick. On each
 * resume where AdManager.interstitialStatus and VPLAY_F_ThirdSplashActivity.flag both equal "1", a
 * full-screen loading dialog appears and an interstitial is requested half a second later. Either
 * result sets the flag to "0", so later resumes skip it. onDestroy calls AdManager.destroy.
 */
package live.video.call.chat.hdvideoplayer.splashexit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pesonal.adsdk.AdManager;

import utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

import live.video.call.chat.hdvideoplayer.R;

public class VPLAY_F_ThankYouActivity extends AppCompatActivity implements View.OnClickListener  {

    ImageView yesButton,noButton,shareButton,rateButton,privacyButton;
    public static Uri shareUri;


    /**
     * An empty body, so back never leaves this screen; only the yes and no buttons do.
     */
    @Override
    public void onBackPressed() {
        //Disable Back Button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplay_f_ad_activity_thank_you);

        // Loads a native ad into the container with AdManager.nativeAdId. Both callbacks are
        // empty, so the rest of the screen behaves the same whether the ad loads or fails.
        AdManager.getInstance(this).showNativeAd(this, (ViewGroup) findViewById(R.id.native_ad_container), new AdManager.AdLoadListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        }, AdManager.nativeAdId);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // bindViews must run before setClickListeners, or the button fields would still be null
        // when listeners are attached.
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        yesButton=findViewById(R.id.iv_yes);
        noButton=findViewById(R.id.iv_no);
        shareButton=findViewById(R.id.iv_share);
        rateButton=findViewById(R.id.iv_rate);
        privacyButton=findViewById(R.id.iv_privacy);
    }

    private void setClickListeners(){
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.iv_yes:
                AdManager.getInstance(this).onExit();
                finish();
                break;

            case R.id.iv_no:
                // Finishing after starting the splash keeps this exit screen out of the back
                // stack.
                startActivity(new Intent(this, VPLAY_F_SecondSplashActivity.class));
                finish();
                break;

            case R.id.iv_share:
                shareImage();
                break;

            case R.id.iv_rate:
                rateApp();
                break;

            case R.id.iv_privacy:
                // Opens the policy screen only with a network and a privacy policy URL from
                // AdManager; either failure shows the same toast.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (AdManager.getInstance(this).privacyPolicyUrl != null) {
                        startActivity(new Intent(this, VPLAY_F_WebActivity.class));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance(this).destroy();
    }

    /**
     * Writes the banner as PNG to image.png in the external cache, overwriting the previous file,
     * and shares it with a store link. It uses a FileProvider URI from API 23 and a file URI below
     * that. Write errors are rethrown as RuntimeException.
     */
    private void shareImage() {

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
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        shareUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getPackageName()+".provider", file) : Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    public void rateApp() {
        // The Rate_Dialog flag is stored even if the market: intent finds no handler and the toast
        // is shown.
        NetworkUtils.setBoolean(this, "Rate_Dialog", true);
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(rateAppIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both strings must be exactly "1". The flag belongs to VPLAY_F_ThirdSplashActivity and is
        // reset below, so the interstitial appears only once until that flag is set to "1" again.
        if (AdManager.interstitialStatus.equals("1") && VPLAY_F_ThirdSplashActivity.flag.equals("1")) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflator = LayoutInflater.from(this);
            View bottomsheet = inflator.inflate(R.layout.fb_ad_progress_dialog, null);
            dialog.setContentView(bottomsheet);
            // MATCH_PARENT in both directions, with a transparent background, makes the loading
            // dialog cover the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = dialog.findViewById(R.id.adgif);
            Glide.with(this).load(R.raw.popcorn).into(imageView);
            dialog.show();
            final Handler handler  = new Handler();
            final Runnable runnable = new Runnable() {
                @Override public void run() {
                    AdManager.getInstance(VPLAY_F_ThankYouActivity.this).showInterstitialAd(VPLAY_F_ThankYouActivity.this, new AdManager.AdDismissCallback() {
                        @Override
                        public void onDismissed() {
                            // Resetting the flag and cancelling the dialog happens in both
                            // callbacks, so a failed ad also clears the loading screen and will
                            // not retry on the next resume.
                            VPLAY_F_ThirdSplashActivity.flag="0";
                            dialog.cancel();
                        }

                        @Override
                        public void onFailed() {
                            VPLAY_F_ThirdSplashActivity.flag="0";
                            dialog.cancel();
                        }
                    }, AdManager.interstitialAdId);
                }
            };
            // The 500 ms delay lets the loading dialog appear before the interstitial is
            // requested.
            handler.postDelayed(runnable, 500);
        }

    }
}
