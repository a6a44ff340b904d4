package com.welvodex.unity.webview;

import android.widget.ProgressBar;

/**
 * Holds one shared static progress bar reference, null until assigned.
 */
public class WebViewUI {
    public static ProgressBar progressBar;
}
