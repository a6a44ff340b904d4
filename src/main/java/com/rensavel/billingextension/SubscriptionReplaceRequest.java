/*
 * Holds the sku, oldSku and prorationMode of a subscription replacement, filled from JSON.
 */
package com.rensavel.billingextension;

public class SubscriptionReplaceRequest {
    String sku;
    String oldSku;
    int prorationMode;
}
