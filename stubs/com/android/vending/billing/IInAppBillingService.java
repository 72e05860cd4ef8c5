// Stand-in for Google Play's in-app billing service interface (version 3), which can't be had here:
// only the two methods IabHelper calls, and a Stub for a service in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Only casts; AIDL's generated asInterface wraps a remote binder in a proxy.
            return (IInAppBillingService) binder;
        }
    }
}
