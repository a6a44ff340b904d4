// Replacement for the Unity plug-in library's billing connection: mService is the store,
// here the unpaid one.
package com.stansassets.billing.core;

import com.android.vending.billing.IInAppBillingService;

public class AN_BillingConnection {
    private IInAppBillingService mService = new IInAppBillingService.UnpaidStore();
}
