/*
 * Stand-in for the interface of Google Play's in-app billing service, which is not on this host;
 * its interface is not rebuilt here. Whatever it is bound to, it answers every call with "billing
 * unavailable": it offers no product, knows no purchase and gives no buy intent.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type)
            throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    class Stub {

        /** The service's answer: billing unavailable. */
        private static final int BILLING_UNAVAILABLE = 3;

        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return BILLING_UNAVAILABLE;
                }

                public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                        Bundle skusBundle) {
                    return unavailable();
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) {
                    return unavailable();
                }

                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    return unavailable();
                }
            };
        }

        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}
