package com.lanlerio.schematicmind.display.others;

import com.lanlerio.schematicmind.billing.PurchaseListener;
import com.lanlerio.schematicmind.billing.util.Inventory;
import com.lanlerio.schematicmind.billing.util.Purchase;

/**
 * Passes the billing service's answers to the store screen; once billing is set up, it asks for the
 * inventory.
 */
public class StoreListener implements PurchaseListener {

	private final StoreActivity activity;

	public StoreListener(StoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBillingReady() {
		activity.queryInventory();
	}

	@Override
	public void onConnectionError() {
		activity.onConnectionError();
	}

	@Override
	public void onInventoryLoaded(Inventory inventory) {
		activity.onInventoryLoaded(inventory);
	}

	@Override
	public void onPurchaseFinished(Purchase purchase) {
		activity.onPurchaseFinished(purchase);
	}

	@Override
	public void onPurchaseFailed() {
		activity.onPurchaseFailed();
	}
}
