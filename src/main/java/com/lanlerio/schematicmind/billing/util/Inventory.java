package com.lanlerio.schematicmind.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products and the purchases that the billing service reported, by SKU.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** @return the product, or null if the service did not describe it */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/** @return the purchase, or null if the product is not owned */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
