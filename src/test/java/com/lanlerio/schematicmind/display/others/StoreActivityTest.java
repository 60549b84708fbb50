/*
 * Starts the store screen under Robolectric and checks what it shows in three cases: a new
 * install, billing that cannot connect, and a premium purchase already cached on the device. Each
 * test builds a fresh activity, and whatever the test caches beforehand is read while that
 * activity sets up.
 */
package com.lanlerio.schematicmind.display.others;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.billing.BillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest extends AppTest {

    private static StoreActivity start() {
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    private static Button button(Activity activity) {
        return (Button) activity.findViewById(R.id.purchasePremiumBtn);
    }

    @Test
    public void showsTextsAndTheCachedStateOfANewInstall() {
        StoreActivity activity = start();
        // A sample of the upgrade texts; each must be visible and non-empty.
        int[] texts = {R.id.upgrade_header, R.id.upgrade_text, R.id.upgrade_feature_one,
                R.id.upgrade_feature_eight};
        for (int id : texts) {
            TextView text = (TextView) activity.findViewById(id);
            assertTrue(text.isShown() && text.getText().length() > 0);
        }
        // A new install has no cached premium flag, so the button must not read as already
        // purchased.
        assertNotEquals(activity.getString(R.string.purchased), button(activity).getText().toString());
    }

    @Test
    public void billingUnavailableReportsTheConnectionErrorAndOffersNoPurchase() {
        // In this environment the billing service answers every call with unavailable, so the
        // screen shows the connection error toast and hides the purchase button.
        StoreActivity activity = start();
        assertEquals(activity.getString(R.string.billing_connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(button(activity).isShown());
    }

    @Test
    public void cachedPremiumShowsPurchased() {
        // The flag is cached before the activity starts, so setup already sees it. The button is
        // shown reading purchased but is disabled, so the purchase cannot be repeated.
        BillingUtils.setPremium(RuntimeEnvironment.getApplication(), true);
        StoreActivity activity = start();
        Button button = button(activity);
        assertEquals(activity.getString(R.string.purchased), button.getText().toString());
        assertTrue(button.isShown());
        assertFalse(button.isEnabled());
    }
}
