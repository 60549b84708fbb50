package com.lanlerio.schematicmind.billing;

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

import com.android.vending.billing.IInAppBillingService;
import com.lanlerio.schematicmind.billing.util.Inventory;
import com.lanlerio.schematicmind.billing.util.Purchase;
import com.lanlerio.schematicmind.billing.util.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) and reports its answers to a
 * PurchaseListener. The service is called on the caller's thread.
 */
public class BillingHelper {

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String PREMIUM_SKU = "schematicmind_premium";
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_ERROR = 6;
	private static final int PURCHASE_REQUEST_CODE = 1001;

	private final Context context;
	private final PurchaseListener listener;
	private ServiceConnection connection;
	/** Set only once the service has said that billing is supported. */
	private IInAppBillingService service;

	public BillingHelper(Context context, PurchaseListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Binds the billing service; the listener hears onBillingReady or onConnectionError. */
	public void startSetup() {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
				try {
					if (connected.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE) == RESPONSE_OK) {
						service = connected;
						listener.onBillingReady();
						return;
					}
				} catch (RemoteException e) {
					// reported below
				}
				listener.onConnectionError();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onConnectionError();
		}
	}

	/** Reports the owned purchases and the details of the given products. */
	public void queryInventory(List<String> skus) {
		if (service == null) {
			listener.onConnectionError();
			return;
		}
		try {
			Inventory inventory = new Inventory();
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
			Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
			if (responseCode(owned) != RESPONSE_OK || responseCode(details) != RESPONSE_OK) {
				listener.onConnectionError();
				return;
			}
			for (String purchase : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
				inventory.addPurchase(new Purchase(purchase));
			}
			for (String product : details.getStringArrayList("DETAILS_LIST")) {
				inventory.addSkuDetails(new SkuDetails(product));
			}
			listener.onInventoryLoaded(inventory);
		} catch (RemoteException | JSONException e) {
			listener.onConnectionError();
		}
	}

	/** Starts the purchase of the premium product; its result comes to handleActivityResult. */
	public void launchPurchaseFlow(Activity activity) {
		if (service == null) {
			listener.onPurchaseFailed();
			return;
		}
		try {
			// No developer payload is sent: this build has none.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), PREMIUM_SKU, ITEM_TYPE, "");
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			if (responseCode(buy) != RESPONSE_OK || buyIntent == null) {
				listener.onPurchaseFailed();
				return;
			}
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
					new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFailed();
		}
	}

	/**
	 * @return true if the result is that of the purchase flow, which is then reported to the
	 *         listener
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		String purchase = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (purchase == null || resultCode != Activity.RESULT_OK
				|| responseCode(data.getExtras()) != RESPONSE_OK) {
			listener.onPurchaseFailed();
			return true;
		}
		try {
			listener.onPurchaseFinished(new Purchase(purchase));
		} catch (JSONException e) {
			listener.onPurchaseFailed();
		}
		return true;
	}

	/** Unbinds the billing service. */
	public void dispose() {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		service = null;
	}

	private static int responseCode(Bundle bundle) {
		return bundle == null ? RESPONSE_ERROR : bundle.getInt("RESPONSE_CODE", RESPONSE_ERROR);
	}
}
