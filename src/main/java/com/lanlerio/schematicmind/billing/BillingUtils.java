package com.lanlerio.schematicmind.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlerio.schematicmind.billing.util.Purchase;
import com.lanlerio.schematicmind.display.PreferenceConstants;

/**
 * The cached premium state and the purchase check.
 */
public class BillingUtils {

	private static final String PREFERENCE_PREMIUM = "premium";

	/** @return the cached premium state; false on a new install */
	public static boolean isPremium(Context context) {
		return preferences(context).getBoolean(PREFERENCE_PREMIUM, false);
	}

	public static void setPremium(Context context, boolean premium) {
		preferences(context).edit().putBoolean(PREFERENCE_PREMIUM, premium).commit();
	}

	/**
	 * Confirming a purchase takes the check of its signature against the app's public key and of
	 * its developer payload. This build holds neither, so no purchase is confirmed.
	 */
	public static boolean isPurchaseValid(Purchase purchase) {
		return false;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PreferenceConstants.PREFERENCES_TITLE, 0);
	}
}
