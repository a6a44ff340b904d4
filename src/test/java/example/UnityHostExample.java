/*
 * Drives each plug-in in turn against one Robolectric activity and prints what it answers. For
 * sound, it loads, plays, stops, unloads, then plays again. Billing and the web view start
 * activities from that activity; their intents are taken from its started list and built as
 * Android would. The snapshot part builds an open result with a conflict, then uses the key from
 * its JSON for the conflict reads and the resolution write.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.jalrino.noxy.soundpoolwrapper.AdvanceSoundPool;
import com.rensavel.billingextension.AN_BillingExtension;
import com.rensavel.billingextension.BillingActivity;
import com.rensavel.gmsextension.AN_DataOrConflict;
import com.rensavel.gmsextension.AN_SnapshotConflict;
import com.rensavel.gmsextension.models.AN_DataOrConflictResult;
import com.stansassets.core.utility.AN_UnityBridge;
import com.unity3d.player.UnityPlayer;
import com.welvodex.unity.webview.R;
import com.welvodex.unity.webview.UnityWebViewActivity;
import com.welvodex.unity.webview.WebViewPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: calls each plug-in entry point once with sample input and prints what comes
 * back. Runs on the stand-ins in stubs/ (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends ShadowLog output to standard output so the plug-ins' log lines appear among the
        // prints.
        ShadowLog.stream = System.out;
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        // Init starts from UnityPlayer's activity and billing from AN_UnityBridge's, so both point
        // at the same one.
        AN_UnityBridge.currentActivity = unity;

        AdvanceSoundPool pool = new AdvanceSoundPool(4, unity);
        int sound = pool.loadSound("click.ogg");
        // An asset that isn't there gives -1, as AdvanceSoundPoolTest expects.
        System.out.println("loadSound(click.ogg) = " + sound + ", loadSound(missing.ogg) = " + pool.loadSound("missing.ogg"));
        int stream = pool.playSound(sound);
        System.out.println("playSound = " + stream);
        pool.stopSound(stream);
        pool.unloadSound(sound);
        // The unloaded sound no longer plays, so this prints -1.
        System.out.println("playSound after unloadSound = " + pool.playSound(sound));

        AN_BillingExtension.launchReplace("{\"sku\":\"gold\",\"oldSku\":\"silver\",\"prorationMode\":1}",
                json -> System.out.println("launchReplace result: " + json));
        // Takes and builds the BillingActivity intent launchReplace started;
        // getNextStartedActivity removes it, so the web view intent below comes next.
        Robolectric.buildActivity(BillingActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        // Runs queued work so the result reaches the printing handler; with the unpaid store it
        // carries code 3, as BillingActivityTest expects.
        shadowOf(Looper.getMainLooper()).idle();

        Snapshot server = new Snapshot();
        SnapshotContents contents = new SnapshotContents();
        SnapshotsClient.SnapshotConflict conflict =
                new SnapshotsClient.SnapshotConflict("conflict-1", server, new Snapshot(), contents);
        System.out.println("open result, data: " + AN_UnityBridge.toJson(new AN_DataOrConflictResult(
                new AN_DataOrConflict(new SnapshotsClient.DataOrConflict<>(server, null)))));
        String opened = AN_UnityBridge.toJson(new AN_DataOrConflictResult(
                new AN_DataOrConflict(new SnapshotsClient.DataOrConflict<>(null, conflict))));
        System.out.println("open result, conflict: " + opened);
        int key = new JSONObject(opened).getJSONObject("m_dataOrConflict")
                .getJSONObject("m_snapshotConflict").getInt("m_hashCode");
        System.out.println("GetConflictId = " + AN_SnapshotConflict.GetConflictId(key)
                + ", GetLocalSnapshot = " + AN_SnapshotConflict.GetLocalSnapshot(key)
                + ", GetServerSnapshot = " + AN_SnapshotConflict.GetServerSnapshot(key));
        String contentsKey = AN_SnapshotConflict.GetResolutionSnapshotContents(key);
        System.out.println("GetResolutionSnapshotContents = " + contentsKey);
        // The contents call answers with JSON, so its m_hashCode is the key to write to; NO_WRAP
        // keeps the Base64 on one line.
        AN_SnapshotConflict.WriteResolveSnapshot(new JSONObject(contentsKey).getInt("m_hashCode"),
                Base64.encodeToString("saved game".getBytes(), Base64.NO_WRAP));
        System.out.println("resolution contents after WriteResolveSnapshot: " + new String(contents.readFully()));
        // Prints the mock with m_hashCode 5 and conflict key 15.
        System.out.println("BuildConflict(5) = " + AN_UnityBridge.toJson(AN_DataOrConflict.BuildConflict(5)));

        new WebViewPlugin().Init("WebViewObject", "https://example.com/");
        UnityWebViewActivity page = Robolectric.buildActivity(UnityWebViewActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        System.out.println("web view shows " + ((WebView) page.findViewById(R.id.webview)).getUrl());
        // The web view has no history, so back closes the page and the next line prints true.
        page.onBackPressed();
        System.out.println("after back with no history, page finishing = " + page.isFinishing());
    }
}
