package com.lanlerio.schematicmind.billing;

import com.lanlerio.schematicmind.billing.util.Inventory;
import com.lanlerio.schematicmind.billing.util.Purchase;

/**
 * Receives the answers of the billing service that BillingHelper talks to.
 */
public interface PurchaseListener {

	/** Billing is set up: the inventory can be queried and a purchase started. */
	void onBillingReady();

	/** The billing service could not be reached, or refused billing or the inventory query. */
	void onConnectionError();

	void onInventoryLoaded(Inventory inventory);

	void onPurchaseFinished(Purchase purchase);

	/** The purchase flow could not start, was cancelled or returned no purchase. */
	void onPurchaseFailed();
}
