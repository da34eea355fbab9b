package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.SplashScreen;

import violin.learning.lessons.beginners.R;

// Runs a day after the last open: reminds the user to keep the streak; a tap opens the app.
public class WmStreakNotify extends Worker {
    public WmStreakNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        return WmPremiumlNotify.remind(context, new Intent(context, SplashScreen.class), 202,
                R.string.core_streak_reminder_title, R.string.core_streak_reminder_text);
    }
}
