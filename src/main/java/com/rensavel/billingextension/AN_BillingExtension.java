/*
 * Adds a subscription-replacement purchase to an existing billing plugin by using reflection to
 * reach into its private state and get the live in-app billing service. A request starts in
 * launchReplace, which opens BillingActivity. That activity calls back into
 * launchReplaceSubscriptionFlow, which asks the service for a buy intent carrying the old SKU and
 * proration mode and launches it from the activity. The outcome returns through
 * handleActivityResult, which matches the request code, parses the purchase and reports an
 * AN_PurshaceResult to the stored listener. Static fields hold the single pending purchase, the
 * caller's callback and the probed API levels, and flagStartAsync refuses a second operation until
 * flagEndAsync runs.
 */
package com.rensavel.billingextension;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.billingclient.a.a_2;
import com.android.vending.billing.IInAppBillingService;
import com.stansassets.billing.core.AN_Billing;
import com.stansassets.billing.core.AN_BillingConnection;
import com.stansassets.billing.models.AN_Purchase;
import com.stansassets.billing.results.AN_PurshaceResult;
import com.stansassets.core.interfaces.AN_CallbackJsonHandler;
import com.stansassets.core.interfaces.SA_ResultCallback;
import com.stansassets.core.utility.AN_Logger;
import com.stansassets.core.utility.AN_UnityBridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class AN_BillingExtension {

    /**
     * Range of billing API versions that CheckAPILevel probes, from the highest down to the
     * lowest.
     */
    private static final int MIN_IAP_VERSION    = 3;
    private static final int MAX_IAP_VERSION    = 9;
    private static final String TAG             = "AN_BillingExtension";

    //Sub levels
    private static int mHighestLevelSupportedForSubs = 0;
    /**
     * Set by CheckAPILevel: update support means the subscription level is 5 or more, and plain
     * support means it is at least MIN_IAP_VERSION.
     */
    private static boolean mSubscriptionUpdateSupported;
    private static boolean mSubscriptionsSupported;

    //IAP levels
    private static boolean mIABv6Supported;
    /**
     * Set by CheckAPILevel from the highest in-app (not subscription) level that answers 0.
     */
    private static boolean mIABv8Supported;
    private static boolean mIABv9Supported;

    /**
     * Request code of the purchase intent last launched, and handleActivityResult ignores any
     * other code; it starts at 0 and becomes 999 after a replace flow.
     */
    private static int mRequestCode;
    /**
     * Item type of the pending purchase, passed to AN_Purchase when the result is parsed.
     */
    private static String mPurchasingItemType;
    /**
     * Receives the outcome of the pending purchase; each StartPurchaseIntent call that gets past
     * the response-code check replaces it.
     */
    private static SA_ResultCallback<AN_PurshaceResult> m_purchaseListener;
    /**
     * Caller's handler from launchReplace, to which the replace flow forwards its final result.
     */
    private static AN_CallbackJsonHandler m_purchaseCallback;
    private static String mAsyncOperation;
    /**
     * True from flagStartAsync until flagEndAsync, while mAsyncOperation names the running
     * operation.
     */
    private static boolean mAsyncInProgress = false;


    /**
     * Reads the private static m_connection field of AN_Billing by reflection, so it returns
     * whatever connection that class holds at the moment of the call. It returns null, after
     * printing the stack trace, if the field is missing or cannot be accessed.
     */
    public static AN_BillingConnection getConnection() {
        //first get connection object from AN_Billing class
        try {
            Log.v(TAG, "Get Connection");
            Field connectionField = AN_Billing.class.getDeclaredField("m_connection");
            connectionField.setAccessible(true);
            return (AN_BillingConnection) connectionField.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the private mService field declared directly on the connection's runtime class, since
     * getDeclaredField does not search superclasses. The connection must be non-null, and a
     * missing or inaccessible field yields null.
     */
    public static IInAppBillingService getIABService(AN_BillingConnection connection) {
        //get the billing service object from the connection
        try {
            Log.v(TAG, "Get IABService");
            Field serviceField = connection.getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            return (IInAppBillingService) serviceField.get(connection);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the handler first, because the result arrives later through
     * launchReplaceSubscriptionFlow's callback. It then starts BillingActivity with the request
     * JSON and the replace_subs method, which that activity dispatches back into this class.
     */
    public static void launchReplace(String json, AN_CallbackJsonHandler handler) {
        m_purchaseCallback = handler;
        Intent intent = new Intent(AN_UnityBridge.currentActivity, BillingActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("method", "replace_subs");
        AN_UnityBridge.currentActivity.startActivity(intent);
    }

    public static void launchReplaceSubscriptionFlow(Activity activity, String json) {
        // The JSON must map onto SubscriptionReplaceRequest's sku, oldSku and prorationMode
        // fields.
        SubscriptionReplaceRequest replaceRequest = AN_UnityBridge.fromJson(json, SubscriptionReplaceRequest.class);
        launchPurchaseSubscriptionReplaceFlow(activity, replaceRequest.sku, replaceRequest.oldSku, replaceRequest.prorationMode, new SA_ResultCallback<AN_PurshaceResult>() {
            @Override public void OnResult(AN_PurshaceResult result) {

                AN_Logger.Log("launchPurchaseSubscriptionReplaceFlow OnResult... ");
                // Broadcasting ACTION_FINISH closes BillingActivity and marks its result as set,
                // so its onDestroy does not report a second, synthetic result.
                Intent intent = new Intent(BillingActivity.ACTION_FINISH);
                AN_UnityBridge.currentActivity.sendBroadcast(intent);

                AN_UnityBridge.sendCallback(m_purchaseCallback, result);
            }
        });
    }

    /**
     * Builds the same request object from separate arguments, serialises it and goes through
     * launchReplace, reusing whatever handler m_purchaseCallback already holds.
     */
    public static void launchReplaceWithExtraParam(String oldSku, String newSku, int prorationMode) {
        SubscriptionReplaceRequest replaceRequest = new SubscriptionReplaceRequest();
        replaceRequest.sku = newSku;
        replaceRequest.oldSku = oldSku;
        replaceRequest.prorationMode = prorationMode;
        launchReplace(AN_UnityBridge.toJson(replaceRequest), m_purchaseCallback);
    }


    /**
     * Checks the buy-intent bundle, records the pending purchase in static state that
     * handleActivityResult reads later, and launches the billing UI from the given activity.
     * Failures go to purchaseListener instead of being thrown: a nonzero bundle code is passed
     * through as it is, a failed send becomes -1004 and any other exception becomes -1001.
     */
    private static void StartPurchaseIntent(Activity activity, Bundle buyIntentBundle, final String itemType, final String sku,
                                            int requestCode, final SA_ResultCallback<AN_PurshaceResult> purchaseListener) {

        try {
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != 0) {
                AN_Logger.Log("Unable to buy item, Error response: " + getResponseDesc(response));
                purchaseListener.OnResult(new AN_PurshaceResult(response, "Unable to buy item"));
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            AN_Logger.Log("Launching buy intent for " + sku + ". Request code: " + requestCode);

            // Saved before launching, so that handleActivityResult can match the request code and
            // reach the listener when the result comes back.
            mRequestCode = requestCode;
            m_purchaseListener = purchaseListener;
            mPurchasingItemType = itemType;

            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    requestCode, new Intent(),
                    0, 0, 0);

            // If another operation is still flagged, the IllegalStateException thrown here lands
            // in the generic catch below and is reported as -1001.
            flagStartAsync("launchPurchaseFlow");
        } catch (IntentSender.SendIntentException e) {
            AN_Logger.Log("SendIntentException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            purchaseListener.OnResult(new AN_PurshaceResult(-1004, "Failed to send intent."));
        } catch (Exception e) {
            AN_Logger.Log("RemoteException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            purchaseListener.OnResult(new AN_PurshaceResult(-1001, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Allows one asynchronous operation at a time; a second call before flagEndAsync throws
     * IllegalStateException naming both operations.
     */
    private static void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" +
                    operation + ") because another async operation(" +
                    mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        AN_Logger.Log("Starting async operation: " + operation);
    }

    /**
     * Maps a response code to a readable message. Codes 0 to 8 index the billing table directly,
     * and codes of -1000 or below index the helper table at -1000 - code, so -1004 gives index 4,
     * "-1004:Send intent failed". Codes outside both tables, such as -5, 9 or -1011, fall back to
     * an "Unknown" message carrying the number.
     */
    private static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            return (index >= 0 && index < iabhelper_msgs.length) ? iabhelper_msgs[index]
                    : String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    // Workaround to bug where sometimes response codes come as Long instead of Integer
    private static int getResponseCodeFromBundle(Bundle bundle) {
        // A null code counts as 0 (OK) and a Long is narrowed to int. Any other type throws
        // RuntimeException, which StartPurchaseIntent turns into -1001.
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            AN_Logger.LogError("Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            AN_Logger.LogError("Unexpected type for bundle response code.");
            AN_Logger.LogError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Gets the billing service through reflection and probes API levels while the cached
     * subscription level is still 0. It then requests a subscription buy intent whose extras ask
     * for oldSku to be replaced using the given proration mode. A missing connection or service
     * throws NullPointerException, and a RemoteException from the service only prints its stack
     * trace, so the listener is not called in that case.
     */
    private static void launchPurchaseSubscriptionReplaceFlow(Activity activity, String sku, String oldSku, int prorationMode,
                                                              SA_ResultCallback<AN_PurshaceResult> purchaseListener) {
        AN_BillingConnection conn = getConnection();
        if (null == conn) {
            throw new NullPointerException("connection is null");
        }

        IInAppBillingService service = getIABService(conn);

        if (null == service) {
            throw new NullPointerException("service is null");
        }

        // Zero means no level has been found, either because CheckAPILevel has not run or because
        // no level answered 0, so in the second case the probe repeats on every call.
        if (mHighestLevelSupportedForSubs == 0) {

            CheckAPILevel(service);
        }

        Bundle buyItemExtraParameter = new Bundle();
        buyItemExtraParameter.putInt("prorationMode", prorationMode);
        // The skusToReplace extra is a one-element list holding the subscription being replaced.
        buyItemExtraParameter.putStringArrayList("skusToReplace", new ArrayList<String>(Collections.singletonList(oldSku)));

        try {
            // Passes the probed subscription API level as the version argument and no developer
            // payload.
            Bundle buyIntentBundle = service.getBuyIntentExtraParams(mHighestLevelSupportedForSubs, AN_UnityBridge.currentActivity.getApplicationContext().getPackageName(),
                    sku, "subs", null, buyItemExtraParameter);

            // 999 becomes mRequestCode, the code that handleActivityResult then expects.
            StartPurchaseIntent(activity, buyIntentBundle, "subs", sku, 999, purchaseListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    /**
     * Probes the service for the highest billing API version, from 9 down to 3, that answers 0,
     * first for subscriptions and then for in-app items, and derives the support flags from the
     * two levels. For example, if versions 9 to 7 return errors and 6 returns 0, the subscription
     * level is 6, so subscription updates count as supported. Any exception stops the probe and
     * leaves the values set so far in place.
     */
    public static void CheckAPILevel(IInAppBillingService service) {

        Log.v(TAG, "Checking api level");
        // Prepare variables
        boolean subscriptionsSupported = false;

        try {
            String packageName = AN_UnityBridge.currentActivity.getApplicationContext().getPackageName();
            // find the highest API level that supports subscriptions
            mHighestLevelSupportedForSubs = 0;


            int response = 0;
            // Stops at the first version answering 0, so the level found is the highest one
            // supported; if no version answers 0 it stays 0.
            for (int i = MAX_IAP_VERSION; i >= MIN_IAP_VERSION; i--) {
                response = service.isBillingSupported(i, packageName, "subs");
                if (response == 0) {
                    mHighestLevelSupportedForSubs = i;
                    break;
                }
            }

            Log.v(TAG, "mHighestLevelSupportedForSubs: " + mHighestLevelSupportedForSubs);

            mSubscriptionUpdateSupported = mHighestLevelSupportedForSubs >= 5;
            if (mHighestLevelSupportedForSubs >= MIN_IAP_VERSION) {
                subscriptionsSupported = true;
            } else {
                Log.v(TAG, "In-app billing API does not support subscription on this device.");
            }

            mSubscriptionsSupported = subscriptionsSupported;


            int highestLevelSupportedForInApp = 0;

            for (int i = MAX_IAP_VERSION; i >= MIN_IAP_VERSION; i--) {
                response = service.isBillingSupported(i, packageName, "inapp");
                if (response == 0) {
                    highestLevelSupportedForInApp = i;
                    break;
                }
            }
            Log.v(TAG, "highestLevelSupportedForInApp: " + highestLevelSupportedForInApp);

            mIABv9Supported = highestLevelSupportedForInApp >= 9;
            mIABv8Supported = highestLevelSupportedForInApp >= 8;
            mIABv6Supported = highestLevelSupportedForInApp >= 6;


            if (highestLevelSupportedForInApp < MIN_IAP_VERSION) {
                a_2.b(TAG, "In-app billing API version 3 is not supported on this device.");
            }

        } catch (Exception e) {

            a_2.b(TAG, "Exception while checking if billing is supported");
        }
    }




    /**
     * Turns the billing UI's result into an AN_PurshaceResult for m_purchaseListener. It returns
     * false, changing nothing, when the request code differs from the one StartPurchaseIntent
     * saved, and true once it has handled the result. A matched result always ends the async
     * operation first.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        AN_Logger.Log("HandleActivityResult at extension");


        if(m_purchaseListener == null) {
            AN_Logger.LogError("m_purchaseListener is null on handleActivityResult event on Extension");
        }


        if (requestCode != mRequestCode) return false;


        // Ending the operation before looking at the data lets the next purchase start even when
        // this result is an error.
        flagEndAsync();

        // BillingActivity.onDestroy passes null data when no result arrived, and for a matching
        // code that yields -1002 here rather than the cancel code, because this check comes first.
        if (data == null) {
            AN_Logger.LogError("Null data in IAB activity result.");
            AN_PurshaceResult pResult = new AN_PurshaceResult(-1002, "Null data in IAB result");
            m_purchaseListener.OnResult(pResult);
            return true;
        }

        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs both a RESULT_OK activity result and a billing response of 0.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            AN_Logger.Log("Successful result code from purchase activity.");
            AN_Logger.Log("Purchase data: " + purchaseData);
            AN_Logger.Log("Data signature: " + dataSignature);
            AN_Logger.Log("Extras: " + data.getExtras());
            AN_Logger.Log("Expected item type: " + mPurchasingItemType);

            // Both strings are needed to build the purchase; if either is missing the result is
            // -1008.
            if (purchaseData == null || dataSignature == null) {
                AN_Logger.LogError("BUG: either purchaseData or dataSignature is null.");
                AN_Logger.Log("Extras: " + data.getExtras().toString());
                AN_PurshaceResult pResult = new AN_PurshaceResult(-1008, "IAB returned null purchaseData or dataSignature");
                m_purchaseListener.OnResult(pResult);
                return true;
            }

            AN_Purchase amazonPurchase;

            try {
                // AN_Purchase parses purchaseData as JSON, and a JSONException becomes -1002.
                amazonPurchase = new AN_Purchase(mPurchasingItemType, purchaseData, dataSignature);

                AN_Logger.Log("Purchase signature ignored.");

            } catch (JSONException e) {
                AN_Logger.LogError("Failed to parse purchase data.");
                e.printStackTrace();
                AN_PurshaceResult pResult = new AN_PurshaceResult(-1002, "Failed to parse purchase data.");
                m_purchaseListener.OnResult(pResult);
                return true;
            }

            AN_PurshaceResult pResult = new AN_PurshaceResult(amazonPurchase);
            m_purchaseListener.OnResult(pResult);
        } else if (resultCode == Activity.RESULT_OK) {
            // result code was OK, but in-app billing response was not OK.
            AN_Logger.Log("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));

            // The billing response code is passed on unchanged, for example 7 for an item already
            // owned.
            AN_PurshaceResult pResult = new AN_PurshaceResult(responseCode, "Problem purchashing item.");
            m_purchaseListener.OnResult(pResult);


        } else if (resultCode == Activity.RESULT_CANCELED) {

            AN_Logger.Log("Purchase canceled - Response: " + getResponseDesc(responseCode));
            // A cancellation is reported as -1005 whatever billing code came with it.
            AN_PurshaceResult pResult = new AN_PurshaceResult(-1005, "User canceled.");
            m_purchaseListener.OnResult(pResult);
        } else {
            AN_Logger.Log("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDesc(responseCode));
            // Any other activity result code maps to -1006.
            AN_PurshaceResult pResult = new AN_PurshaceResult(-1006, "Unknown purchase response.");
            m_purchaseListener.OnResult(pResult);


        }

        return true;
    }






    /**
     * Clears the in-progress flag so that flagStartAsync accepts a new operation. Calling it when
     * nothing is running only logs the operation name left by the previous call, or null if
     * nothing has started yet.
     */
    private static void flagEndAsync() {
        AN_Logger.Log("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Decodes the code the same way as getResponseCodeFromBundle, but from the intent's extras,
     * which must be non-null: a null code is 0, a Long is narrowed, and any other type throws
     * RuntimeException.
     */
    static int getResponseCodeFromIntent(Intent i) {
        Object responseCode = i.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            AN_Logger.LogError("Intent with no response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            AN_Logger.LogError("Unexpected type for intent response code.");
            AN_Logger.LogError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }
}
