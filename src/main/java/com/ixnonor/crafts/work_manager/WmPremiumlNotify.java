/*
 * Posts reminder notifications for several workers. remindPremium builds the premium-offer intent;
 * remind checks the notification permission and then calls post. Each caller passes its own id,
 * which serves both as the PendingIntent request code and as the notification id. As a result,
 * reminders with different ids stay separate, while a new one with the same id replaces the old
 * one.
 */
package com.ixnonor.crafts.work_manager;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import violin.learning.lessons.beginners.R;

// Periodic premium reminder; a tap opens MainActivity's premium offer.
public class WmPremiumlNotify extends Worker {
    public WmPremiumlNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return remindPremium(getApplicationContext());
    }

    static Result remindPremium(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fromCardView", "fromCardNotifyPremium");
        // Id 201; the streak and one-time reminders use 202 and 203.
        return remind(context, intent, 201, R.string.core_premium_reminder_title, R.string.core_premium_reminder_text);
    }

    // Posts the reminder when notifications are allowed.
    public static Result remind(Context context, Intent intent, int id, int title, int text) {
        // Without the permission, nothing is posted, but the result is still success, so
        // WorkManager does not retry.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED)
            post(context, intent, id, title, text);
        return Result.success();
    }

    // Posts a reminder on channel "Others" that opens the given intent.
    static void post(Context context, Intent intent, int id, int title, int text) {
        try {
            // setFlags replaces any flags the intent already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others")
                    .setSmallIcon(R.drawable.notifications_icon)
                    .setContentTitle(context.getString(title))
                    .setContentText(context.getString(text))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Reusing the id replaces an earlier reminder of the same kind rather than stacking a
            // second one.
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only logged; the worker still reports
            // success.
            e.printStackTrace();
        }
    }
}
