/*
 * Runs once per enqueue and hands off to WmPremiumlNotify.remindPremium. It therefore posts the
 * same premium reminder under id 201 and always reports success.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

// One-time premium reminder at 10:00; same reminder as WmPremiumlNotify.
public class WmPremiumNewNotify extends Worker {
    public WmPremiumNewNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return WmPremiumlNotify.remindPremium(getApplicationContext());
    }
}
