/*
 * Displays an HTML string or a web address passed in the "url" intent extra, in a WebView set up
 * in onCreate. onResume loads that extra once, guarded by contentLoaded. The back key steps
 * through page history before closing the screen. onDestroy detaches and destroys the WebView.
 */
package tw.com.privaza.chineseradio;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;


import app.audio.effects.RadioWebViewClient;
import app.audio.effects.ThemeUtil;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;

public class WebViewActivity extends ActivityHost {

	public WebView webView = null;
    public RelativeLayout rootLayout = null;
    public boolean contentLoaded = false; // the intent's page is loaded once, not again on each resume

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
    	// On API 21 to 24 the night bits of uiMode are cleared before super applies the
    	// configuration.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
    		overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
    	}
    	super.applyOverrideConfiguration(overrideConfiguration);
    }
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		
        /*设置主题*/
		ThemeUtil.applyActivityTheme(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web_view);

		/*设置actionbar*/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        
        rootLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);
        webView = (WebView) this.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setDisplayZoomControls(true);

		//支持缩放，默认为true。是下面那个的前提。
		settings.setBuiltInZoomControls(true);

		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8"); //设置编码格式

		settings.setAllowContentAccess(true);
		webView.setWebViewClient(new RadioWebViewClient(this));
	}
    
	@Override
	public final void onDestroy() {
		try {
			if (webView != null) {
				// Clears history, blanks the page, removes the view from rootLayout, stops loading
				// and drops both clients before destroy. Nulling the field makes a repeat call
				// skip all of this.
				webView.clearHistory();
	        	//先加载空白页
	    		webView.loadUrl("about:blank");  
	            
	    		rootLayout.removeView(webView);
	    		webView.stopLoading();

	    		webView.setWebChromeClient(null);  
	    		webView.setWebViewClient(null);  

	    		webView.destroy();
	    		webView = null; 
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        super.onDestroy();
	}

	@Override  
	public final boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Check if the key event was the Back button and if there's history  
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN ){  

	    	// With history, back goes to the previous page and consumes the key. Without history
	    	// the activity finishes and the key still reaches super.onKeyDown.
	    	if(webView.canGoBack()) {
	    		webView.goBack();  
		        return true;  
	    	}
	    	this.finish();
	    }  

	    // If it wasn't the Back key or there's no web page history, bubble up to the default  
	    // system behavior (probably exit the activity)  
	    return super.onKeyDown(keyCode, event);  
	} 
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				
			 	break;
			default:
				break;
	    }
	    
		return super.onOptionsItemSelected(item);
	}


    @Override
	public final void onResume() {
		super.onResume();
		
		try {
            String uri = this.getIntent().getStringExtra("url");
            if(uri == null || contentLoaded) {
                return;
            }
            // contentLoaded is set before loading, so a failed load is not retried on later
            // resumes.
            contentLoaded = true;

            // Values not starting with "URLADDR" are rendered as HTML markup. Prefixed values must
            // split into exactly three comma-separated parts: "URLADDR,a,b" loads "b". An address
            // that itself contains a comma gives more parts, and nothing is loaded.
            if(!uri.startsWith("URLADDR")) {
                webView.loadDataWithBaseURL(null, uri, "text/html", "UTF-8", null);
            } else {
                String[] itemArray = uri.split(",");
                int dataLen = itemArray.length;
                if(dataLen == 3) { //格式: URLADDR,路径,网址
                    webView.loadUrl(itemArray[2]);
                    // Pages loaded by address get a white background.
                    webView.setBackgroundColor(Color.WHITE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	@Override
	public final AssetManager getAssets() {
		// Returns the assets of this activity's own Resources object.
		return getResources().getAssets();
	}

}
