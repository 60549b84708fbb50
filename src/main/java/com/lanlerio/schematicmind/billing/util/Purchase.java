package com.lanlerio.schematicmind.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it. Nothing here confirms it: see
 * BillingUtils.isPurchaseValid.
 */
public class Purchase {

	private final String sku;

	public Purchase(String json) throws JSONException {
		sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
