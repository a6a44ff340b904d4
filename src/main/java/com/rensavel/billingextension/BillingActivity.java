/*
 * Hosts a billing purchase flow in its own activity. onCreate picks the flow from the method
 * extra, the billing UI's result is forwarded to AN_BillingExtension.handleActivityResult, and an
 * ACTION_FINISH broadcast closes the activity once a result has been delivered. If the activity is
 * destroyed with neither a result nor that broadcast, onDestroy reports one itself using the last
 * recorded request code.
 */
package com.rensavel.billingextension;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;

import com.stansassets.billing.core.AN_Billing;
import com.stansassets.core.utility.AN_Logger;

public class BillingActivity extends Activity {
    public static final String ACTION_FINISH = "com.stansassets.billing.core.ACTION_FINISH";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set by a delivered result or by the finish broadcast; while it is false, onDestroy sends a
     * synthetic cancel.
     */
    private boolean resultWasSet = false;
    /**
     * Static, so the value carries over between instances; it stays -1 until the first intent
     * sender is launched.
     */
    private static int _currentRequestCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AN_Logger.Log("BillingActivity::onCreate");
        super.onCreate(savedInstanceState);

        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                AN_Logger.Log("Finish BillingActivity broadcast was received");
                resultWasSet = true;
                if (!isFinishing()) {
                    AN_Logger.Log("BillingActivity::finish");
                    finish();
                }
            }
        };
        // Registered before the flow starts, so a finish broadcast sent during the flow is not
        // missed; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION_FINISH));
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        String method = intent.getStringExtra("method");

        // The method extra must be present, since switching on a null String throws
        // NullPointerException; an unknown value starts nothing.
        switch(method) {
            case "purchase_subs_replace":
                AN_Billing.launchPurchaseSubscriptionReplaceFlow(this, json);
                break;
            case "purchase" :
                AN_Billing.launchPurchaseFlow(this, json);
                break;
            case "replace_subs" :
                AN_BillingExtension.launchReplaceSubscriptionFlow(this, json);
                break;
        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        // Records the code so that onDestroy can report against the same request.
        _currentRequestCode = requestCode;
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    protected void onStop() {
        AN_Logger.Log("BillingActivity::onStop " + "_currentRequestCode:" + _currentRequestCode);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (!resultWasSet) {
            AN_Logger.Log("BillingManager.GetInstance().handleActivityResult");
            // With null data, this reaches the -1002 branch of handleActivityResult when the code
            // matches, or returns false if no purchase was launched.
            AN_BillingExtension.handleActivityResult(_currentRequestCode, RESULT_CANCELED, null);
        }
        AN_Logger.Log("BillingActivity::onDestroy");
        super.onDestroy();
        unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultWasSet = true;
        AN_Logger.Log("BillingActivity::onActivityResult(" + requestCode + ", " + resultCode + ", " + data);
        AN_BillingExtension.handleActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
