/*
 * Checks that the WXEntryActivity and WXPayEntryActivity callback screens finish themselves right
 * after setup, with the pay one reporting RESULT_CANCELED.
 */
package com.ralrelia.qinggepai.wxapi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
    @Test
    public void signInCallbackEndsItself() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void payCallbackEndsItselfUnpaid() {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(pay.isFinishing());
        // A finished pay screen must report cancellation, so its caller never reads this as a
        // completed payment.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
