/*
 * Opens the page as Unity would and checks UnityWebViewActivity. WebViewPlugin.Init starts the
 * activity from the Unity activity, and Robolectric builds it from that intent. The page should
 * show a Close button and the URL, with the plugin, game object and chrome client wired in.
 * Closing by the button, or by back with no history, finishes the activity, destroys the web view
 * and logs a DestroySelf message for the game object. Back with history only goes back in the web
 * view.
 */
package com.welvodex.unity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityWebViewActivityTest {
    /**
     * This is the exact line logged under tag Unity for that message; destroySelfMessages counts
     * equal lines, which build up over a test.
     */
    private static final String DESTROY_SELF = "UnitySendMessage(WebViewObject, DestroySelf, )";
    private Activity unityActivity;

    @Before
    public void setUp() {
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init starts the activity from UnityPlayer.currentActivity, so it must be set first.
        UnityPlayer.currentActivity = unityActivity;
    }

    /** Unity's start, then the activity Android builds from the started intent. */
    private UnityWebViewActivity open(String url) {
        // Each open makes a new plugin, which becomes mInstance for the activity built next.
        new WebViewPlugin().Init("WebViewObject", url);
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        assertEquals(UnityWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnityWebViewActivity.class, intent).setup().get();
    }

    private static long destroySelfMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.equals(DESTROY_SELF)).count();
    }

    @Test
    public void pageOpensForTheGameObjectAndLinksLoadInTheWebView() {
        UnityWebViewActivity activity = open("https://example.com/");
        assertEquals("Close", ((Button) activity.findViewById(R.id.button)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://example.com/", webView.getUrl());
        assertSame(WebViewPlugin.mInstance, ReflectionHelpers.getField(activity, "mPlugin"));
        assertEquals("WebViewObject", ReflectionHelpers.getField(activity, "mGameObject"));
        UnityWebChromeClient chromeClient = (UnityWebChromeClient) shadowOf(webView).getWebChromeClient();
        assertEquals("WebViewObject", ReflectionHelpers.getField(chromeClient, "mGameObject"));
        // false lets the web view load the link itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
    }

    @Test
    public void closeButtonAndBackWithoutHistoryCloseThePage() {
        UnityWebViewActivity clicked = open("https://example.com/");
        clicked.findViewById(R.id.button).performClick();
        assertTrue(clicked.isFinishing());
        assertTrue(shadowOf((WebView) clicked.findViewById(R.id.webview)).wasDestroyCalled());
        assertEquals(1, destroySelfMessages());

        UnityWebViewActivity backed = open("https://example.com/");
        WebView webView = backed.findViewById(R.id.webview);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // Counts are cumulative over the test, so the second close makes two.
        assertEquals(2, destroySelfMessages());
    }

    @Test
    public void backWithHistoryGoesBackInTheWebViewAndLeavesThePluginAlone() {
        UnityWebViewActivity activity = open("https://example.com/");
        WebView webView = activity.findViewById(R.id.webview);
        // Two history entries make canGoBack true, so back is expected to call goBack once and
        // close nothing.
        shadowOf(webView).pushEntryToHistory("https://example.com/");
        shadowOf(webView).pushEntryToHistory("https://example.com/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, destroySelfMessages());
    }
}
