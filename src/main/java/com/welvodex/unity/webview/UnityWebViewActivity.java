/*
 * Shows a WebView screen for a Unity game, working together with WebViewPlugin. onCreate registers
 * the activity through WebViewPlugin.initActivity. SetPlugin, SetGameObject and CreateUI fill in
 * mPlugin, mGameObject and webview, which the back and close paths read. Closing destroys the
 * static plugin instance and sends DestroySelf to the named Unity game object.
 */
package com.welvodex.unity.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.util.Stack;

public class UnityWebViewActivity extends Activity {
    private Button button;
    private String mGameObject;
    private WebViewPlugin mPlugin;
    private WebView webview;
    private Stack<String> urls = new Stack<>();
    /**
     * Because lastUrl starts empty, the first navigation pushes an empty string onto urls.
     */
    private String lastUrl = "";

    /**
     * onBackPressed dereferences this plugin, so it must be set before any back press.
     */
    public void SetPlugin(WebViewPlugin plugin) {
        this.mPlugin = plugin;
    }

    public void SetGameObject(String gameObject) {
        this.mGameObject = gameObject;
    }

    @Override
    public void onBackPressed() {
        Log.d("UnityWebViewActivity", "onBackPress");
        if (!this.mPlugin.CanGoBack()) {
            CloseActivity();
        } else {
            this.webview.goBack();
        }
    }

    /**
     * Tears down through the static plugin instance, then uses UnitySendMessage to call
     * DestroySelf on the stored game object with an empty argument.
     */
    private void CloseActivity() {
        WebViewPlugin.mInstance.Destroy();
        UnityPlayer.UnitySendMessage(this.mGameObject, "DestroySelf", "");
        Log.d("UnityWebView", this.mGameObject + " Destroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UnityWebView", "created");
        WebViewPlugin.initActivity(this);
    }

    public void CreateUI() {
        // Needs a content view that contains these ids already set; otherwise findViewById returns
        // null and the next call throws.
        this.button = findViewById(R.id.button);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnityWebViewActivity.this.CloseActivity();
            }
        });
        this.webview = findViewById(R.id.webview);
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Remember the previous page before loading the new one in the WebView.
                UnityWebViewActivity.this.urls.push(UnityWebViewActivity.this.lastUrl);
                UnityWebViewActivity.this.lastUrl = url;
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Log.d("UnityWebView", "panel closed");
        super.onPanelClosed(featureId, menu);
    }
}
