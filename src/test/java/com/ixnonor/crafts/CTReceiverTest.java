package com.ixnonor.crafts;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CTReceiverTest {

    @Test
    public void handsTheReferrerOnToTheAnalyticsReceiver() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=newsletter");
        new CTReceiver().onReceive(ctx, intent);
        assertEquals("utm_source=newsletter", ctx.getSharedPreferences("analytics_campaign", 0).getString("referrer", null));
    }
}
