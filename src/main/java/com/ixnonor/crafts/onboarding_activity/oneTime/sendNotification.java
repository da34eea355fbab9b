package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;

import violin.learning.lessons.beginners.R;

// Daily alarm: reminds of the one-time offer when notifications are allowed; a tap reopens it in MainActivity.
public class sendNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("fromOneTimeNotifiacation", true);
        WmPremiumlNotify.remind(context, open, 203, R.string.core_onetime_reminder_title, R.string.core_onetime_reminder_text);
    }
}
