/*
 * Drives MainActivity, OnBoardingMainActivity and PremiumOneTime through purchases delivered by
 * StandInBilling. It checks what they leave behind: the package-named preferences, the static
 * AppDataManager fields, dialogs, started activities, alarms and notifications. Several of those
 * fields are static and outlive each activity, so resetStatics runs both before and after every
 * test, and the splash flag is forced on and restored around each test. The helpers share one
 * pattern: act, then idle the main looper so that posted work and listener callbacks have run
 * before anything is asserted. Intents are read from Robolectric's started-activity queue, and
 * each read drains it.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.StandInBilling;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium: prices, the seven-day pass, purchases and restore, the one-time offer, the upsell and the ad. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPremiumTest {
    /**
     * Product ids as the billing code knows them; tests pass them to buy() to deliver a purchase
     * of that product.
     */
    private static final String LIFETIME = "rstream_premium__iap_ios3", PASS = "unlockappfull_7_iap_ios4";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same package-named file the activity uses; tests seed keys such as appOpenedtime here
     * before open(), so the activity reads them on creation.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    private boolean splashShown;

    @Before
    public void keepSplashOut() throws Exception {
        AppHost.startProviders(app);
        // The home splash (another issue) is taken as shown already: its late reply and dialog stay out of these tests.
        splashShown = MainActivity.splashShownOnce;
        MainActivity.splashShownOnce = true;
    }

    @After
    public void restoreSplash() {
        MainActivity.splashShownOnce = splashShown;
    }

    @Before
    @After
    public void resetStatics() {
        StandInBilling.reset();
        AppDataManager.premiumUnlocked = false;
        AppDataManager.monthlyPrice = null;
        AppDataManager.priceMacro = null;
        MainActivity.showOneTimeOnOpen = true;
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then runs what that
     * posted at the current clock time, without advancing the clock.
     */
    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Drains the queue up to the first intent for cls and returns it, or returns null after
     * draining everything; intents skipped on the way cannot be read again.
     */
    private Intent started(Activity from, Class<?> cls) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    /**
     * Clicks the first view whose text contains the resource string, ignoring case; it throws
     * IndexOutOfBoundsException when no view shows that text.
     */
    private static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Delivers either a pending or a completed purchase, then idles the looper so the purchase
     * listener has run before the call returns.
     */
    private static void buy(String productId, boolean pending) {
        if (pending) StandInBilling.purchasePending(productId);
        else StandInBilling.purchase(productId);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Asserts the latest AlertDialog's title, presses its positive button and returns the dialog
     * so the caller can still check its message.
     */
    private static AlertDialog confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * All dialogs shown so far whose layout holds premiumcardview, which marks the premium pop-up;
     * dialogs from earlier opens in the same test are included.
     */
    private static List<Dialog> popups() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.premiumcardview) != null).collect(Collectors.toList());
    }

    @Test
    public void billingConnectStoresTheLifetimeProductsPrice() throws Exception {
        open(new Intent(app, MainActivity.class));
        AppHost.waitFor(() -> prefs.getString("price_macro", null) != null, 10);
        assertEquals(LIFETIME, AppDataManager.premiumProductId);
        // The raw price is stored as text in both the preferences and the static field, and the
        // formatted monthly price must contain 4.99 and match its static copy.
        assertEquals("4990000", prefs.getString("price_macro", null));
        assertEquals("4990000", AppDataManager.priceMacro);
        assertTrue(prefs.getString("monthlyPrice", "").contains("4.99"));
        assertEquals(prefs.getString("monthlyPrice", null), AppDataManager.monthlyPrice);
    }

    @Test
    public void everyThirdOpenWithAKnownPriceOffersTheSevenDayPassAndUnpaidUnlocksNothing() {
        // The assertion messages treat the stored count as one below the open being made. A stored
        // 2 gives the third open, held back only because no price is known yet. A stored 3 gives
        // the fourth, which is no multiple of three, and a stored 5 gives the sixth, which shows
        // the pass pop-up.
        prefs.edit().putInt("appOpenedtime", 2).apply();
        open(new Intent(app, MainActivity.class));
        assertTrue("no price known yet: no pop-up", popups().isEmpty());

        prefs.edit().putInt("appOpenedtime", 3).apply();
        open(new Intent(app, MainActivity.class));
        assertTrue("fourth open: no pop-up", popups().isEmpty());

        prefs.edit().putInt("appOpenedtime", 5).apply();
        open(new Intent(app, MainActivity.class));
        Dialog popup = popups().get(0);
        assertTrue(popup.isShowing());
        // Tapping the card closes the pop-up but delivers no purchase, so no flag and no pass date
        // may appear.
        popup.findViewById(R.id.premiumcardview).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("premiumapp", false) || prefs.getBoolean("purchased", false) || AppDataManager.premiumUnlocked);
        assertEquals("", prefs.getString("fullAppConsumablePurchaseDate", ""));
    }

    @Test
    public void completedPurchasesUnlockByKindAndPendingOnesWait() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        // A pending purchase gets the sorry dialog and unlocks nothing until it completes.
        buy(LIFETIME, true);
        confirm("Sorry, Your purchase is still pending");
        assertFalse(prefs.getBoolean("premiumapp", false) || AppDataManager.premiumUnlocked);

        buy("all_articles_unlock", false);
        AlertDialog articles = confirm(app.getString(R.string.congrats));
        assertEquals(app.getString(R.string.all_articles_unlocked), shadowOf(articles).getMessage().toString());
        // Unlocking all articles restarts through SplashScreen with the article page link, without
        // its scheme, and leaves premium off.
        Intent splash = started(main, SplashScreen.class);
        assertEquals("deeplink.example/PageArticle", splash.getStringExtra("link"));
        assertFalse(prefs.getBoolean("premiumapp", false));

        // A fresh activity, so started() below sees only what the lifetime purchase starts.
        main = open(new Intent(app, MainActivity.class));
        buy(LIFETIME, false);
        // The flags are already set before the welcome dialog is confirmed; confirming it restarts
        // MainActivity with target none and finishes this activity.
        assertTrue(prefs.getBoolean("premiumapp", false) && prefs.getBoolean("purchased", false) && AppDataManager.premiumUnlocked);
        confirm(app.getString(R.string.welcome_premium));
        assertEquals("none", started(main, MainActivity.class).getStringExtra("target"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSevenDayPassUnlocksForSevenDaysOnlyAndNeverForLife() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        buy(PASS, false);
        confirm(app.getString(R.string.welcome_premium));
        assertFalse(prefs.getString("fullAppConsumablePurchaseDate", "").isEmpty());
        assertFalse(prefs.getBoolean("purchased", false));
        Intent onboarding = started(main, OnBoardingMainActivity.class);
        assertEquals("none", onboarding.getStringExtra("target"));

        // The offer opened after the pass: a pass delivered to its purchase listener is no lifetime purchase.
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, onboarding).setup().get();
        tap(offer, R.string.core_buy);
        // Buying the pass from the offer screen must neither mark a lifetime purchase nor close
        // the offer.
        buy(PASS, false);
        assertFalse(prefs.getBoolean("purchased", false) || offer.isFinishing());

        // With the static flag cleared, the next open has to rebuild premium from the stored pass
        // date.
        AppDataManager.premiumUnlocked = false;
        open(new Intent(app, MainActivity.class));
        assertTrue(prefs.getBoolean("ConsumablePremiumFullApp", false) && prefs.getBoolean("premiumapp", false));

        // Exactly seven days before now, written as yyyy-MM-dd HH:mm:ss; the test expects the pass
        // to have run out at that boundary.
        String weekAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        prefs.edit().putString("fullAppConsumablePurchaseDate", weekAgo).apply();
        open(new Intent(app, MainActivity.class));
        // With defaults of true, both keys must be present and false, not merely absent.
        assertFalse(prefs.getBoolean("ConsumablePremiumFullApp", true) || prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void ownedPremiumIsRestoredOnANewInstallWithOneWelcomeBack() {
        open(new Intent(app, MainActivity.class));
        buy(LIFETIME, false);
        // commit() writes synchronously; together with the cleared static flag, the next open
        // starts like a new install that still owns the product in billing.
        prefs.edit().clear().commit();
        AppDataManager.premiumUnlocked = false;

        MainActivity main = open(new Intent(app, MainActivity.class));
        assertTrue(prefs.getBoolean("premiumapp", false) && prefs.getBoolean("purchased", false) && AppDataManager.premiumUnlocked);
        AlertDialog back = confirm(app.getString(R.string.welcome_premium_back));
        assertNotNull(started(main, SplashScreen.class));

        AppDataManager.premiumUnlocked = false;
        open(new Intent(app, MainActivity.class));
        // No new AlertDialog has appeared since the welcome back, so a second open does not repeat
        // it.
        assertSame(back, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oneTimeOfferRemindsDailyWhenAllowedAndRestartsAfterBuying() {
        prefs.edit().putBoolean("introductoryshow", true).apply();
        MainActivity main = open(new Intent(app, MainActivity.class));
        Intent offerIntent = started(main, PremiumOneTime.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));

        PremiumOneTime offer = Robolectric.buildActivity(PremiumOneTime.class, offerIntent).setup().get();
        tap(offer, R.string.core_close);
        assertNull("notifications not allowed: no reminder", alarms.getNextScheduledAlarm());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Each step builds a fresh offer from the same intent, so the close runs under the
        // permission state set just before it.
        offer = Robolectric.buildActivity(PremiumOneTime.class, offerIntent).setup().get();
        tap(offer, R.string.core_close);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A daily repeating alarm whose PendingIntent targets sendNotification.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(sendNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // Firing the alarm posts notification 203 on the Others channel, and its tap intent
        // reopens MainActivity with the one-time notification extra.
        Notification n = shadowOf(notifications).getNotification(203);
        assertEquals("Others", n.getChannelId());
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra("fromOneTimeNotifiacation", false));
        notifications.cancelAll();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the next day's
        ShadowLooper.idleMainLooper();
        assertEquals("notifications no longer allowed: nothing posted", 0, shadowOf(notifications).size());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        offer = Robolectric.buildActivity(PremiumOneTime.class, offerIntent).setup().get();
        tap(offer, R.string.core_buy);
        // Tapping buy alone does not close the offer; it closes once the purchase has been
        // delivered, which also restarts MainActivity.
        assertFalse(offer.isFinishing());
        buy("onetime_discount_premium", false);
        assertNotNull(started(main, MainActivity.class));
        assertTrue(main.isFinishing() && offer.isFinishing());
    }

    @Test
    public void evenOpensOfferPremiumToFreeUsersWhichBuysTheLifetimeProduct() throws Exception {
        // A stored 3 makes this the fourth open, an even one, which is expected to start the
        // onboarding upsell with one of the three card sources and to record where the buy came
        // from.
        prefs.edit().putInt("appOpenedtime", 3).apply();
        MainActivity main = open(new Intent(app, MainActivity.class));
        Intent onboarding = started(main, OnBoardingMainActivity.class);
        assertTrue(Arrays.asList("fromCardNotifyPremium", "fromCardRibson", "fromCardView").contains(onboarding.getStringExtra("fromCardView")));
        assertNotNull(prefs.getString("PremiumBuyFrom", null));

        AppHost.waitFor(() -> AppDataManager.monthlyPrice != null, 10);
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, onboarding).setup().get();
        ArrayList<View> price = new ArrayList<>();
        // The offer must show the formatted price in exactly one view, matched as contained text
        // with case ignored.
        offer.getWindow().getDecorView().findViewsWithText(price, AppDataManager.monthlyPrice, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, price.size());
        tap(offer, R.string.core_buy);
        buy(AppDataManager.premiumProductId, false);
        assertTrue(prefs.getBoolean("purchased", false) && prefs.getBoolean("premiumapp", false) && offer.isFinishing());
        boolean[] acknowledged = {false};
        // A separate client queries the owned in-app purchases; its callback result is read only
        // after the looper idles, and the first purchase must be acknowledged.
        BillingClient.newBuilder(app).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, owned) -> acknowledged[0] = owned.get(0).isAcknowledged());
        ShadowLooper.idleMainLooper();
        assertTrue("Play refunds an unacknowledged purchase", acknowledged[0]);

        // A premium user gets no upsell, even from the premium reminder.
        main = open(new Intent(app, MainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium"));
        assertNull(started(main, OnBoardingMainActivity.class));
    }

    @Test
    public void videoListOpensAfterTheInterstitialForFreeUsersAndAtOnceForPremium() {
        prefs.edit().putBoolean("showAds", true).apply();
        MainActivity main = open(new Intent(app, MainActivity.class));
        for (boolean premium : new boolean[]{false, true}) {
            prefs.edit().putBoolean("purchased", premium).apply();
            // Cleared on each round, so the log check sees only this call's messages.
            ShadowLog.clear();
            main.showAdThenOpen("violin", "Violin", false, true);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The expected log texts must match exactly, trailing space included.
            String branch = premium ? "else case" : "interstetial listeners ";
            assertTrue(ShadowLog.getLogsForTag("showads").stream().anyMatch(log -> log.msg.equals(branch)));
            Intent list = started(main, SecondMainActivity.class);
            assertTrue(list.getBooleanExtra("videofragment", false));
            assertEquals("violin", list.getStringExtra("code"));
        }
    }
}
