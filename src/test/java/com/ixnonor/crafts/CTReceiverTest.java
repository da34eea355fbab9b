/*
 * Robolectric test that an install-referrer broadcast sent through the application reaches the
 * app's registered receiver, which stores the referrer string in the "analytics_campaign"
 * preferences.
 */
package com.ixnonor.crafts;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CTReceiverTest {

    @Test
    public void handsTheReferrerBroadcastOnToTheAnalyticsReceiver() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=newsletter"));
        // The broadcast is queued on the main looper, so it is delivered only when the looper is
        // idled here, before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=newsletter", ctx.getSharedPreferences("analytics_campaign", 0).getString("referrer", null));
    }
}
