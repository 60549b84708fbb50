package com.lanlerio.schematicmind.display.others;

import android.view.View;

/**
 * The store's purchase button: starts the purchase.
 */
public class PurchaseClickListener implements View.OnClickListener {

	/** For BaseActivity.applyToViews: the ids name text views. */
	public static final int ITEM_STYLE = 0;
	/** For BaseActivity.applyToViews: the ids name containers of text views. */
	public static final int CONTAINER_STYLE = 1;

	private final StoreActivity activity;

	public PurchaseClickListener(StoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startPurchase();
	}
}
