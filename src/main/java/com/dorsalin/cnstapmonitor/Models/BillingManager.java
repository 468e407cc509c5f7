/*
 * Wraps the Play Billing client to sell one in-app donation item. initialize must run first: it
 * stores the listener and builds the client that every other method dereferences. showDonation
 * looks up the item and opens the purchase flow. The library then reports the outcome to
 * onPurchasesUpdated, which consumes each completed purchase and tells the listener. destroy ends
 * the connection.
 */
package com.dorsalin.cnstapmonitor.Models;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Product id queried by showDonation; only the first detail the store returns is used.
     */
    private static final String DONATION_SKU = "donation";

    public interface DonationListener {
        void onDonationReceived();

        void onDonationFailed();
    }

    /**
     * Null until initialize runs, so calling any other method first throws.
     */
    private BillingClient billingClient;
    private DonationListener listener;

    public void initialize(Activity activity, DonationListener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    /**
     * The setup result is ignored; showDonation checks readiness through isReady instead.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
    }

    /**
     * No reconnect is attempted, so after a disconnect every showDonation call fails until
     * initialize runs again.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    public void showDonation(Activity activity) {
        // Covers both a connection that has not finished setting up and one that was lost.
        if (!billingClient.isReady()) {
            listener.onDonationFailed();
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(DONATION_SKU))
                .setType(BillingClient.SkuType.INAPP).build(), (result, skuDetails) -> {
            // A failed query and an empty result both end in onDonationFailed, so the listener
            // always hears back when no flow opens.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null && !skuDetails.isEmpty()) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
            } else {
                listener.onDonationFailed();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, a user cancel included, is reported as a failed donation.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            listener.onDonationFailed();
            return;
        }
        for (Purchase purchase : purchases) {
            // Purchases in any other state, such as pending, are skipped and trigger no callback.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Consumed so that one can donate again.
                billingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), (consumeResult, token) -> { });
                // The thanks is sent without waiting for consumeAsync, whose result is discarded.
                listener.onDonationReceived();
            }
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
