/*
 * Purchases need three steps in order. startSetup binds Play's billing service asynchronously and
 * marks setup done only when Play answers 0 for in-app items. launchPurchaseFlow asks for a buy
 * intent, starts it from the caller's activity, and remembers the request code and listener. The
 * activity must then pass its onActivityResult to handleActivityResult, which checks the response
 * and verifies the signed data before calling the listener once.
 */
package com.lanrelio.ron.lanrelio.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys in-app products through Google Play's in-app billing service, version 3.
 */
public class IabHelper {
    /**
     * 1 and 3 are Play's own response codes; -1003 is local and is handed to listeners when a
     * signature fails.
     */
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int VERIFICATION_FAILED = -1003;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * mService and mSetupDone are written by the connection callbacks and read by the purchase
     * calls; they stay null and false until the service connects.
     */
    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService;
    boolean mSetupDone;
    /**
     * mRequestCode and mPurchaseListener together hold the one pending purchase; a new launch
     * overwrites them.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a null binder or a RemoteException reports code 3.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    // billing stays unavailable
                }
                // Only 0 enables purchases; any other code still reaches the listener as a failed
                // result.
                mSetupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when nothing matches, for example without the Play Store, and
        // the listener is then called at once with 3; otherwise it is called later from
        // onServiceConnected.
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws RemoteException, IntentSender.SendIntentException {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", "");
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A non-zero code, such as 7 for an item already owned, ends the flow here with no buy
        // intent and no pending listener.
        if (response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // Stored only once a buy intent exists, so handleActivityResult returns false for results
        // of flows that never launched.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so each purchase reports once and a repeated result returns
        // false.
        mPurchaseListener = null;
        // A null intent counts as cancelled; a missing RESPONSE_CODE reads as 0.
        int response = data == null ? USER_CANCELED : data.getIntExtra("RESPONSE_CODE", 0);
        // A non-OK result that carries code 0, such as leaving the store screen, is reported as
        // USER_CANCELED (1), not as success.
        if (resultCode != Activity.RESULT_OK || response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response == 0 ? USER_CANCELED : response, "Purchase failed"), null);
            return true;
        }
        Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        listener.onIabPurchaseFinished(purchase == null ? new IabResult(VERIFICATION_FAILED, "Signature not verified")
                : new IabResult(0, "Success"), purchase);
        return true;
    }

    /** The purchase in signedData, or null when its SHA1withRSA signature doesn't verify against the public key. */
    Purchase verifiedPurchase(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes("UTF-8"));
            // Any failure, such as a bad key, a null argument or JSON without productId, lands in
            // the catch and gives null.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(signedData) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
