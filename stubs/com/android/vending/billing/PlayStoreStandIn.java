// Stand-in for Google Play's billing service, which can't be had here: billing is supported, and every
// purchase is answered unpaid (RESPONSE_CODE 1, the user cancelled).
package com.android.vending.billing;

import android.os.Bundle;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    /**
     * Ignores all arguments; Google Play answers per sku.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1);
        return bundle;
    }
}
