/*
 * Opens a web page for a Unity game object. Init stores the game object and URL, makes this plugin
 * the static mInstance and starts UnityWebViewActivity. initActivity then reads them back from
 * mInstance to set the layout, give the activity the plugin and game object, attach a chrome
 * client and load the URL. CanGoBack and Destroy use the web view that initActivity found, so they
 * need it to have run.
 */
package com.welvodex.unity.webview;

import android.content.Intent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

/**
 * Unity creates the plugin and calls Init with its game object and a URL; the started
 * UnityWebViewActivity then builds its UI through initActivity.
 */
public class WebViewPlugin {
    public static WebViewPlugin mInstance;
    private String mGameObject;
    private String mUrl;
    private UnityWebViewActivity mActivity;
    private WebView mWebView;

    public void Init(String gameObject, String url) {
        this.mGameObject = gameObject;
        this.mUrl = url;
        mInstance = this;
        UnityPlayer.currentActivity.startActivity(
                new Intent(UnityPlayer.currentActivity, UnityWebViewActivity.class));
    }

    /**
     * Works on whichever plugin called Init last; if Init has not run yet, mInstance is null and
     * this throws.
     */
    public static void initActivity(UnityWebViewActivity activity) {
        WebViewPlugin plugin = mInstance;
        plugin.mActivity = activity;
        activity.setContentView(R.layout.unity_web_view);
        activity.SetPlugin(plugin);
        activity.SetGameObject(plugin.mGameObject);
        activity.CreateUI();
        plugin.mWebView = activity.findViewById(R.id.webview);
        UnityWebChromeClient chromeClient = new UnityWebChromeClient();
        chromeClient.setGameObject(plugin.mGameObject);
        plugin.mWebView.setWebChromeClient(chromeClient);
        plugin.mWebView.loadUrl(plugin.mUrl);
    }

    public boolean CanGoBack() {
        return this.mWebView.canGoBack();
    }

    public void Destroy() {
        this.mWebView.destroy();
        this.mActivity.finish();
    }
}
