/*
 * Runs the premium upgrade screen: it shows the purchase button, loads the price and ownership of
 * the "schematicmind_premium" item through BillingHelper, and starts the purchase flow. The
 * purchased, inventoryLoaded and purchaseInProgress flags hold the screen state, and updateButton
 * redraws the button from them. The package-visible methods take billing results and update those
 * flags. Billing setup starts only when the is_in_production resource is true.
 */
package com.lanlerio.schematicmind.display.others;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.billing.BillingHelper;
import com.lanlerio.schematicmind.billing.BillingUtils;
import com.lanlerio.schematicmind.billing.PurchaseListener;
import com.lanlerio.schematicmind.billing.util.Inventory;
import com.lanlerio.schematicmind.billing.util.Purchase;
import com.lanlerio.schematicmind.billing.util.SkuDetails;
import com.lanlerio.schematicmind.display.BaseActivity;

import java.util.Arrays;

public class StoreActivity extends BaseActivity {

	private String price;
	/**
	 * purchaseInProgress exists only to block a second purchase flow; the other two flags feed
	 * updateButton.
	 */
	private boolean purchased, inventoryLoaded, purchaseInProgress;
	private BillingHelper billingHelper;
	private Button purchaseButton;

	/**
	 * Each view here gets ITEM_STYLE in initViews, while the featureListIds views get
	 * CONTAINER_STYLE.
	 */
	private final int[] featureIds = {
			R.id.upgrade_header, R.id.upgrade_text, R.id.upgrade_feature_one,
			R.id.upgrade_feature_two, R.id.upgrade_feature_three,
			R.id.upgrade_feature_four, R.id.upgrade_feature_five,
			R.id.upgrade_feature_six, R.id.upgrade_feature_seven,
			R.id.upgrade_feature_eight
	};

	private final int[] featureListIds = {
			R.id.upgrade_features
	};

	/**
	 * Field initializers run before onCreate, so this listener already exists when BillingHelper
	 * is built.
	 */
	private PurchaseListener purchaseListener = new StoreListener(this);

	public StoreActivity() {
		purchased = false;
		inventoryLoaded = false;
		purchaseInProgress = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		setMenuResource(R.menu.menu_store);

		billingHelper = new BillingHelper(this, purchaseListener);

		initViews();

		// Get the cached purchased state
		purchased = BillingUtils.isPremium(this);
		updateButton();
		// Only onInventoryLoaded or onConnectionError hides this spinner again.
		setProgressBarIndeterminateVisibility(true);

		// When the flag is false, setup never starts, so the spinner keeps turning and the button
		// stays hidden unless the cached flag was true.
		if (getResources().getBoolean(R.bool.is_in_production)) {
			billingHelper.startSetup();
		}
	}

	private void initViews() {
		purchaseButton = (Button) findViewById(R.id.purchasePremiumBtn);
		purchaseButton.setOnClickListener(new PurchaseClickListener(this));

		applyToViews(featureIds, PurchaseClickListener.ITEM_STYLE);
		applyToViews(featureListIds, PurchaseClickListener.CONTAINER_STYLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billingHelper is null if onCreate stopped before creating it.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper consumes results from its own purchase flow, and only results it does not
		// handle go to the superclass.
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Updates button according to the state
	 */
	private void updateButton() {
		// purchased is checked first, so an owned item shows the disabled label even after the
		// price loads.
		if (purchased) {
			// Customer has already purchased
			purchaseButton.setEnabled(false);
			purchaseButton.setVisibility(View.VISIBLE);
			purchaseButton.setTextColor(getResources().getColor(R.color.button_background_upgrade_pressed));
			purchaseButton.setText(R.string.purchased);
		} else if (inventoryLoaded) {
			purchaseButton.setEnabled(true);
			purchaseButton.setVisibility(View.VISIBLE);
			purchaseButton.setTextColor(getResources().getColor(R.color.white));
			purchaseButton.setText(price);
		} else {
			purchaseButton.setVisibility(View.INVISIBLE);
		}
		purchaseButton.invalidate();
	}

	final void startPurchase() {
		// The flag is cleared in onPurchaseFinished or onPurchaseFailed, and until then repeated
		// clicks launch nothing.
		if (!purchaseInProgress) {
			purchaseInProgress = true;
			billingHelper.launchPurchaseFlow(this);
		}
	}

	final void queryInventory() {
		billingHelper.queryInventory(Arrays.asList("schematicmind_premium"));
	}

	/**
	 * Called when we successfully receive inventory data from the billing helper.
	 *
	 * @param inventory the inventory data we've received.
	 */
	void onInventoryLoaded(Inventory inventory) {
		setProgressBarIndeterminateVisibility(false);
		inventoryLoaded = true;

		// If the details are missing, price keeps its earlier value, which is null on first load.
		final SkuDetails storeInventory = inventory.getSkuDetails("schematicmind_premium");
		if (storeInventory != null) {
			price = storeInventory.getPrice();
		}

		Purchase premium = inventory.getPurchase("schematicmind_premium");
		// This overwrites the cached value for display only; the stored flag is not changed here.
		purchased = premium != null
				&& BillingUtils.isPurchaseValid(premium);

		updateButton();
	}

	/**
	 * Called when the purchase of the premium level finished.
	 *
	 * @param purchase
	 *            the Purchase object returned by the billing module.
	 */
	void onPurchaseFinished(Purchase purchase) {
		// This is cleared before the checks, so a result for another SKU or an invalid purchase
		// still allows a new attempt.
		purchaseInProgress = false;

		// We have a purchase and it's the premium item, so display info
		if (purchase.getSku().equals("schematicmind_premium")
				&& BillingUtils.isPurchaseValid(purchase)) {
			purchased = true;
			updateButton();
			// This saves the flag so the next onCreate reads true from BillingUtils.isPremium.
			BillingUtils.setPremium(StoreActivity.this, true);
			updatePremiumState(true);
			new AlertDialog.Builder(this)
					.setTitle(R.string.billing_purchase_complete_title)
					.setIcon(R.drawable.ic_mm_launcher)
					.setMessage(R.string.billing_purchase_complete_text)
					.setPositiveButton(R.string.dialog_button_ok, new DialogOkListener(this))
					.show();
		}
	}

	/**
	 * purchaseInProgress is left unchanged here, unlike in onPurchaseFailed.
	 */
	final void onConnectionError() {
		setProgressBarIndeterminateVisibility(false);
		Toast.makeText(this, R.string.billing_connection_error, Toast.LENGTH_SHORT).show();
	}

	final void onPurchaseFailed() {
		purchaseInProgress = false;
		Toast.makeText(this, R.string.billing_purchase_failed, Toast.LENGTH_SHORT).show();
	}
}
