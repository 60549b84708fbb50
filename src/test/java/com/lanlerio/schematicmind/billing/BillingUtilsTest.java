package com.lanlerio.schematicmind.billing;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.billing.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest extends AppTest {

    /** Without the public key and the developer payload no purchase can be confirmed. */
    @Test
    public void reportedPurchaseIsNotAccepted() throws Exception {
        assertFalse(BillingUtils.isPurchaseValid(new Purchase("{\"productId\":\"schematicmind_premium\"}")));
    }
}
