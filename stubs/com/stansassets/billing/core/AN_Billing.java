// Replacement for the Unity plug-in library's AN_Billing (no registry serves it): the
// connection to the billing service, and purchase flows that answer unpaid here.
package com.stansassets.billing.core;

import android.app.Activity;
import android.content.Intent;

import com.rensavel.billingextension.BillingActivity;
import com.stansassets.core.utility.AN_Logger;

public class AN_Billing {
    private static AN_BillingConnection m_connection = new AN_BillingConnection();

    public static void launchPurchaseFlow(Activity activity, String json) {
        finishUnpaid(activity, "launchPurchaseFlow", json);
    }

    public static void launchPurchaseSubscriptionReplaceFlow(Activity activity, String json) {
        finishUnpaid(activity, "launchPurchaseSubscriptionReplaceFlow", json);
    }

    private static void finishUnpaid(Activity activity, String flow, String json) {
        AN_Logger.Log(flow + " " + json + ": billing unavailable, nothing bought");
        activity.sendBroadcast(new Intent(BillingActivity.ACTION_FINISH));
    }
}
