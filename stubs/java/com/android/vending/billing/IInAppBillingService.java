/*
 * Stand-in for the Play Store's in-app billing interface (the store's AIDL file, which the build
 * can't get). Only the calls the app makes are here; the store's side is whatever binder the
 * billing service hands to onServiceConnected.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	/** A service's binder: the store's billing service extends this. */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The interface behind a binder that onServiceConnected hands on. */
		public static IInAppBillingService asInterface(IBinder binder) {
			// A binder from another process gives null here, unlike AIDL's generated asInterface,
			// which wraps it in a proxy.
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
