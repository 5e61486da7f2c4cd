/*
 * Shows a web page in a WebView activity, started through launch with a page name, title and URL.
 * onCreate sets the title, configures zoom and layout, turns JavaScript off for file URLs and
 * loads the page. If the WebView cannot be built, it hands the URL to a custom tab or a browser
 * and finishes. The WebViewClient toggles a loading dialog, upgrades http links to https and
 * reloads a URL containing '#' once. The lifecycle callbacks pause and resume the WebView and
 * switch JavaScript off while the activity is stopped, and onDestroy tears the view down, wiping
 * stored data first in incognito mode.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import com.welsaro.floatingbutton.R;

import java.util.Locale;

import app.ui.BaseActivity;

import app.util.AppUtils;

public class SimiWebPageActivity extends BaseActivity {
    /**
     * Set by the first '#' reload, so onPageFinished performs that reload at most once per
     * activity.
     */
    public boolean hashRedirected;
    public boolean incognitoMode;
    public WebView webView;
    public WebSettings webSettings;
    public String pageName;
    private boolean javaScriptEnabledBeforeStop;

    /**
     * Does nothing if pageName or url is empty. Incognito mode is always false when the activity
     * is started from here.
     */
    public static void launch(String pageName, String title, String url) {
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(url)) {
            Intent webPage = new Intent(AppUtils.appContext, SimiWebPageActivity.class);
            webPage.putExtra("title", title);
            webPage.putExtra("url", url);
            webPage.putExtra("pageName", pageName);
            webPage.putExtra("incognitoMode", false);
            // NEW_TASK is needed because the activity is started through the application context.
            webPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppUtils.appContext.startActivity(webPage);
        }
    }

    @Override
    public final String getScreenName() {
        return this.pageName;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        this.incognitoMode = intent.getBooleanExtra("incognitoMode", false);
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (this.incognitoMode) {
            // Replaces the plain title set just above with the incognito form.
            setTitle(String.format(Locale.getDefault(), "%1$s (incognito mode)", title));
        }
        this.pageName = intent.getStringExtra("pageName");
        String url = intent.getStringExtra("url");
        RelativeLayout.LayoutParams webViewMatchParent = new RelativeLayout.LayoutParams(-1, -1);
        // open the page in a custom tab or browser and close if the WebView cannot be created
        try {
            // The WebView is built on the application context rather than on the activity.
            this.webView = new WebView(getApplicationContext());
        } catch (Exception e) {
            try {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                boolean chromeInstalled = AppUtils.isChromeInstalled();
                Intent intent2 = customTabsIntent.intent;
                // The custom tab is pinned to Chrome only when Chrome is installed; otherwise the
                // system picks the handler.
                if (chromeInstalled) {
                    intent2.setPackage("com.android.chrome");
                }
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                customTabsIntent.launchUrl(this, Uri.parse(url));
            } catch (Exception chromeTabNotAvailable) {
                // If the custom tab launch throws, a plain VIEW intent for the same URL is tried
                // instead.
                Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            }
            // The activity closes on either fallback path, since it has no WebView to show.
            finish();
            return;
        }
        this.webView.setLayoutParams(webViewMatchParent);
        ((ViewGroup) findViewById(R.id.root_view)).addView(this.webView);
        this.webSettings = this.webView.getSettings();
        // JavaScript stays on for a missing URL and for any URL not starting with "file".
        if (TextUtils.isEmpty(url) || !url.startsWith("file")) {
            this.webSettings.setJavaScriptEnabled(true);
        } else {
            this.webSettings.setJavaScriptEnabled(false);
        }
        this.webSettings.setSupportZoom(true);
        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setDisplayZoomControls(true);
        this.webSettings.setLoadWithOverviewMode(true);
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url2) {
                super.onPageFinished(view, url2);
                showLoadingDialog(null, false);
                if (SimiWebPageActivity.this.webView != null && !TextUtils.isEmpty(url2) && url2.contains("#") && !SimiWebPageActivity.this.hashRedirected) {
                    SimiWebPageActivity.this.hashRedirected = true;
                    int questionMarkIndex = url2.indexOf("?");
                    if (questionMarkIndex > 0) {
                        url2 = url2.substring(0, questionMarkIndex);
                    }
                    SimiWebPageActivity.this.webView.loadUrl(url2);
                }
            }

            public void onPageStarted(WebView view, String url2, Bitmap favicon) {
                super.onPageStarted(view, url2, favicon);
                showLoadingDialog(null, true);
                // Navigating to a file URL turns JavaScript off, and no later page load turns it
                // back on.
                if (!TextUtils.isEmpty(url2) && url2.startsWith("file")) {
                    SimiWebPageActivity.this.webSettings.setJavaScriptEnabled(false);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                if (TextUtils.isEmpty(url2) || !url2.startsWith("http:")) {
                    return super.shouldOverrideUrlLoading(view, url2);
                }
                SimiWebPageActivity.this.webView.loadUrl(url2.replaceFirst("http:", "https:"));
                return true;
            }
        });
        this.webView.loadUrl(url);
    }

    @Override
    public final void onDestroy() {
        // In incognito mode all web storage and cookies are removed, and the cookie store is
        // flushed.
        if (this.incognitoMode) {
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().flush();
        }
        if (this.webView != null) {
            // An empty page is loaded first to replace the current content before the history is
            // cleared.
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            if (this.incognitoMode) {
                if (this.webSettings != null) {
                    // 2 is WebSettings.LOAD_NO_CACHE.
                    this.webSettings.setCacheMode(2);
                }
                this.webView.clearCache(true);
                this.webView.clearFormData();
                this.webView.clearSslPreferences();
                this.webView.getSettings().setSaveFormData(false);
                WebViewDatabase.getInstance(this).clearFormData();
                WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
            }
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            // The view has already been detached from its parent. The field is then nulled so that
            // the pause, resume and key handlers skip it.
            this.webView.destroy();
            this.webView = null;
        }
        // super.onDestroy runs last, after the WebView has been released.
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Back steps through the WebView's history while it can, and
        // only then falls through to the default handling.
        if (keyCode != 4 || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
            // pauseTimers pauses the layout, parsing and JavaScript timers of every WebView in the
            // process, not only this one.
            this.webView.pauseTimers();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
            this.webView.resumeTimers();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The saved flag starts out false, so the first onStart leaves the JavaScript choice made
        // in onCreate unchanged.
        if (this.webSettings != null && this.javaScriptEnabledBeforeStop) {
            this.webSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.webSettings != null) {
            // The JavaScript state is remembered here and restored in onStart when the activity
            // returns from the background.
            this.javaScriptEnabledBeforeStop = this.webSettings.getJavaScriptEnabled();
            this.webSettings.setJavaScriptEnabled(false);
        }
    }
}
