package cn.raltazo.icareclient.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings of the app's web pages.
 */
public class WebViewSettingUtils {

    public static void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that run scripts or keep data in localStorage need these two.
        settings.setDomStorageEnabled(true);
        // fit the page to the screen
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays; the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
    }
}
