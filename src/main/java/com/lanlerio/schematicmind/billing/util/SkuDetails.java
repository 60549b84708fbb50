package com.lanlerio.schematicmind.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it.
 */
public class SkuDetails {

	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		sku = details.getString("productId");
		price = details.optString("price");
	}

	public String getSku() {
		return sku;
	}

	/** The price, formatted with its currency. */
	public String getPrice() {
		return price;
	}
}
