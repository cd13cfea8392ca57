package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Market's in-app billing interface (the Market billing service can't be had).
 * A service bound in this process answers through its own Stub; where none is bound, billing is
 * unavailable, so nothing can be bought.
 */
public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			// AIDL code gives null or a remote proxy here; this stub answers code 3.
			return new Stub() {
				@Override
				public Bundle sendBillingRequest(Bundle request) {
					Bundle response = new Bundle();
					// RESULT_BILLING_UNAVAILABLE
					response.putInt("RESPONSE_CODE", 3);
					return response;
				}
			};
		}
	}
}
