/*
 * Shows the about screen: a WebView with a server page chosen by region, the update-version
 * button, and the current recording location with buttons to switch between the default and a
 * custom path. onCreate registers a download-complete receiver, configures the WebView and wires
 * the buttons. onResume reloads the page each time, and onDestroy tears the WebView down and
 * unregisters the receiver. A location picked elsewhere returns through onActivityResult with
 * request code 288. It is then saved through AlarmDao and preferences, shown decoded, and
 * announced to MainActivity with message 8003.
 */
package tw.com.privaza.chineseradio;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.AboutClickListener;
import app.listener.MediaEventReceiver;

import app.audio.effects.DownloadStarter;
import app.audio.effects.RadioWebViewClient;
import app.audio.effects.ThemeUtil;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;

import app.util.AppSettings;

import database.AlarmDao;

import storage.PreferenceStore;

import java.net.URLDecoder;
import database.ChannelQueries;

/**
 * The public fields are null until onCreate assigns them, and webView is set back to null in
 * onDestroy.
 */
public class AboutActivity extends ActivityHost {
    public TextView recordingLocationView;
    public TextView recordingTitleView;
    public WebView webView = null;
    public RelativeLayout rootLayout = null;
    public MediaEventReceiver downloadReceiver = null;
    public Button customPathButton = null;
    public Button defaultPathButton = null;
    public Button updateVersionButton = null;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        this.downloadReceiver = new MediaEventReceiver();
        // From API 34 a runtime receiver must be registered with an export flag; older versions
        // use the two-argument form. Either way it is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }
        this.rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        WebView webView = (WebView) findViewById(R.id.webView);
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some insecure subresources; the setting
            // exists only from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        this.webView.setWebViewClient(new RadioWebViewClient(this));
        this.webView.setDownloadListener(new DownloadStarter(this));
        Button button = (Button) findViewById(R.id.buttonUpdateVer);
        this.updateVersionButton = button;
        button.setOnClickListener(new AboutClickListener(this, 1, 0));
        // Only a stored "appVerHint" of exactly 2 shows the button; the default 0 and any other
        // value hide it.
        if (AppSettings.getPreferences(getApplicationContext()).getInt("appVerHint", 0) == 2) {
            this.updateVersionButton.setVisibility(View.VISIBLE);
        } else {
            this.updateVersionButton.setVisibility(View.GONE);
        }
        this.recordingTitleView = (TextView) findViewById(R.id.textViewRecordingTitle);
        TextView textView = (TextView) findViewById(R.id.textViewRecordingLocation);
        this.recordingLocationView = textView;
        // The stored location may be URL-encoded, e.g. "%2F" for "/", so it is decoded for
        // display; if decoding throws, the raw string is shown.
        String recordPath = ChannelQueries.getRecordingLocation(this);
        try {
            recordPath = URLDecoder.decode(recordPath, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(recordPath);
        // One listener built with (0, 0) serves both path buttons, while the update button got its
        // own listener built with (1, 0).
        AboutClickListener aboutClickListener = new AboutClickListener(this, 0, 0);
        Button button2 = (Button) findViewById(R.id.buttonDefault);
        this.defaultPathButton = button2;
        button2.setOnClickListener(aboutClickListener);
        Button button3 = (Button) findViewById(R.id.buttonCustom);
        this.customPathButton = button3;
        button3.setOnClickListener(aboutClickListener);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.customPathLayout);
        // Below API 21 the custom-path row keeps its layout visibility and the title keeps its
        // layout text, because refreshLocationLabel is not called.
        if (Build.VERSION.SDK_INT >= 21) {
            linearLayout.setVisibility(View.VISIBLE);
            refreshLocationLabel();
        }
        try {
            // Appends the versionName in brackets to the current title; if the package lookup
            // fails, the title stays unchanged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            setTitle(String.format("%s [%s]", getTitle(), packageInfo.versionName));
        } catch (Exception unused) {
        }
    }

    @Override // android.app.Activity
    public final void onRestart() {
        super.onRestart();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Blanking the page and clearing history come before removing the view from rootLayout,
        // and the WebView is detached before destroy. The receiver is unregistered in a separate
        // try, so a failure here still lets it be unregistered.
        try {
            WebView webView = this.webView;
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                this.webView.clearHistory();
                this.rootLayout.removeView(this.webView);
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MediaEventReceiver mediaEventReceiver = this.downloadReceiver;
            if (mediaEventReceiver != null) {
                unregisterReceiver(mediaEventReceiver);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first walks the WebView history; only with no history left does it finish the
        // activity, and the event still reaches super.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        try {
            // A country containing "TW" wins, e.g. country "TW" with language "zh" loads
            // AboutTW.aspx. Otherwise a language containing "zh" loads AboutCN.aspx, and anything
            // else loads About.aspx. Loading on every resume resets the page whenever the screen
            // returns.
            String str = AlarmDao.country.contains("TW") ? getResources().getString(R.string.radioserviceServer) + "AboutTW.aspx" : AlarmDao.language.contains("zh") ? getResources().getString(R.string.radioserviceServer) + "AboutCN.aspx" : getResources().getString(R.string.radioserviceServer) + "About.aspx";
            this.webView.loadUrl(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Below API 21, and for a cancelled or failed result, nothing is stored and the label
        // stays as it was.
        if (Build.VERSION.SDK_INT < 21 || resultCode != RESULT_OK) {
            return;
        }
        // Request code 288 carries the chosen recorder location URI in the result intent's data.
        if (requestCode == 288) {
            RadioApplication.showLongToast(this, getString(R.string.custom_path_hint_message));
            Uri data = intent.getData();
            AlarmDao.saveRecorderPath(getApplicationContext(), data);
            String uri = data.toString();
            PreferenceStore preferences = AppSettings.getPreferences(getApplicationContext());
            // Each preference write has its own try, so a failure setting "recorderPathState" to 2
            // does not skip storing the URI under "curstomRecorderPath".
            try {
                preferences.setInt("recorderPathState", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceStore preferences2 = AppSettings.getPreferences(getApplicationContext());
            try {
                preferences2.setString("curstomRecorderPath", uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw URI string is stored, and only the on-screen copy is decoded.
            TextView textView = this.recordingLocationView;
            try {
                uri = URLDecoder.decode(uri, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(uri);
            // MainActivity is notified only after the new path is saved; then the label is
            // switched to the custom suffix.
            MainActivity.sendHandlerMessage(8003);
            refreshLocationLabel();
        }
    }

    /**
     * A record path type of 1 gives the default-path suffix, and any other value gives the custom
     * one. "%n" puts it on a new line, e.g. "<location title>" then "(<short title>)".
     */
    public final void refreshLocationLabel() {
        String string = getString(R.string.record_file_location);
        this.recordingTitleView.setText((AppSettings.getRecordPathType(getApplicationContext()) == 1 ? String.format("%s%n(%s)", string, getString(R.string.default_path_shorttitle)) : String.format("%s%n(%s)", string, getString(R.string.custom_path_shorttitle))).toString());
    }

    @Override
    public final void applyOverrideConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 25) {
            // Clears the night-mode bits of uiMode, only on SDK 21 to 24.
            configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(configuration);
    }
}
