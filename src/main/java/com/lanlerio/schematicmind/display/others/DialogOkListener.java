package com.lanlerio.schematicmind.display.others;

import android.content.DialogInterface;

/**
 * OK on the store's purchase-complete dialog: the purchase is done, so the store closes and the
 * screen that started it gets its result.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {

	private final StoreActivity activity;

	public DialogOkListener(StoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
