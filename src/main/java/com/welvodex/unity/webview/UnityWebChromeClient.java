/*
 * A WebChromeClient that only stores a game object name and overrides no callbacks.
 */
package com.welvodex.unity.webview;

import android.webkit.WebChromeClient;

public class UnityWebChromeClient extends WebChromeClient {
    private String mGameObject;

    public void setGameObject(String gameObject) {
        this.mGameObject = gameObject;
    }
}
