/*
 * Turns Firebase Cloud Messaging messages into system notifications that open SplashScreen with
 * the message's link. onMessageReceived checks a stored "notification" setting, the
 * POST_NOTIFICATIONS permission and a "link" key, then hands the message to showNotification.
 * showNotification reads the title, body, id, channel and optional image from the payload. When an
 * image URL is present, Glide loads it and its callback posts either a big-picture notification
 * or, on failure, a plain one; otherwise a plain notification is posted at once. Most steps sit in
 * their own try block, so a missing or malformed field falls back to a default instead of stopping
 * the notification.
 */
package com.ixnonor.crafts;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import violin.learning.lessons.beginners.R;

/**
 * showNotification to generate and display notifications received in the app
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Written by the Glide success callback; as an instance field it is shared by every message
     * this service instance handles, not kept per message.
     */
    Bitmap notificationImage=null;
    private void showNotification(RemoteMessage remoteMessage){
        try{
        Map<String,String> data=remoteMessage.getData();
            try {
                Log.e("datanotify",data+" ");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // With a notification payload, the title comes from it and the body stays empty.
            // Otherwise both come from the data map, and a missing key makes toString throw, so
            // that value becomes "".
            String title;
            String body;
            if(remoteMessage.getNotification()!=null){
                title=remoteMessage.getNotification().getTitle();
                body="";
            }else{
                try {
                    title=data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    title="";
                }
                try {
                    body=data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    body="";
                }
            }
        String url="";
        try {
            url=data.get("link").toString();
            // Single-argument URLDecoder.decode turns escapes back into characters, e.g. "a%2Fb"
            // becomes "a/b" and "+" becomes a space; if decoding throws, the exception is caught
            // and url keeps whatever was assigned before.
            url= URLDecoder.decode(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An "id" that is missing, non-numeric or not positive leaves notifyID at 0 or below,
        // which switches to the time-based id; "id"="42" is used as is, and a later message with
        // id 42 replaces this notification.
        int notifyID=0;
        try {
            if(data.containsKey("id")){
                notifyID=Integer.parseInt(data.get("id").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(notifyID<=0){
            try {
                notifyID=generateNotificationId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the exact string "1" turns the title on in the large layout; any other value, or no
        // value, keeps it off.
        Boolean displayTitle=false;
        try {
            if(data.get("displaytitle")!=null){
                displayTitle=data.get("displaytitle").toString().equals("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Links containing "article" go to the "BeautyTips" channel and all others to "Others"; on
        // Android 8 and later a notification only appears if its channel exists.
        String CHANNEL_ID = "Others";
        try {
            if(url.contains("article")){
                CHANNEL_ID = "BeautyTips";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SplashScreen receives the decoded link and the notification id as extras; NEW_TASK is
        // needed because a service has no task of its own, and CLEAR_TOP closes activities above
        // an existing SplashScreen instead of stacking another.
        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra("link",url);
        intent.putExtra("notifyID",notifyID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the cast gives a
        // non-negative request code that changes between calls. That keeps FLAG_UPDATE_CURRENT
        // from rewriting the extras of an earlier notification's PendingIntent, and FLAG_IMMUTABLE
        // is required when targeting Android 12 and later.
        PendingIntent contentIntent=PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);


        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // One-element arrays serve as holders the anonymous Glide target can assign through, since
        // captured locals must be effectively final.
        final NotificationCompat.Builder[] builders;
        NotificationManager notificationManager;

        builders=new NotificationCompat.Builder[1];

        RemoteViews exNotify=new RemoteViews(this.getPackageName(), R.layout.notification_large);
        if(displayTitle) {
            exNotify.setTextViewText(R.id.notification_message, title);
            exNotify.setViewVisibility(R.id.notification_message, View.VISIBLE);
        }

        RemoteViews mContentView[]=new RemoteViews[1];

        mContentView[0]=new RemoteViews(this.getPackageName(), R.layout.notification_small_new);
        mContentView[0].setTextViewText(R.id.content_title, title);

        if(!body.equals("")){
            mContentView[0].setTextViewText(R.id.content_text, body);
        }


        // Any exception in the image branch lands in the catch below, which posts a plain
        // notification with the same settings.
        try{
            if(data.get("image")!=null){

                String imgURL=data.get("image").toString();

                // Drop the query part of the image URL
                if(imgURL.contains("?")){
                    String[] imgURLData=imgURL.split("\\?");
                    if(imgURLData.length>0){
                        imgURL=imgURLData[0];
                        if(imgURL==null){
                            imgURL=data.get("image").toString();
                        }
                    }
                }
                // title, body, CHANNEL_ID and notifyID are reassigned above, so they are not
                // effectively final; these final copies are what the anonymous target is allowed
                // to capture.
                final RemoteViews exNotifyLoader=exNotify;
                final RemoteViews mContentViewLoader[]=mContentView;
                final String titleLoader=title, bodyLoader=body;
                final NotificationCompat.Builder builderLoader[]=builders;
                final String CHANNEL_IDLoader=CHANNEL_ID;
                final Uri soundUriLoader=soundUri;
                final PendingIntent contentIntentLoader=contentIntent;
                final int notifyIDLoader=notifyID;

                Log.e("datanotify",imgURL+" ");

                if(imgURL!=null&&!imgURL.equals("")){
                    // Glide loads and decodes the image asynchronously and reports to the target
                    // below, which builds and posts the notification itself.
                    RequestBuilder<Bitmap> loader = Glide.with(getApplicationContext()).asBitmap().load(imgURL);

                    // A CustomTarget created without a size asks Glide for the image at its
                    // original dimensions.
                    loader.into(new CustomTarget<Bitmap>() {
                                 @Override
                                 public void onResourceReady(Bitmap output,Transition<? super Bitmap> transition) {
                                     try {
                                         Log.e("datanotify","onResourceReady ");

                                         // Keeps the delivered bitmap in the shared field and puts
                                         // it into the large layout, or hides the image view when
                                         // there is none.
                                         notificationImage=output;
                                         try {
                                             Log.e("datanotify","after loading ");

                                             if(notificationImage!=null)
                                                 exNotifyLoader.setImageViewBitmap(R.id.notification_img, notificationImage);
                                             else
                                                 exNotifyLoader.setViewVisibility(R.id.notification_img, View.GONE);
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }

                                         try {
                                             notificationImage.copy(notificationImage.getConfig(), true);
                                             if(notificationImage!=null){
                                                 mContentViewLoader[0]=new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                 mContentViewLoader[0].setTextViewText(R.id.content_title, titleLoader);
                                                 if(!bodyLoader.equals("")){
                                                     mContentViewLoader[0].setTextViewText(R.id.content_text, bodyLoader);
                                                     mContentViewLoader[0].setViewVisibility(R.id.content_text,View.VISIBLE);
                                                 }
                                             }else{
                                                 Log.d("datanotify","getCircleBitmap is null");
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }

                                         // With a bitmap, the notification expands to show it
                                         // through BigPictureStyle; without one, a plain
                                         // notification with the launcher icon as large icon is
                                         // posted under the same id.
                                         if(notificationImage==null){
                                             Log.d("datanotify","3");
                                             Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                             builderLoader[0]=new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_IDLoader)
                                                     .setSmallIcon(R.drawable.notifications_icon)
                                                     .setContentTitle(titleLoader)
                                                     .setContentText(bodyLoader)
                                                     .setLargeIcon(largeIcon)
                                                     .setAutoCancel(true)
                                                     .setSound(soundUriLoader)
                                                     .setContentIntent(contentIntentLoader);
                                             ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyIDLoader, builderLoader[0].build());
                                         }else{
                                             try {
                                                 Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                 builderLoader[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_IDLoader)
                                                         .setSmallIcon(R.drawable.notifications_icon)
                                                         .setContentTitle(titleLoader)
                                                         .setContentText(bodyLoader)
                                                         .setLargeIcon(largeIcon)
                                                         .setStyle(new NotificationCompat.BigPictureStyle()
                                                                 .bigPicture(output))
                                                         .setAutoCancel(true)
                                                         .setSound(soundUriLoader)
                                                         .setContentIntent(contentIntentLoader);

                                                 ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyIDLoader, builderLoader[0].build());
                                             } catch (Exception e) {
                                                 // If building or posting with the decoded launcher
                                                 // icon throws, a second attempt leaves out the large
                                                 // icon and keeps only the big picture.
                                                 try {
                                                     Log.d("datanotify","2: "+e.getMessage());
                                                     builderLoader[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_IDLoader)
                                                             .setSmallIcon(R.drawable.notifications_icon)
                                                             .setContentTitle(titleLoader)
                                                             .setContentText(bodyLoader)
                                                             .setStyle(new NotificationCompat.BigPictureStyle()
                                                                     .bigPicture(output))
                                                             .setAutoCancel(true)
                                                             .setSound(soundUriLoader)
                                                             .setContentIntent(contentIntentLoader);

                                                     ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyIDLoader, builderLoader[0].build());
                                                 } catch (Exception e1) {
                                                     e1.printStackTrace();
                                                 }

                                             }
                                         }
                                     } catch (Exception e) {
                                         // A failure that escapes the branches above is only
                                         // printed, so in that case nothing is posted for this
                                         // message.
                                         e.printStackTrace();
                                     }



                                 }

                                 // No view holds the bitmap, so there is nothing to release when
                                 // Glide clears the request.
                                 @Override
                                 public void onLoadCleared(Drawable placeholder) {
                                 }

                        // Called when the download or decode fails; posts a plain notification
                        // with the same id, channel and tap intent so the message still shows.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {

                        try {
                            Log.d("datanotify","on load failed normal notifiation");
                            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                            builderLoader[0]=new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_IDLoader)
                                    .setSmallIcon(R.drawable.notifications_icon)
                                    .setContentTitle(titleLoader)
                                    .setContentText(bodyLoader)
                                    .setLargeIcon(largeIcon)
                                    .setAutoCancel(true)
                                    .setSound(soundUriLoader)
                                    .setContentIntent(contentIntentLoader);

                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyIDLoader, builderLoader[0].build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                }else{
                    // Reached when the "image" value is empty or the query strip above reduced it
                    // to "".
                    Log.d("datanotify","4");
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    builders[0]=new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(contentIntent);

                    notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, builders[0].build());
                }
            }else{
                // Without an "image" key, a plain notification is posted right away.
                Log.d("datanotify","5");
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                builders[0]=new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

                notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(notifyID, builders[0].build());
            }
        }catch (Exception e){
            // Fall back to a plain notification without an image
            try {
                // Also reached when starting the Glide load throws; if this fallback fails too,
                // the message produces no notification.
                Log.d("datanotify","6");
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                builders[0]=new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

                notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(notifyID, builders[0].build());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        // Logged for every message that reaches this point, whether or not a notification was
        // actually posted above; the language comes from the "languageset" preference, defaulting
        // to "en".
        try {
            Bundle bundle=new Bundle();
            bundle.putString("language",getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));
            FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("notificationShown",bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    }



    private void saveToken(String uniqueSavedToken) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            final Map<String, String> data = remoteMessage.getData();

            // Notifications are on by default; only a stored false under "notification" turns them
            // off.
            boolean show=true;
            try {
                SharedPreferences prefs= getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
                show=prefs.getBoolean("notification",true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The data map's string form is saved under "notifyreceive" for every message,
            // including ones that are not shown, and each save overwrites the last.
            try {
                getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().putString("notifyreceive",remoteMessage.getData().toString()).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a payload with a "link" key, the setting turned on and POST_NOTIFICATIONS
            // granted is displayed; any other message is stored above but never shown.
            if (data.containsKey("link")&& show&& ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS)==PackageManager.PERMISSION_GRANTED&&getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getBoolean("notification",true)) {
                showNotification(remoteMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by FCM when a registration token is issued or rotated; only a fixed text is logged,
     * never the token itself.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");

            saveToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the id from day of month and time, e.g. the 7th at 14:05:09 gives "07140509", which
     * parses to 7140509. The largest value, 31235959, fits in an int, and messages in the same
     * second of the same day get the same id. If formatting or parsing throws, 0 is returned.
     */
    public int generateNotificationId(){
        int id=0;
        try {
            Date now = new Date();
            id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }
}
