/*
 * Builds a WebView in code as the whole content view and loads the one address held by the ad
 * manager singleton; no layout file is inflated.
 */
package live.video.call.chat.hdvideoplayer.splashexit.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pesonal.adsdk.AdManager;

/** Shows the privacy policy page at the ad manager's privacyPolicyUrl. */
public class VPLAY_F_WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AdManager.getInstance(this).privacyPolicyUrl);
    }
}
