/*
 * Posts one notification about a content category from a WorkManager job. doWork reads category,
 * short_description and imgurl from its input data and passes them to showCategoryNotification
 * only when POST_NOTIFICATIONS is granted. The notification is built inside Glide's callback once
 * the image at imgurl has loaded as a bitmap, so nothing is shown when there is no image URL or
 * the load fails. Tapping it opens MainActivity with a category link in the link extra.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnonor.crafts.activity.MainActivity;

import violin.learning.lessons.beginners.R;

public class CategoryNotification extends Worker {
    public CategoryNotification(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d("categoryNotification","in constructor");
    }
    /**
     * Only the sound, tap intent, channel and large icon are prepared here. Posting happens later,
     * when Glide delivers the bitmap, after this method and possibly doWork have returned.
     */
    private void showCategoryNotification(Context context, String category,String shortDescription,String imageUrl) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The same channel ID and the same notification ID 169 are used every time, so each
            // new notification replaces the previous one.
            String channelId = "16969";
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("link", "http://deeplink.example/category/"+category);
            // If MainActivity is already in the task, activities above it are cleared and the
            // existing instance receives this intent through onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Create PendingIntent for the notification tap action
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; creating one whose ID already exists leaves its
            // user-visible settings unchanged.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Video Reminder", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher1);
            // A null or empty URL skips the notification entirely; the log line below runs either
            // way.
            if(imageUrl!=null && !imageUrl.isEmpty())
            {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                                            .setSmallIcon(R.drawable.video_player_ic)
                                            .setContentTitle(category)
                                            .setContentText(shortDescription)
                                            .setLargeIcon(bm)
                                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                            .setAutoCancel(true)
                                            .setSound(defaultSoundUri)
                                            .setContentIntent(pendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    notificationManager.notify(169, builder.build());
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // A failed image load posts nothing; there is no fallback without the
                            // picture.
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
            Log.d("enterLastPage", "notification endgame");
        } catch (Exception e) {
            Log.d("enterLastPage", "notification error: " + e.getMessage());
            e.printStackTrace();
        }
    }
    @NonNull
    @Override
    public Result doWork() {
        Log.d("categoryNotification","in do work");
        // Missing keys come back null; a null category gives no title and ends the link in "null".
        String category = getInputData().getString("category");
        String shortDescription = getInputData().getString("short_description");
        String imgurl = getInputData().getString("imgurl");


        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {

            // Notifications are allowed, show the notification
            showCategoryNotification(getApplicationContext(), category,shortDescription,imgurl);
        }
        // Success is returned in every case, including when permission is missing and nothing is
        // posted, so WorkManager does not retry; the image load may still be running at this
        // point.
        return Result.success();
    }
}
