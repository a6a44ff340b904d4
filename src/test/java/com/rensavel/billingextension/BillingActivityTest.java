/*
 * Drives BillingActivity through the subscription-replace flow under Robolectric. launchReplace
 * starts the activity from the Unity activity, the test builds it from that intent, and the
 * store's answer or the activity result reaches the handler as one JSON string. Tests swap the
 * connection's private mService for a PaidStore when they need a store that sells, and put the
 * unpaid one back afterwards. The static mHighestLevelSupportedForSubs is zeroed first so that no
 * level found by an earlier test carries over.
 */
package com.rensavel.billingextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.stansassets.core.utility.AN_UnityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    /**
     * The new sku gold replaces silver with prorationMode 1; the tests expect these three values
     * in the store request.
     */
    private static final String GOLD_FOR_SILVER = "{\"sku\":\"gold\",\"oldSku\":\"silver\",\"prorationMode\":1}";
    private final List<String> results = new ArrayList<>();
    private Activity unityActivity;
    private Object connection;
    private Object unpaidService;

    /** A store that sells: supports subscriptions up to API 7 and hands out a buy intent. */
    static class PaidStore implements IInAppBillingService {
        /**
         * These fields record the arguments of the last buy-intent request, for the tests to
         * inspect.
         */
        int apiVersion;
        String sku;
        String type;
        Bundle extraParams;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 means supported and 3 unavailable, so 7 is the highest level that answers 0 and
            // the one the replace request is expected to use.
            return apiVersion <= 7 ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                              String developerPayload, Bundle extraParams) {
            this.apiVersion = apiVersion;
            this.sku = sku;
            this.type = type;
            this.extraParams = extraParams;
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // This is a buy intent that BillingActivity can start as an intent sender, and
            // Robolectric records that request instead of showing anything. FLAG_IMMUTABLE is set
            // because recent Android requires a mutability flag.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                    0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    @Before
    public void setUp() {
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AN_UnityBridge.currentActivity = unityActivity;
        ReflectionHelpers.setStaticField(AN_BillingExtension.class, "mHighestLevelSupportedForSubs", 0);
        connection = AN_BillingExtension.getConnection();
        // Kept so restoreStore can put the unpaid service back after a test swaps it.
        unpaidService = ReflectionHelpers.getField(connection, "mService");
    }

    @After
    public void restoreStore() {
        ReflectionHelpers.setField(connection, "mService", unpaidService);
    }

    private PaidStore usePaidStore() {
        PaidStore store = new PaidStore();
        ReflectionHelpers.setField(connection, "mService", store);
        return store;
    }

    /** Builds the BillingActivity that the last launch started, as Android would. */
    private ActivityController<BillingActivity> startedBillingActivity() {
        // getNextStartedActivity removes the intent it returns, so each launch can be built only
        // once.
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BillingActivity.class, intent).setup();
    }

    private static void idle() {
        // Runs work queued on the main looper so it has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replaceAgainstTheUnpaidStoreReportsItsErrorAndFinishes() {
        AN_BillingExtension.launchReplace(GOLD_FOR_SILVER, results::add);
        // peek leaves the intent in place for startedBillingActivity to take.
        Intent intent = shadowOf(unityActivity).peekNextStartedActivity();
        assertEquals("replace_subs", intent.getStringExtra("method"));
        BillingActivity activity = startedBillingActivity().get();
        idle();
        // Against the unpaid store, the handler gets code 3 with this message and the activity
        // finishes.
        assertEquals(Collections.singletonList("{\"m_code\":3,\"m_message\":\"Unable to buy item\"}"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replaceAsksForTheHighestSubsLevelWithOldSkuAndProration() {
        PaidStore store = usePaidStore();
        AN_BillingExtension.launchReplace(GOLD_FOR_SILVER, results::add);
        BillingActivity activity = startedBillingActivity().get();
        assertEquals(7, store.apiVersion);
        assertEquals("gold", store.sku);
        assertEquals("subs", store.type);
        assertEquals(Arrays.asList("silver"), store.extraParams.getStringArrayList("skusToReplace"));
        assertEquals(1, store.extraParams.getInt("prorationMode"));
        // 999 is the request code BillingActivity is expected to start the buy intent with;
        // results are fed back under it.
        assertEquals(999, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Cancelling ends this flow so its result is reported before the next launch.
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        // The same flow from three values, reported to the handler launchReplace was given.
        AN_BillingExtension.launchReplaceWithExtraParam("bronze", "platinum", 3);
        activity = startedBillingActivity().get();
        assertEquals("platinum", store.sku);
        assertEquals(Arrays.asList("bronze"), store.extraParams.getStringArrayList("skusToReplace"));
        assertEquals(3, store.extraParams.getInt("prorationMode"));
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // There is one result per flow, and both go to the launchReplace handler, since the second
        // launch took no handler.
        assertEquals(2, results.size());
    }

    /**
     * Runs one paid replace to the given activity result and returns the newest reported JSON;
     * results build up across calls.
     */
    private String resultOfPaidReplace(int resultCode, Intent data) {
        usePaidStore();
        AN_BillingExtension.launchReplace(GOLD_FOR_SILVER, results::add);
        BillingActivity activity = startedBillingActivity().get();
        shadowOf(activity).callOnActivityResult(999, resultCode, data);
        idle();
        assertTrue(activity.isFinishing());
        return results.get(results.size() - 1);
    }

    private static Intent storeData(int responseCode, String purchaseData, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void storeResultsBecomeAPurchaseOrAnErrorCode() {
        // Expected mapping: OK with code 0, purchase data and a signature gives a purchase. OK
        // with store code 7 passes 7 through. CANCELED gives -1005, OK with no intent -1002, no
        // signature -1008, and purchase data that isn't JSON -1002. RESULT_FIRST_USER gives -1006.
        String purchase = resultOfPaidReplace(Activity.RESULT_OK,
                storeData(0, "{\"productId\":\"gold\",\"orderId\":\"1\"}", "signed"));
        assertTrue(purchase, purchase.contains("\"m_productId\":\"gold\""));
        assertTrue(resultOfPaidReplace(Activity.RESULT_OK, storeData(7, null, null)).contains("\"m_code\":7,"));
        assertTrue(resultOfPaidReplace(Activity.RESULT_CANCELED, storeData(1, null, null)).contains("\"m_code\":-1005,"));
        assertTrue(resultOfPaidReplace(Activity.RESULT_OK, null).contains("\"m_code\":-1002,"));
        assertTrue(resultOfPaidReplace(Activity.RESULT_OK, storeData(0, "{\"productId\":\"gold\"}", null))
                .contains("\"m_code\":-1008,"));
        assertTrue(resultOfPaidReplace(Activity.RESULT_OK, storeData(0, "not json", "signed"))
                .contains("\"m_code\":-1002,"));
        assertTrue(resultOfPaidReplace(Activity.RESULT_FIRST_USER, storeData(0, null, null))
                .contains("\"m_code\":-1006,"));
    }

    @Test
    public void activityDestroyedWithoutAResultReportsOnce() {
        usePaidStore();
        AN_BillingExtension.launchReplace(GOLD_FOR_SILVER, results::add);
        // Runs the lifecycle to destroy with no activity result ever delivered.
        startedBillingActivity().pause().stop().destroy();
        // Handled as RESULT_CANCELED with no data, which handleActivityResult reports as null data.
        assertEquals(Collections.singletonList("{\"m_code\":-1002,\"m_message\":\"Null data in IAB result\"}"),
                results);
    }

    @Test
    public void purchaseFlowsHandTheJsonToBillingAndFinish() {
        // These two methods are expected to hand the JSON on and finish. The test checks only that
        // an AndroidNative log line contains the JSON and that the activity is finishing.
        for (String method : Arrays.asList("purchase", "purchase_subs_replace")) {
            String json = "{\"sku\":\"" + method + "\"}";
            Intent intent = new Intent(unityActivity, BillingActivity.class)
                    .putExtra("json", json).putExtra("method", method);
            BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
            idle();
            assertTrue(activity.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("AndroidNative").stream().anyMatch(log -> log.msg.contains(json)));
        }
    }
}
