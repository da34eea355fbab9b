/*
 * Robolectric tests of the app's notification paths: reminders that WorkManager schedules when
 * MainActivity starts, a category worker, push messages handled by MyFirebaseMessagingService, and
 * Firebase topic subscription. setUp grants the notification permission and keeps the shadow
 * NotificationManager. Posted notifications are then looked up by id. Tests that run workers
 * install a WorkManagerImpl with same-thread executors through useWorkManager, and tearDown
 * removes it and clears Firebase so the next test starts fresh. A tap is checked through the
 * Intent saved in the content PendingIntent, and activity starts by draining the shadow
 * application's queue of started activities.
 */
package com.ixnonor.crafts;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own private preference file, the same one the code under test reads and writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    private ShadowNotificationManager posted;

    @Before
    public void setUp() {
        // Posting depends on this permission: the switched-off test shows that nothing is posted
        // while it is denied.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        posted = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        // Clears the delegate so WorkManagerImpl.getInstance in a later test doesn't return this
        // test's instance.
        WorkManagerImpl.setDelegate(null);
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * A fresh WorkManager for this test's application, set up as work-testing's WorkManagerTestInitHelper
     * would (that artifact can't be had here); work runs on the calling thread. A job is run as
     * JobScheduler would when it is due: WorkManagerImpl.startWork.
     */
    private void useWorkManager() {
        // Runnable::run runs every task on the calling thread, so enqueuing and running work
        // finish before the call returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    /**
     * Fails unless exactly one work item matches. The returned id string is the value JobScheduler
     * jobs carry under EXTRA_WORK_SPEC_ID.
     */
    private static String only(List<WorkInfo> infos) {
        assertEquals(1, infos.size());
        return infos.get(0).getId().toString();
    }

    private static Intent tap(Notification n) {
        // Robolectric's shadow PendingIntent gives back the Intent it was built from, which is
        // what a tap would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Intent started(Class<?> activity) {
        // Drains the queue up to the first activity of the given class. Non-matching entries
        // before it are discarded, and null is returned when none matches.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(activity.getName())) return i;
        return null;
    }

    @Test
    public void remindersScheduledAtStartPostWhenTheirJobsRun() throws Exception {
        useWorkManager();
        // MainActivity is started twice; the single-entry checks below then show that the
        // reminders are not scheduled twice.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        WorkManagerImpl wm = WorkManagerImpl.getInstance(app);
        String evening = only(wm.getWorkInfosByTag("premiumNotifyEvening").get());
        String tenOClock = only(wm.getWorkInfosByTag("newPremiumNotify").get());
        String streak = only(wm.getWorkInfosForUniqueWork("uniqueStreakNotify").get());
        Map<String, Long> delay = new HashMap<>();
        // Maps each pending job's work id to its minimum latency, so each reminder's delay can be
        // read by id.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs())
            delay.put(job.getExtras().getString("EXTRA_WORK_SPEC_ID"), job.getMinLatencyMillis());
        // Checks two days, within one minute.
        assertEquals(TimeUnit.DAYS.toMillis(2), delay.get(evening), 60_000);
        // Only a range is checked: more than zero and at most one day.
        assertTrue(delay.get(tenOClock) > 0 && delay.get(tenOClock) <= TimeUnit.DAYS.toMillis(1));
        // Checks 24 hours, within one minute.
        assertEquals(TimeUnit.HOURS.toMillis(24), delay.get(streak), 60_000);

        for (String premium : new String[]{evening, tenOClock}) {
            // Both premium reminders post under id 201, so the earlier one is cancelled first.
            // Otherwise the check could pass on the previous notification.
            app.getSystemService(NotificationManager.class).cancelAll();
            wm.startWork(premium);
            // Runs anything the work posted to the main thread before the notification is read.
            ShadowLooper.idleMainLooper();
            Notification n = posted.getNotification(201);
            assertEquals("Others", n.getChannelId());
            assertEquals("fromCardNotifyPremium", tap(n).getStringExtra("fromCardView"));
        }
        wm.startWork(streak);
        ShadowLooper.idleMainLooper();
        Notification n = posted.getNotification(202);
        assertEquals("Others", n.getChannelId());
        // Checks that the streak reminder's tap opens SplashScreen rather than MainActivity.
        assertEquals(SplashScreen.class.getName(), tap(n).getComponent().getClassName());

        // No activity class is Void, so this call empties the started-activity queue.
        started(Void.class); // drops the activities started so far
        // Opening MainActivity with the premium reminder's tap Intent must lead on to
        // OnBoardingMainActivity.
        Robolectric.buildActivity(MainActivity.class, tap(posted.getNotification(201))).setup();
        assertNotNull(started(OnBoardingMainActivity.class));
    }

    @Test
    public void categoryWorkPostsItsPictureAndOpensTheCategory() throws Exception {
        useWorkManager();
        // Sets the input keys the category worker reads: category, short_description and imgurl.
        Data input = new Data.Builder().putString("category", "Bowing").putString("short_description", "Hold the bow")
                .putString("imgurl", "https://feeds.example/images/cover1.png").build();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(CategoryNotification.class).setInputData(input).build();
        WorkManagerImpl.getInstance(app).enqueue(work);
        // Runs the work at once, as JobScheduler would when it became due.
        WorkManagerImpl.getInstance(app).startWork(work.getStringId());
        // The notification appears only after the picture is fetched off the main thread, so the
        // test polls for up to 30 seconds while idling the main looper.
        AppHost.waitFor(() -> posted.getNotification(169) != null, 30);
        Notification n = posted.getNotification(169);
        assertEquals("16969", n.getChannelId());
        assertEquals("Bowing", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The fetched image is attached as the notification's big picture.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

        Robolectric.buildActivity(MainActivity.class, tap(n)).setup();
        // Advances the main looper by one second so the delayed start of SecondMainActivity runs.
        // Its "code" extra carries the category name.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Bowing", started(SecondMainActivity.class).getStringExtra("code"));
    }

    /**
     * Builds a RemoteMessage from a Bundle and adds the image key only when an image is given, so
     * null tests the plain path.
     */
    private static RemoteMessage push(String link, String image, String id) {
        Bundle b = new Bundle();
        b.putString("link", link);
        b.putString("title", "Tuning");
        b.putString("body", "Tune the A string");
        b.putString("id", id);
        if (image != null) b.putString("image", image);
        return new RemoteMessage(b);
    }

    @Test
    public void pushMessagePostsWithItsImageOrPlainAndOpensTheSplashWithTheLink() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The link is sent URL-encoded and must reach the tap Intent decoded. An article link with
        // a picture is posted on the "BeautyTips" channel.
        service.onMessageReceived(push("https%3A%2F%2Fdeeplink.example%2Farticle%2F12", "https://feeds.example/images/cover1.png?w=1", "7"));
        AppHost.waitFor(() -> posted.getNotification(7) != null, 30);
        Notification n = posted.getNotification(7);
        assertEquals("BeautyTips", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(SplashScreen.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("https://deeplink.example/article/12", tap(n).getStringExtra("link"));
        // The received link is also recorded in the "notifyreceive" preference.
        assertTrue(prefs.getString("notifyreceive", "").contains("deeplink.example"));

        // When the image can't be fetched, the notification is still posted, on the "Others"
        // channel and without a picture.
        service.onMessageReceived(push("deeplink.example/tags/bowing", "https://feeds.example/images/missing.png", "8"));
        AppHost.waitFor(() -> posted.getNotification(8) != null, 30);
        assertEquals("Others", posted.getNotification(8).getChannelId());
        assertNull(posted.getNotification(8).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushMessageIsNotPostedWhenSwitchedOffOrNotAllowed() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // commit() writes synchronously, so the service reads the new value on the next call.
        prefs.edit().putBoolean("notification", false).commit();
        service.onMessageReceived(push("deeplink.example/tags/bowing", null, "9"));
        prefs.edit().putBoolean("notification", true).commit();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(push("deeplink.example/tags/bowing", null, "10"));
        // Neither the switched-off message nor the denied one was posted.
        assertEquals(0, posted.size());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(push("deeplink.example/tags/bowing", null, "11"));
        // With the switch on and the permission granted again, exactly one notification is posted.
        assertEquals(1, posted.size());
    }

    @Test
    public void startInitialisesFirebaseFromTheManifestAndSubscribesTheTopicsOnce() throws Exception {
        // Clears Firebase so the provider started below has to initialise it again from the
        // manifest.
        FirebaseApp.clearInstancesForTest();
        // Robolectric does not create manifest providers itself, so AppHost does it here;
        // Firebase's initialiser is among them.
        AppHost.startProviders(app);
        useWorkManager();
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        Task<String> installation = FirebaseInstallations.getInstance().getId(); // checks the options' form
        // Waits up to 20 seconds for the installation id, which is fetched off the main thread.
        AppHost.waitFor(installation::isComplete, 20);
        assertTrue(installation.isSuccessful());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start subscribes and records a topic ending in "_en", taken from the default
        // language.
        assertTrue(prefs.getBoolean("subscribed", false));
        assertEquals("violin.learning.lessons.beginners_en", prefs.getString("subscribedTopic", null));
        // Changing the language and starting again must leave the stored topic unchanged, since
        // the subscription is made only once.
        prefs.edit().putString("languageset", "fr").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("violin.learning.lessons.beginners_en", prefs.getString("subscribedTopic", null));
    }
}
