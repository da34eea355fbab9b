/*
 * Acts as the app's home shell. onCreate applies the saved theme and language, checks for store
 * updates and refreshes the flags that depend on purchases. It schedules reminder work, picks one
 * of several bottom or side navigation menus by package name and purchase state, prunes menu items
 * and binds them to the Navigation component, then routes any incoming link. Almost all shared
 * state lives in the SharedPreferences file named after the package and in AppDataManager statics.
 * Play Billing restores and handles purchases, server calls fill language, course and splash data,
 * and static helpers share text or open URLs.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import billing.InAppPurchaseHelper;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.DiscountManager;
import com.aravind.onetimepurchase.OneTimeOffer;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.FavoriteItem;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import cz.msebera.android.httpclient.Header;
import dialogs.StreakDialog;
import helpers.AppDataManager;
import helpers.DeeplinkPatterns;
import localization.LocaleContextWrapper;
import paging.PagingState;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.Tracker;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import violin.learning.lessons.beginners.R;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

/**
 * Implements PurchasesUpdatedListener so the billing client built in onCreate delivers new
 * purchases to onPurchasesUpdated. Nearly every step in this class sits in its own try/catch, so
 * one failure only skips that step and the rest still run.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {
   /**
    * Static, so it keeps its value across MainActivity instances in one process. It starts true,
    * is set true again by the one-time-offer intent extras in onCreate and gates the one-time
    * offer launch there. It is cleared after that block whenever the introductoryshow preference
    * is true.
    */
   public static boolean showOneTimeOnOpen = true;

    /**
     * Created by SplashTask's network callback and shown only after its image loads; onPause
     * dismisses it so a paused activity does not keep the dialog window attached.
     */
    public Dialog splashDialog;

    /**
     * Static counter shared by openVideoList and openArticle; each call increments it, and a
     * multiple of three clears adFlag. Starting at 2, the first open sets adFlag true (2 % 3 is
     * not 0) and leaves 3, so the second open sets it false.
     */
    public static int openCount = 2;
    /**
     * Static, set by openVideoList and openArticle from openCount before each launch; true means
     * the count was not a multiple of three or, in openArticle, that the open came from a push.
     */
    public static boolean adFlag = false;
    /**
     * adLoaded is static and set by loadInterstitialAd's callback, so later MainActivity instances
     * skip a new load while an ad is held; firstAdShown must be false for showAdThenOpen to show
     * the interstitial.
     */
    private static boolean adLoaded = false,firstAdShown = false;
    /**
     * Resolved in onCreate from the main_content_fragment host after setContentView; back
     * handling, link routing and the custom menu listeners all navigate through it, so it must be
     * set before any of them run.
     */
    public NavController navController;

    /**
     * Points at one of several menu variants in the layout, chosen in onCreate; phones show this
     * bottom bar and tablets hide it in favour of navigationView.
     */
    BottomNavigationView bottomNavigation;
    /**
     * drawerLayout and drawerToggle are created only when isPhone is false, so on phones they stay
     * null.
     */
    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Side menu counterpart of bottomNavigation, picked from the same variant set. Many checks
     * below test both views because only one is visible, and findItem returns null for items
     * removed in onCreate.
     */
    private NavigationView navigationView;
    public boolean  readyFlag = true, pendingFlag = true, shownFlag = false;
    public ArrayList<String> tagList = new ArrayList<>();
    /**
     * Built once in onCreate with the analytics tracker and the Firebase instance, and then load()
     * is called on it. It supplies the HTTP client, the query parameters and the loader used
     * later, so those callers fall into their catch blocks if construction failed.
     */
    public AppDataManager appHelper = null;
    public JsonObject remoteConfig = null;
    /**
     * Copied from the launch intent's link extra in onCreate; an empty string means no link, which
     * is the condition that lets the premium dialog and splash logic run.
     */
    public String deeplinkUrl = "";
    public boolean clearCacheOnNextLoad = false;
    /**
     * Holds the current splash's unlimited field as text; only the value true lets a splash whose
     * message was already clicked show again. It is an activity field, so it keeps its value
     * between SplashTask runs.
     */
    String unlimitedSplash = "false";
    String currentPackage = "";
    boolean isDestroyed = false;
    String pendingUrl = "",pendingTitle = "", pendingImage = "",pendingButton = "",
            pendingType = "",pendingTarget = "", pendingCount = "0";
    /**
     * Read from the is_phone boolean resource, which can differ per configuration. It is refreshed
     * in onCreate, onConfigurationChanged and onResume, and it decides whether menu edits go to
     * the bottom bar or to the side menu.
     */
    boolean isPhone = true;
    /**
     * Null until onCreate builds and connects it; loadPrices checks for null, while handlePurchase
     * and queryPurchases rely on it having been built.
     */
    private com.android.billingclient.api.BillingClient billingClient = null;
    /**
     * Holds the most recently posted delayed runnable from openVideoList, openArticle or
     * onBackPressed.
     */
    Runnable pendingRunnable;
    /**
     * Static, so one loaded interstitial is shared by every MainActivity instance in the process;
     * it is set and cleared by loadInterstitialAd's callback.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Assigned partway through onCreate. Code earlier in onCreate reads preferences through
     * getSharedPreferences directly, and the callbacks that use this field run after the
     * assignment.
     */
    SharedPreferences prefs;
    /**
     * Static guard so SplashTask starts at most once per process, even when MainActivity is
     * recreated.
     */
    static boolean splashShownOnce;
    /**
     * Firebase instance handed to AppDataManager; the other analytics calls here fetch
     * FirebaseAnalytics.getInstance themselves.
     */
    private FirebaseAnalytics analytics;

    /**
     * Passed to acknowledgePurchase in handlePurchase; the acknowledgement result is not
     * inspected.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

        }
    };
    /**
     * True between onPause and onResume; the splash image callback checks it so the dialog does
     * not appear while another screen is in front.
     */
    private boolean isPaused = false;
    /**
     * Created in onCreate only when the saved update version code differs from the installed one.
     * onResume uses it to resume an immediate update and skips that step while it is null.
     */
    AppUpdateManager appUpdateManager = null;

    /**
     * Hands any URL to the system with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * non-activity context such as the application context. A failure such as no matching app is
     * caught and logged, so the call then has no visible effect.
     */
    public static void openUrlExternally(String urlString, Context context) {
        // App-scheme links are never passed to the system here: one that handleDeeplink did not
        // match is dropped silently.
        if(urlString.contains("exampleapp://app")) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a periodic reminder every three days, first after two days, once per install. The
     * premiumNotifyEvening flag defaults to true and is cleared before enqueueing. The work is not
     * unique, so that flag is the only guard against duplicates; if enqueue throws after the flag
     * is cleared, no later launch tries again.
     */
    private void schedulePremiumEveningNotify() {
        try {
            if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumNotifyEvening", true)) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();
                PeriodicWorkRequest newPremiumRequest = new PeriodicWorkRequest
                        .Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS).setInitialDelay(2, TimeUnit.DAYS)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .addTag("premiumNotifyEvening")
                        .build();

                WorkManager
                        .getInstance(this)
                        .enqueue(newPremiumRequest);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Schedules one reminder for the next 10:00 local time, once per install, guarded by
     * newPremiumNotify. The delay is computed in milliseconds and then truncated to whole minutes,
     * because the request takes it in TimeUnit.MINUTES.
     */
    private void scheduleNewPremiumNotify() {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, 10);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);

        // Tomorrow's 10:00, used when today's has already passed. Calendar.add rolls into the next
        // month or year, so the last day of a month still gives a correct value.
        Calendar alarmtomorrow = Calendar.getInstance();
        alarmtomorrow.set(Calendar.HOUR_OF_DAY, 10);
        alarmtomorrow.set(Calendar.MINUTE, 0);
        alarmtomorrow.set(Calendar.SECOND, 0);
        alarmtomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Delay to today's 10:00; zero or negative means it has already passed. At 08:30 this is
        // 90 minutes. At 11:00 it is negative, so the value for tomorrow gives 23 hours, which is
        // 1380 minutes.
        long delayMillis = alarmTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();

        if (delayMillis <= 0)
        {delayMillis = alarmtomorrow.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();}

        else
            delayMillis = alarmTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() ;

        // Milliseconds to seconds to minutes with integer division, so a partial minute is
        // dropped: 89 minutes 59 seconds becomes 89. After these lines the variable holds minutes
        // despite its name.
        delayMillis = delayMillis/1000;
        delayMillis = delayMillis/60;

        // The flag is cleared before the request is built, so a later launch never schedules a
        // second copy.
        if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("newPremiumNotify", true)) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();
            OneTimeWorkRequest newPremiumRequest = new OneTimeWorkRequest
                    .Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(delayMillis, TimeUnit.MINUTES)
                    .setConstraints(androidx.work.Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();

            WorkManager.getInstance(this).enqueue(newPremiumRequest);
        }
    }

    /**
     * When shareWith is share, shows the system chooser; otherwise it sends the text straight to
     * that package. If the package is not installed, ActivityNotFoundException is caught and only
     * logged, so the user sees nothing.
     */
    public static void shareTextToPackage(Context context, String shareWith, String url) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");

            try {
                if (shareWith.equals("share")) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share Lune"));
                } else {
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setPackage(shareWith);
                    context.startActivity(sendIntent);
                }
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom share sheet. It lists every activity that handles text/plain ACTION_SEND,
     * drops some packages, creates one explicit labelled intent per handler and orders them. The
     * first becomes the chooser's target and the rest go into EXTRA_INITIAL_INTENTS. If nothing is
     * left, intentList.get(0) throws, and because of the catch no sheet appears.
     */
    public static void shareTextToAllApps(Context context, String url) {
        try {
            Resources resources = context.getResources();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            final PackageManager pm = context.getPackageManager();
            // Flags 0 returns all matching activities, not only default ones; each becomes one
            // entry unless it is filtered out below.
            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            final List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);

                String packageName = info.activityInfo.packageName;

                // Handlers whose package name contains any of these three substrings are left out
                // of the sheet.
                if (((info.activityInfo.packageName.contains("riatech")) || (info.activityInfo.packageName.contains("translate")) || (info.activityInfo.packageName.contains("nfc"))))
                    continue;

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Packages matching these two substrings get text/plain with only the link.
                if ((packageName.contains("facebook")) || (packageName.contains("twitter"))) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                }
                else if ((packageName.contains("android.apps.inbox")) || (packageName.contains("android.gm"))) {
                    // Mail-type packages get message/rfc822 and a fixed subject, so the link
                    // arrives as an email body.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");
                } else {
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_TEXT, url);
                }

                // Ordering rule. A package containing bluetooth is inserted at the front. A known
                // messaging package goes to index min(1, size), so into an empty list it lands at
                // 0 and otherwise right after the first entry, which pushes earlier messaging
                // entries down. The generic messaging substring only counts once the list is
                // non-empty. Everything else is appended.
                if(packageName.contains("bluetooth"))
                    intentList.add(0, new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                else if(((intentList.size() > 0) && packageName.contains("messaging")) || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))
                    intentList.add(Math.min(1, intentList.size()), new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                else
                    intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
            }

            // The first entry becomes the chooser's main intent and is removed so it is not listed
            // twice; the remaining entries are offered as extra initial intents.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_with_friends));
            intentList.remove(0);
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a platform keyword to a fixed package id and shares the URL straight to that app; all,
     * or any unknown keyword, shows the custom share sheet instead. A Referral event carrying the
     * keyword is logged afterwards either way, unless the switch itself throws, as it does for a
     * null keyword.
     */
    public static void shareToPlatform(Context context, String platform, String url) {
        String sharePackageName = "";

        try {
            switch (platform) {
                case "whatsapp":
                    sharePackageName = "com.whatsapp";
                    break;
                case "facebook":
                    sharePackageName = "com.facebook.katana";
                    break;
                case "instagram":
                    sharePackageName = "com.instagram.android";
                    break;
                case "messenger":
                    sharePackageName = "com.facebook.orca";
                    break;
                case "line":
                    sharePackageName = "jp.naver.line.android";
                    break;
                case "wechat":
                    sharePackageName = "com.tencent.mm";
                    break;
                case "telegram":
                    sharePackageName = "org.telegram.messenger";
                    break;
                case "viber":
                    sharePackageName = "com.viber.voip";
                    break;
                case "imo":
                    sharePackageName = "com.imo.android.imoim";
                    break;
                case "snapchat":
                    sharePackageName = "com.snapchat.android";
                    break;
                case "hangout":
                    sharePackageName = "com.google.android.talk";
                    break;
                case "skype":
                    sharePackageName = "com.skype.raider";
                    break;
                case "BBM":
                    sharePackageName = "com.bbm";
                    break;
                case "tumbler":
                    sharePackageName = "com.tumblr";
                    break;
                case "twitter":
                    sharePackageName = "com.twitter.android";
                    break;
                case "kick":
                    sharePackageName = "kik.android";
                    break;
                case "pinterest":
                    sharePackageName = "com.pinterest";
                    break;
                case "vk":
                    sharePackageName = "com.vkontakte.android";
                    break;
                case "flicker":
                    sharePackageName = "com.yahoo.mobile.client.android.flickr";
                    break;
                case "plus":
                    sharePackageName = "com.google.android.apps.plus";
                    break;
                case "gmail":
                    sharePackageName = "com.google.android.gm";
                    break;
                case "all":
                    shareTextToAllApps(context, url);
                    break;
                default:
                    shareTextToAllApps(context, url);
                    break;
            }

            // An empty id means the all-apps sheet already ran in the switch, so no direct share
            // is attempted.
            if(!sharePackageName.isEmpty())
                shareTextToPackage(context, sharePackageName, url);

            try {
                AppDataManager.logEvent("Referral", "User shared referal url", platform, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a streak reminder 24 hours after the first app open of each calendar day. The day
     * is keyed by a dd-MMM-yyyy string, and unique work with REPLACE swaps out any pending
     * reminder. For example, a first open Monday 09:00 schedules Tuesday 09:00. Another open
     * Monday evening matches the seed and does nothing, and the first open Tuesday at 08:00
     * replaces it with Wednesday 08:00.
     */
    private void scheduleStreakNotify() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date currentTime = calendar.getTime();
            // Locale.getDefault can be changed by updateLocale, so the same day can format
            // differently after a language switch, which counts as a new day and schedules a fresh
            // reminder.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String dateText = simpleDateFormat.format(currentTime);

            // The empty default means the very first run always schedules.
            String streakNotifySeed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("streakNotifySeed", "");
            if(!streakNotifySeed.equals(dateText)) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("streakNotifySeed", dateText).apply();

                OneTimeWorkRequest sendStreakNotify = new OneTimeWorkRequest
                        .Builder(WmStreakNotify.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .addTag("StreakNotify")
                        .build();

                WorkManager
                        .getInstance(this)
                        .enqueueUniqueWork("uniqueStreakNotify", ExistingWorkPolicy.REPLACE, sendStreakNotify);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    // Routes app deep links to their screens; anything else is opened externally.
    public void handleDeeplink(String url, String title, Context context) {
        // Each branch below whose link lacks the part after its marker throws a bare Exception,
        // which lands in the outer catch, so a malformed link opens nothing.
        try {
            String link = url;
            String pageTitle = title;
            if (context == getApplicationContext()) context = this; // routes start screens without FLAG_ACTIVITY_NEW_TASK
            Log.d("shareitems", url + " -url " + title);

            // Rewrites the legacy host to the current one so the branch tests below match. For
            // example, a legacy-host link with path category/cakes/x becomes
            // deeplink.example/category/cakes/x.
            if (url.contains("http://cookbook.example/"))
                link = url.replace("http://cookbook.example/", "deeplink.example/");

            // Same normalisation for the app scheme. It runs after the host rewrite, so both forms
            // reach the same branches.
            if (link.contains("exampleapp://app"))
                link = link.replace("exampleapp://app", "deeplink.example");

            // An explicit catdisplayname parameter overrides the passed title. Everything after
            // its first occurrence is URL-decoded, so Easy%20Cakes gives Easy Cakes, and any
            // parameters that follow it end up in the title too.
            try {
                if (link.contains("catdisplayname="))
                    pageTitle = URLDecoder.decode(link.split("catdisplayname=")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every link that reaches this point is logged with the country code before routing,
            // including links that later fail.
            try {
                AppDataManager.logEvent("Deeplink", link, AppDataManager.countryCode, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The branches are plain substring tests checked in order, and each ends with return,
            // so the first marker found in the link decides the route. An app-host link that
            // matches none of them falls through to openUrlExternally.
            if (link.contains("deeplink.example")) {
                if (link.contains("deeplink.example/referralurl/")) {
                    // Element 1 of the pattern split is taken as the target URL to load; fewer
                    // than two parts means nothing followed the marker.
                    String[] splitLink = DeeplinkPatterns.REFERRAL_URL.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    String referralUrl = splitLink[1];
                    // Referral and open-url links relaunch MainActivity with fragment set to
                    // webview. The args bundle carries the URL, a params flag and a title, and
                    // here also a referal flag, for the screen that reads them.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", referralUrl);
                    try {
                        bundle.putString("title", context.getString(R.string.referFriendsTitle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A #noparams marker anywhere in the target turns the params flag off.
                    if (splitLink[1].contains("#noparams"))
                        bundle.putBoolean("params", false);
                    else
                        bundle.putBoolean("params", true);
                    bundle.putBoolean("referal", true);
                    // The passed or decoded title wins; an empty or null one falls back to
                    // AppDataManager.defaultTitle.
                    bundle.putString("title", (pageTitle == null || pageTitle.isEmpty()) ? AppDataManager.defaultTitle : pageTitle);
                    intent.putExtra("args", bundle);
                    context.startActivity(intent);
                    return;
                }

                if (link.contains("deeplink.example/share/")) {
                    String[] splitLink = DeeplinkPatterns.SHARE.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    // After the marker, the first path segment is the platform keyword and the
                    // rest is what gets shared: all/some/path shares some/path through the full
                    // share sheet. At least two segments are needed, otherwise nothing is shared.
                    // replace removes every copy of the keyword plus slash, not only the first.
                    String[] shareParts = splitLink[1].split("/");
                    if (shareParts != null && shareParts.length > 1)
                        shareToPlatform(context, shareParts[0], splitLink[1].replace(shareParts[0] + "/", ""));
                    return;
                }

                if (link.contains("deeplink.example/category/")) {
                    String[] splitLink = DeeplinkPatterns.CATEGORY.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    // The first segment after the marker is the category and is used as both query
                    // and title; a bare category with no further segment opens nothing.
                    String[] categoryParts = splitLink[1].split("/");
                    if (categoryParts != null && categoryParts.length > 1) {
                        String category = categoryParts[0];
                        // isFromTags is false and isFromCategory is true, so an interstitial may
                        // show before the list opens.
                        showAdThenOpen(category, category, false, true);
                    }
                    return;
                }

                if (link.contains("deeplink.example/article/")) {
                    String[] splitLink = DeeplinkPatterns.ARTICLE.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    // As with categories, the article id is the first segment, and a further
                    // segment is required.
                    String[] articleParts = splitLink[1].split("/");
                    // false marks the open as not from a push, so openArticle applies its
                    // open-count rule to adFlag.
                    if (articleParts != null && articleParts.length > 1)
                        openArticle(articleParts[0], false);
                    return;
                }

                // A link to the article list opens the article screen with an empty id.
                if (link.contains("deeplink.example/articles")) {
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (link.contains("deeplink.example/fullAppConsumable")) {
                    try {
                        // Starts the seven-day consumable purchase. The product id comes from
                        // preferences with a built-in default, and handlePurchase later receives
                        // the result through onPurchasesUpdated.
                        new InAppPurchaseHelper(this, this).launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                    } catch (Exception e) {
                        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("fullAppConsumableDeeplinkSplash", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Either premium path opens the onboarding screen through openOnboarding, which
                // also records where the purchase was started from.
                if (link.contains("deeplink.example/buypremium") || link.contains("deeplink.example/premium")) {
                    try {
                        openOnboarding(AppDataManager.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (link.contains("deeplink.example/openurl/")) {
                    String[] splitLink = DeeplinkPatterns.OPEN_URL.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", splitLink[1]);
                    // Same relaunch as the referral branch but without the referal flag; the
                    // openurl2 branch below behaves the same way under its own pattern.
                    bundle.putBoolean("params", !splitLink[1].contains("#noparams"));
                    bundle.putString("title", (pageTitle == null || pageTitle.isEmpty()) ? AppDataManager.defaultTitle : pageTitle);
                    intent.putExtra("args", bundle);
                    context.startActivity(intent);
                    return;
                }

                if (link.contains("deeplink.example/openurl2/")) {
                    String[] splitLink = DeeplinkPatterns.OPEN_URL_2.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    Log.d("shareitems", " mSplitString: " + splitLink[1]);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", splitLink[1]);
                    bundle.putBoolean("params", !splitLink[1].contains("#noparams"));
                    bundle.putString("title", (pageTitle == null || pageTitle.isEmpty()) ? AppDataManager.defaultTitle : pageTitle);
                    intent.putExtra("args", bundle);
                    context.startActivity(intent);
                    return;
                }

                if (link.contains("deeplink.example/openurlexternally/")) {
                    String[] splitLink = DeeplinkPatterns.OPEN_URL_EXTERNALLY.split(link);
                    if (splitLink == null || splitLink.length <= 1)
                        throw new Exception();

                    // The extracted target goes to openUrlExternally, which drops app-scheme
                    // links.
                    openUrlExternally(splitLink[1], context);
                    return;
                }

                // Opens this app's store listing through a market URI and shows a toast first; if
                // no app can handle the URI, the start failure is ignored.
                if (link.contains("deeplink.example/review")) {
                    Intent reviewIntent;
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        reviewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        context.startActivity(reviewIntent);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // Opens the webview screen in feedback mode with an empty URL and a fixed title.
                if (link.contains("deeplink.example/feedback")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("feedback", true);
                    bundle.putString("url", "");
                    bundle.putString("title", "Feedback");
                    intent.putExtra("args", bundle);
                    context.startActivity(intent);
                    return;
                }

                if (link.contains("deeplink.example/goback")) {
                    // Needs an Activity context; the swap at the top of the method provides one
                    // when the application context was passed.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            // Anything not routed above, including links outside the app host, is handed to the
            // system.
            openUrlExternally(link, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loaded interstitial before a video list only when an ad is held, firstAdShown is
     * false, the server-set showAds flag is true and none of the five purchase flags is set. In
     * that case VideoListAdCallback receives the same four arguments. In every other case the list
     * opens at once through openVideoList.
     */
    public void showAdThenOpen (String searchQuery, String searchTitle, boolean isFromTags, boolean isFromCategory) {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), 0);

        Log.d("showads", ((interstitialAd != null) ?"mInterstitialAd not null" : "mInterstitialAd is null"));
        Log.d("showads","firstTimeAdsShown: "+ !firstAdShown);
        Log.d("showads","showAds: "+ sharedPreferences.getBoolean("showAds", false));

        if ( interstitialAd != null
                && !firstAdShown
                && sharedPreferences.getBoolean("showAds", false)
                && !sharedPreferences.getBoolean("purchased", false)
                && !sharedPreferences.getBoolean("monthlySubscribed", false)
                && !sharedPreferences.getBoolean("sixMonthSubscribed", false)
                && !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)
                && !sharedPreferences.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads", "interstetial listeners ");

            interstitialAd.setFullScreenContentCallback(new VideoListAdCallback(this, searchQuery, searchTitle, isFromTags, isFromCategory));
            interstitialAd.show(this);
        }
        else {
            Log.d("showads", "else case");
            openVideoList(searchQuery, searchTitle, isFromTags, isFromCategory);
        }
    }

    /**
     * Creates a new Typeface from assets on every call; createFromAsset throws if the font file is
     * missing.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
    }

    /**
     * Binds both the bottom bar and the side menu to the host fragment's NavController and hides
     * the one the form factor does not use. For three packages it also installs listeners that
     * send the sparkles item to NewAIActivity instead of navigating. bottomNavigation and
     * navigationView must already be chosen; a missing host or view throws into the catch and
     * leaves the menus unbound.
     */
    public void setupNavigation() {
        try {
            Log.d("NavigationCheck", "set up navigation");

            NavHostFragment host = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            NavigationUI.setupWithNavController(bottomNavigation, host.getNavController());
            NavigationUI.setupWithNavController(navigationView, host.getNavController());

            // Phones keep the bottom bar and tablets keep the side menu.
            if (isPhone)
                navigationView.setVisibility(View.GONE);
            else {
                bottomNavigation.setVisibility(View.GONE);
                Log.d("fwefwea", "set up navigation");
            }

            if(getPackageName().equals("beauty.skin.care.app") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")) {
                Log.d("NavigationCheck", "set custom navigation");

                // Replaces the listener that setupWithNavController installed, so the other items
                // must call onNavDestinationSelected themselves below.
                bottomNavigation.setOnItemSelectedListener(new com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("NavigationCheck", "clicked item: " + item.getItemId() + " , sparkle id: " + R.id.sparklesFragment);

                        // Returning false keeps the sparkles item from being shown as selected,
                        // since it opens a separate activity; if the start throws, returning true
                        // marks it selected without navigating.
                        if(item.getItemId() == R.id.sparklesFragment) {
                            try {
                                Intent newAIIntent = new Intent(MainActivity.this, NewAIActivity.class);
                                newAIIntent.putExtra("openAIPage", true);
                                startActivity(newAIIntent);
                                return false;
                            } catch (Exception e) {
                                Log.d("NavigationCheck", "Error: " + e.getMessage());
                                return true;
                            }
                        }

                        NavigationUI.onNavDestinationSelected(item, navController);
                        return true;
                    }
                });

                // Same routing for the side menu used on tablets.
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("NavigationCheck", "1.clicked item: " + item.getItemId() + " , sparkle id: " + R.id.sparklesFragment);

                        if(item.getItemId() == R.id.sparklesFragment) {
                            try {
                                Intent newAIIntent = new Intent(MainActivity.this, NewAIActivity.class);
                                newAIIntent.putExtra("openAIPage", true);
                                startActivity(newAIIntent);
                                return false;
                            } catch (Exception e) {
                                return true;
                            }
                        }

                        NavigationUI.onNavDestinationSelected(item, navController);
                        return true;
                    }
                });
            } else {
                Log.d("NavigationCheck", "set default navigation");

                // Other packages keep the standard listeners; the navController field here was
                // resolved in onCreate from the same host fragment.
                NavigationUI.setupWithNavController(bottomNavigation, navController);
                NavigationUI.setupWithNavController(navigationView, host.getNavController());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks before leaving. Exit calls finishAffinity, which finishes this activity and those below
     * it in the task with the same affinity, and falls back to finish if that throws. Since the
     * dialog is not cancelable, only its buttons close it.
     */
    public void showExitDialog() {
        try {
            new AlertDialog.Builder(MainActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            try {
                                MainActivity.this.finishAffinity();
                            } catch (Exception exception) {
                                MainActivity.this.finish();
                                exception.printStackTrace();
                            }
                        }
                    })

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }).create().show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Offers the seven-day consumable pass when premium is not unlocked. It logs that the dialog
     * is shown, builds it, and makes both cards start the purchase with the product id stored in
     * preferences. The dialog only appears once loadPrices has stored a non-empty price other than
     * 0, yet the shown events are logged even when it does not appear.
     */
    public void showPremiumDialog() {
        Log.e("secondmain", "showing premium options");

        if(!AppDataManager.premiumUnlocked) {
            try {
                // One-element array so the click listeners can set it and the dismiss listener can
                // read it; it records whether a card was tapped.
                final boolean[] clickedInitializeinMainActivity = new boolean[]{false};

                try {
                    Bundle fullAppConsumablePremiumBundle = new Bundle();
                    fullAppConsumablePremiumBundle.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("premiumDialogMainActivity", fullAppConsumablePremiumBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
                try {
                    AppDataManager.logEvent("premium_iap", "premium dialog shown", " Country- " + AppDataManager.countryCode, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                dialog.setContentView(R.layout.flash_dialog_premium);

                CardView premiumCard = (CardView) dialog.findViewById(R.id.premiumcardview);
                CardView premiumImageClick = (CardView) dialog.findViewById(R.id.premiumcardImage);
                CardView maincard = (CardView) dialog.findViewById(R.id.maincardview);

                TextView textFlash = (TextView) dialog.findViewById(R.id.textFlash);
                textFlash.setTypeface(getRobotoTypeface(this));

                TextView textFlash2 = (TextView) dialog.findViewById(R.id.textFlash2);
                Typeface lightTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf");
                textFlash2.setTypeface(lightTypeface);
                // The second line joins two localised strings with a newline.
                textFlash2.setText(getResources().getString(R.string.and_all_other_premium_features)+"\n"+getResources().getString(R.string.for_seven_days));

                TextView maincardText = (TextView) dialog.findViewById(R.id.textView);
                Typeface roboRegularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                maincardText.setTypeface(roboRegularTypeface);
                maincardText.setText(getResources().getString(R.string.get_gold)+" "+getResources().getString(R.string.for_seven_days));

                ((TextView)dialog.findViewById(R.id.topchiptext)).setTypeface(getRobotoTypeface(this));

                TextView textprice = (TextView) dialog.findViewById(R.id.textPrice);
                Typeface  typeface2 = Typeface.createFromAsset(getAssets(),"Roboto-Black_2.ttf");
                textprice.setTypeface(typeface2);

                TextView textPriceOff = (TextView)dialog.findViewById(R.id.textPriceOFF);
                Typeface  priceoffTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf");
                textPriceOff.setTypeface(priceoffTypeface);
                // Adds the strike-through flag to the existing paint flags and keeps the others.
                textPriceOff.setPaintFlags(textPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView textPriceOffpercent = (TextView)dialog.findViewById(R.id.textPriceOFFpercentage);
                Typeface  percentTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
                textPriceOffpercent.setTypeface(percentTypeface);

                // Both cards do the same thing: mark the click, log it, start the purchase and
                // close the dialog. A launch that throws shows a short toast instead.
                premiumCard.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            clickedInitializeinMainActivity[0] = true;
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        try{
                            Bundle fullAppConsumablePurchase21 = new Bundle();
                            fullAppConsumablePurchase21.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", fullAppConsumablePurchase21);
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        try {
                            InAppPurchaseHelper inapp = new InAppPurchaseHelper(MainActivity.this, MainActivity.this);

                            inapp.launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable" );

                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });

                maincard.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            clickedInitializeinMainActivity[0] = true;
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        try{
                            Bundle fullAppConsumablePurchase21 = new Bundle();
                            fullAppConsumablePurchase21.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", fullAppConsumablePurchase21);
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        try {
                            InAppPurchaseHelper inapp = new InAppPurchaseHelper(MainActivity.this, MainActivity.this);

                            inapp.launchPurchase(getSharedPreferences(getPackageName(), 0).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable" );

                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });

                // monthlyPrice is filled by loadPrices from the billing client, so until that
                // query returns the dialog is built but never shown.
                if(AppDataManager.monthlyPrice !=null && !AppDataManager.monthlyPrice.isEmpty() && !AppDataManager.monthlyPrice.equals("0"))
                    dialog.show();

                // Registered after show, which still works because dismissal happens later. It
                // logs a dismissal only when no card was tapped, so purchases and plain closes are
                // counted apart.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try{
                            if(!clickedInitializeinMainActivity[0]){
                                Bundle fullAppConsumablePurchase21 = new Bundle();
                                fullAppConsumablePurchase21.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupDismissed", fullAppConsumablePurchase21);
                            }

                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the base context with the saved language before any resources are resolved, so strings
     * load in that language from the first view. The code comes from languageset, default en, and
     * is turned into new Locale(code).
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            SharedPreferences sharedPrefs = newBase.getSharedPreferences(newBase.getPackageName(), Context.MODE_PRIVATE);
            String languageToLoad = sharedPrefs.getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);

            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, locale));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records PremiumBuyFrom as started from this activity, then opens the onboarding screen with
     * the fromCardView extra.
     */
    void openOnboarding(String productId){
        try {
           getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();
            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates adFlag from openCount, then posts a delayed start of SecondMainActivity in
     * video-list mode with the code, name and tag flag. openCount is shared with openArticle:
     * starting at 2, successive opens set adFlag true, false, true, true, false as the count
     * passes 2, 3, 4, 5, 6.
     */
    public void openVideoList(String code, String effect_name, boolean isTag, boolean isDeeplinkSearch) {
        try {
            Log.d("itemopen", "the code is: "+ code);
            Log.d("itemopen", "the effect_name is: "+ effect_name);

            try {
                if(openCount % 3 == 0)
                    adFlag = false;
                else {
                    try {
                        adFlag = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                openCount++;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // A Handler built without a looper argument binds to the calling thread's looper, so
            // this method must run on a thread that has one, such as the main thread; the start
            // then happens 10 ms later on that thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads", "on going to video list page ");
                    try {
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("videofragment", true);
                        intent.putExtra("code", code);
                        intent.putExtra("name", effect_name);
                        intent.putExtra("sliding", "true");
                        intent.putExtra("tag", isTag);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            pendingRunnable= runnable;

            handler.postDelayed(runnable, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a saved language only when the current configuration is English and differs from it.
     * With config en and saved fr it switches to fr; with config fr nothing happens; with config
     * de nothing happens either, since de is not English. TIRAMISU and later set per-app locales
     * through LocaleManager, and older levels update the resources configuration in place.
     */
    public void updateLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = getLocaleFromConfig(configuration);

            if (currentLocale != null && !currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                // Also changes the process default locale, which the daily seed date formats in
                // this class then follow.
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    if (localeManager != null) {
                        localeManager.setApplicationLocales(new LocaleList(locale));
                    }
                } else {
                    configuration = new Configuration(configuration);
                    configuration.setLocales(new LocaleList(locale));
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the first locale in the configuration's list, or null when reading it throws.
     */
    private Locale getLocaleFromConfig(Configuration configuration) {
        try {
            return configuration.getLocales().get(0);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the lifetime product id from preferences, with a built-in default, stores it in
     * AppDataManager.premiumProductId and queries that one in-app product. On success the
     * formatted price goes to monthlyPrice and the micros value to priceMacro, both mirrored in
     * preferences. It needs prefs and a connected billing client, which is why onCreate calls it
     * from the billing setup callback.
     */
    public void loadPrices(){
        try {
            AppDataManager.premiumProductId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");

            com.google.common.collect.ImmutableList<com.android.billingclient.api.QueryProductDetailsParams.Product> productList =
                    com.google.common.collect.ImmutableList.of(
                            com.android.billingclient.api.QueryProductDetailsParams.Product
                                    .newBuilder()
                                    .setProductId(AppDataManager.premiumProductId)
                                    .setProductType("inapp")
                                    .build()
                    );
            com.android.billingclient.api.QueryProductDetailsParams queryProductDetailsParams =
                    com.android.billingclient.api.QueryProductDetailsParams
                            .newBuilder()
                            .setProductList(productList)
                            .build();

            if(billingClient !=null)
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> list) {
                        // Response code 0 means OK in the billing library; any other code leaves
                        // the stored prices unchanged.
                        if(billingResult.getResponseCode() == 0) {
                            for (com.android.billingclient.api.ProductDetails productDetails : list) {
                                // Products without a one-time offer, such as subscriptions, have
                                // no price to read and are skipped.
                                if(productDetails.getOneTimePurchaseOfferDetails() == null)
                                    continue;

                                String id = productDetails.getProductId();
                                String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                String priceMicros = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());

                                if(id.equals(AppDataManager.premiumProductId)) {
                                    AppDataManager.monthlyPrice = price;
                                    prefs.edit().putString("monthlyPrice", price).apply();

                                    AppDataManager.priceMacro = priceMicros;
                                    prefs.edit().putString("price_macro", priceMicros).apply();
                                }
                            }
                        }
                    }
                });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling depends on the package. For the first listed group the home tab is
     * dietListFragment, and for the rest it is newTrackHomeFragment. From another top tab back
     * returns home, on home it asks to exit, and elsewhere it pops normally. A menu item removed
     * in onCreate makes findItem return null, and the resulting exception reaches the catch, which
     * performs the default back.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.d("backitem", "inside top exitAttempeted : "+exitAttempted);

            if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // The first back press on home sets exitAttempted and posts the exit dialog 1 ms
                // later; later presses on home reach the branch that shows it directly.
                if ((bottomNavigation.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !exitAttempted) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    pendingRunnable= runnable;

                    try {
                        new Handler().postDelayed(runnable, 1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (bottomNavigation.getSelectedItemId() == R.id.articleRead
                || bottomNavigation.getSelectedItemId() == R.id.communityFragment
                || bottomNavigation.getSelectedItemId() == R.id.newHome
                || bottomNavigation.getSelectedItemId() == R.id.settingsFragment2
                || navigationView.getMenu().findItem(R.id.articleRead).isChecked()
                || navigationView.getMenu().findItem(R.id.communityFragment).isChecked()
                || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                || navigationView.getMenu().findItem(R.id.settingsFragment2).isChecked()) {
                    Log.d("backitem", "inside second");

                    // Selects the home item in both menus so the bar and the drawer stay in step,
                    // then navigates there.
                    bottomNavigation.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navController.navigate(R.id.dietListFragment, null);
                } else if (bottomNavigation.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside fourth");

                    try {
                        showExitDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Log.d("backitem", "inside third");

                    super.onBackPressed();
                }
            }
            else {
                if ((bottomNavigation.getSelectedItemId() == R.id.newTrackHomeFragment || navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) && !exitAttempted) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    };
                    pendingRunnable= runnable;

                    try {
                        new Handler().postDelayed(runnable, 1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                else if (getPackageName().equals("baby.led.weaning.cookbook") && (
                        bottomNavigation.getSelectedItemId() == R.id.newHome
                                || bottomNavigation.getSelectedItemId() == R.id.dietListFragment
                                || bottomNavigation.getSelectedItemId() == R.id.babyLed
                                || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                                || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                                || navigationView.getMenu().findItem(R.id.babyLed).isChecked()))
                {
                    // For one package, its extra top tabs return to the newTrackHomeFragment home.
                    Log.d("backitem", "inside second baby");

                    bottomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                }
                else if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (
                        bottomNavigation.getSelectedItemId() == R.id.newHome
                                || bottomNavigation.getSelectedItemId() == R.id.dietListFragment
                                || bottomNavigation.getSelectedItemId() == R.id.onBoardingMainActivity
                                || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                                || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                                || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()))
                {
                    // This branch runs only when the menu has the onboarding item; the null check
                    // keeps findItem from returning null and sending the whole press to the catch.
                    Log.d("backitem", "inside second");

                    bottomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                }
                else if (bottomNavigation.getSelectedItemId() == R.id.newHome
                        || bottomNavigation.getSelectedItemId() == R.id.dietListFragment
                        || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                        || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())
                {
                    Log.d("backitem", "inside second");

                    bottomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                }
                else if (bottomNavigation.getSelectedItemId() == R.id.newTrackHomeFragment || navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) {
                    Log.d("backitem", "inside fourth");

                    try {
                        showExitDialog();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Log.d("backitem", "inside third");

                    super.onBackPressed();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("backitem", "inside catch: "+exception.getMessage());
            super.onBackPressed();
        }
    }

    /**
     * Runs only for configuration changes the manifest declares this activity handles itself. The
     * layout is inflated again and isPhone is read again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_main_fragmented);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            isPhone = (getResources().getBoolean(R.bool.is_phone));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set by the first back press on the home tab; after that, home presses show the exit dialog
     * directly.
     */
    boolean exitAttempted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // setTheme has to run before super.onCreate for the premium theme to reach the
            // inflated views.
            if(getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        try {
            // Non-English choices go through updateLocale before the layout inflates.
            final String currentLocale = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(currentLocale);

            if(!currentLocale.equals("en"))
                updateLocale(this, locale);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragmented);

        try{
            // Checks for store updates only when this version code differs from the one
            // onUpdateAvailable saved, so the prompt is offered once per installed version.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = pinfo.versionCode;

            int savedUpdateVersionCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("updateVersionCode", 0);
            if(savedUpdateVersionCode != currentVersionCode) {
                appUpdateManager = AppUpdateManagerFactory.create(this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateAvailable(currentVersionCode, appUpdateInfo));
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        try{
            // Cleared on every open of this activity.
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumFromSettings", false).apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // One-time migration on the first launch that runs this code: free users get
        // newAssistantParameter, and anyone with a purchase flag gets assistantNewPremium.
        if(getSharedPreferences(getPackageName(), 0).getBoolean("makeOldUserPurchaseCheck", true)) {
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("makeOldUserPurchaseCheck", false).apply();

            if(!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false))
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("newAssistantParameter", true).apply();
            else
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("assistantNewPremium", true).apply();
        }

        try {
            isPhone = (getResources().getBoolean(R.bool.is_phone));
        } catch (Exception e){
            e.printStackTrace();
        }

       try {
            // Mobile Ads is initialised on a background thread so onCreate is not blocked, while
            // the interstitial load is requested at once on the main thread.
            new Thread(()->{ initAds(); }).start();

            loadInterstitialAd();
        }
        catch (Exception e){
            e.printStackTrace();
        }

       try {
            String notifyreceived = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive", "abc");
            Log.d("notifyreceive", notifyreceived);
       } catch (Exception e) {
            e.printStackTrace();
       }

        try {
            // The seven-day pass runs from the purchase time handlePurchase stored as yyyy-MM-dd
            // HH:mm:ss, counted in whole days. 6 days 23 hours gives 6, which keeps
            // ConsumablePremiumFullApp and premiumapp true, while 7 days or more sets both false.
            // A date that fails to parse throws into the catch and leaves both flags unchanged.
            String consumablePurchaseDate = getSharedPreferences(getPackageName(), 0).getString("fullAppConsumablePurchaseDate", "");
            if(!consumablePurchaseDate.equals("")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date startDate = dateFormat.parse(consumablePurchaseDate);

                long curTime = System.currentTimeMillis();
                long time = curTime - ((startDate != null) ? startDate.getTime() : 0);
                long days = time / (1000 * 60 * 60 * 24);
                long minutes = time / (1000 * 60);

                if (days < 7) {
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumapp", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumapp", false).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // premiumTaken is recomputed from the four purchase flags on every open.
            scheduleNewPremiumNotify();
            schedulePremiumEveningNotify();
            scheduleStreakNotify();
            if (!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false))
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", false).apply();
            else
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", true).apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // A nonzero TempAppOpenedtime was saved by the promoOneTime branch below before it forced
        // appOpenedtime to 1. The relaunched instance puts the saved count back and clears the
        // temporary value. Example: with count 7, the promo link forces 1 and saves 7, the new
        // instance restores 7, and the increment later makes it 8.
        if(getSharedPreferences(getPackageName(), 0).getInt("TempAppOpenedtime", 0) != 0) {
            Log.d("deeplinkCheck","fromPromoOneTime- appOpenedTime " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
            getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", (getSharedPreferences(getPackageName(), 0).getInt("TempAppOpenedtime", 1))).apply();
            getSharedPreferences(getPackageName(), 0).edit().putInt("TempAppOpenedtime", 0).apply();
        }

        if(getIntent().getData() != null) {
            Uri data = getIntent().getData();
            String path = data.getPath();
            Log.d("deeplinkCheck", "host: "+data.getHost() + " , path: " +data.getPath());

            // The promo path relaunches MainActivity with fromPromoOneTime and finishes this
            // instance, so the rest of onCreate does not run here.
            if(path !=null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");

                int appOpenedTime = getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 1);

                getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), 0).edit().putInt("TempAppOpenedtime", appOpenedTime).apply();

                Intent splash = new Intent(this, MainActivity.class);
                splash.putExtra("fromPromoOneTime", true);
                startActivity(splash);
                finish();
                return;
            }
            else if(path !=null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");

                // The privacy path opens the terms screen on top, and this onCreate carries on.
                Intent privacypage = new Intent(this, PrivacyAndTerms.class);
                privacypage.putExtra("privacy", "privacy");
                startActivity(privacypage);
            }
        }

        Log.d("deeplinkCheck","appOpenedtime " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));

        try {
            // These extras only record state or analytics events; none of them changes the screen.
            if (getIntent().getBooleanExtra("enterFreeOnboarding", false)) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }

            if (getIntent().getBooleanExtra("fromEnterPremiumIntro", false)) {
                try {
                    Bundle notificationEnterAppBundle = new Bundle();
                    notificationEnterAppBundle.putString("language", Locale.getDefault().getLanguage());
                    notificationEnterAppBundle.putString("fromEnterPremium","Intro");
                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", notificationEnterAppBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumIntro");
            }
            if (getIntent().getBooleanExtra("fromEnterPremiumHome", false)) {
                try {
                    Bundle notificationEnterAppBundle = new Bundle();
                    notificationEnterAppBundle.putString("language", Locale.getDefault().getLanguage());
                    notificationEnterAppBundle.putString("fromEnterPremium","Home");
                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", notificationEnterAppBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumHome");
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        try {
            // Opening the app cancels pending reminder work under these three tags.
            WorkManager.getInstance(MainActivity.this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(MainActivity.this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(MainActivity.this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must follow setContentView, since it looks up the host fragment in the inflated
            // layout.
            navController = Navigation.findNavController(MainActivity.this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("isphone", "" + (getResources().getBoolean(R.bool.is_phone)));
        // Tablets use a drawer for the side menu, and syncState makes the toggle match the
        // drawer's current state.
        if (!isPhone) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(MainActivity.this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        try {
            // Free users get the premium menu variant with a two-in-three chance, when p is 1 or
            // 2. The listed packages force p to 0 and always use their own variant. The variants
            // not chosen are hidden so only one menu is on screen.
            int p = new Random().nextInt(3);
            if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep") || getPackageName().equals("baby.led.weaning.cookbook") || getPackageName().equals("learn.all.anime.drawing") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut") || getPackageName().equals("beauty.skin.care.app"))
                p = 0;

            if (!getSharedPreferences(getPackageName(), 0).getBoolean("purchased",  false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false) && p != 0) {
                bottomNavigation = findViewById(R.id.nav_view_premium);
                navigationView = findViewById(R.id.navigation_view_premium);

                Log.d("fwefwea", "when premium isPhone: "+isPhone);
                if (isPhone)
                    bottomNavigation.setVisibility(View.VISIBLE);
                else
                    navigationView.setVisibility(View.VISIBLE);

                // Hides the other variants for the active form factor; a view missing from the
                // layout throws into the catch.
                try {
                    if (isPhone) {
                        ((BottomNavigationView) findViewById(R.id.nav_view_keto)).setVisibility(View.GONE);
                        ((BottomNavigationView) findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    }
                    else {
                        ((NavigationView) findViewById(R.id.navigation_view_keto)).setVisibility(View.GONE);
                        ((NavigationView) findViewById(R.id.navigation_view)).setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")|| getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNavigation = findViewById(R.id.nav_view_athul);
                        navigationView = findViewById(R.id.navigation_view_athul);

                        if (isPhone)
                            bottomNavigation.setVisibility(View.VISIBLE);
                        else
                            navigationView.setVisibility(View.VISIBLE);

                        // The community tab is kept only while the server-set showNewAndHot flag,
                        // written by SplashTask, is true. On a fresh install it is still false, so
                        // the tab can appear only from a later launch.
                        if (!getSharedPreferences(getPackageName(), 0).getBoolean("showNewAndHot", false)) {
                            if (isPhone)
                                bottomNavigation.getMenu().removeItem(R.id.communityFragment);
                            else
                                navigationView.getMenu().removeItem(R.id.communityFragment);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                    bottomNavigation = findViewById(R.id.nav_view_baby);
                    navigationView = findViewById(R.id.navigation_view_baby);

                    if (isPhone)
                        bottomNavigation.setVisibility(View.VISIBLE);
                    else
                        navigationView.setVisibility(View.VISIBLE);

                    // This package's own tab is kept for English only.
                    final String currentLocale = getSharedPreferences(getPackageName(), 0).getString("languageset", "en");
                    if (!currentLocale.equals("en")) {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.babyLed);
                        else
                            navigationView.getMenu().removeItem(R.id.babyLed);
                    }

                    if (!getSharedPreferences(getPackageName(), 0).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.communityFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                    }

                    Log.d("fwefwea", "babyled view");
                } else if (getPackageName().equals("learn.all.anime.drawing")||getPackageName().equals("beauty.skin.care.app")||getPackageName().equals("com.ixnonor.hairstyles")||getPackageName().equals("men.hairstyle.haircut")) {
                    bottomNavigation = findViewById(R.id.nav_view_sparkle);
                    navigationView = findViewById(R.id.navigation_view_sparkle);
                    if (isPhone)
                        bottomNavigation.setVisibility(View.VISIBLE);
                    else
                        navigationView.setVisibility(View.VISIBLE);

                    Log.d("itemName", "bottom navigation view");
                    Log.d("fwefwea", "babyled view");
                } else {
                    bottomNavigation = findViewById(R.id.nav_view_keto);
                    navigationView = findViewById(R.id.navigation_view_keto);

                    if (isPhone)
                        bottomNavigation.setVisibility(View.VISIBLE);
                    else
                        navigationView.setVisibility(View.VISIBLE);

                    if (!getSharedPreferences(getPackageName(), 0).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.communityFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                    }

                    Log.d("fwefwea", "keto view");
                }

                // The plain nav_view variant is always hidden here, and the community check runs
                // again for whichever variant was chosen.
                try {
                    if (isPhone)
                        ((BottomNavigationView) findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    else
                        ((NavigationView) findViewById(R.id.navigation_view)).setVisibility(View.GONE);

                    if (!getSharedPreferences(getPackageName(), 0).getBoolean("showNewAndHot", false)) {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.communityFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after the variant is chosen so the listeners attach to the visible menus.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Search is removed everywhere except three listed packages.
            if( !getPackageName().equals("com.ixnonor.beautyvideos")
                    && !getPackageName().equals("com.ixnonor.crafts")
                    && !getPackageName().equals("com.ixnonor.hairstyles")) {
                if (isPhone)
                    bottomNavigation.getMenu().removeItem(R.id.searchFragment2);
                else
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first listed group starts on the course tab and drops newTrackHomeFragment, and
            // one package starts on its own tab. Others drop the course tab when courseLangs does
            // not contain the chosen language code. That is a substring test on the raw string, so
            // courseLangs en,fr keeps the tab for fr.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")|| getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                bottomNavigation.setSelectedItemId(R.id.dietListFragment);
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

                if (isPhone)
                    bottomNavigation.getMenu().removeItem(R.id.newTrackHomeFragment);
                else
                    navigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                navController.navigate(R.id.dietListFragment, null);
            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea", "babyled");

                bottomNavigation.setSelectedItemId(R.id.babyLed);
                navigationView.getMenu().findItem(R.id.babyLed).setChecked(true);
                navController.navigate(R.id.babyLed, null);
            }
            else if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"))) {
                if (isPhone)
                    bottomNavigation.getMenu().removeItem(R.id.dietListFragment);
                else
                    navigationView.getMenu().removeItem(R.id.dietListFragment);
            }

            Log.d( "OpeningPage",  ""+ getIntent().getBooleanExtra("showCalorieTracker", false));
            // This extra opens NewAIActivity on top once the menus are ready.
            if(getIntent().getBooleanExtra("showCalorieTracker", false)) {
                try{
                    Log.d( "OpeningPage", "main actviity");
                    Intent intent = new Intent(this, NewAIActivity.class);
                    intent.putExtra("openAIPage", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            FirebaseAnalytics.getInstance(this).logEvent("Reached_Mainactivity", null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // For non-English users or any listed package, search is removed. The article tab is
        // removed too, unless one of the two named switch cases runs in one of its listed
        // languages. Example: the first case keeps the tab for fr and drops it for de, and every
        // other package reaching the switch loses it.
        final String currentLocale = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        if(!currentLocale.equals("en") || getPackageName().equals("com.recipes.cookingvideos")|| getPackageName().equals("learn.instruments.free")|| getPackageName().equals("korean.skin.care.face.routine")|| getPackageName().equals("rstream.scarf.hijabs")
                ||getPackageName().equals("learn.languages.free")
                ||getPackageName().equals("songs.music.videos.stream")
                ||getPackageName().equals("live.stream.games.esports")
                ||getPackageName().equals("gameplay.guides.reviews.tips")
                ||getPackageName().equals("sing.songs.learn.singing")
                ||getPackageName().equals("violin.learning.lessons.beginners")
                ||getPackageName().equals("comics.manga.reviews.toon")
                ||getPackageName().equals("men.grooming.tips.skincare")
                ||getPackageName().equals("manga.comics.music.toon")
                ||getPackageName().equals("speak.spanish.learning.apps")
                ||getPackageName().equals("learn.drawing.tattoos")
                ||getPackageName().equals("outfit.planner.ideas.fashion")
                ||getPackageName().equals("short.hairstyles.steps")
                ||getPackageName().equals("diy.recycled.craft.ideas")
                ||getPackageName().equals("cocktails.mixed.drinks")
                ||getPackageName().equals("com.ixnonor.travel")
                ||getPackageName().equals("watch.memes.funny.videos")

                ||getPackageName().equals("book.summaries.read.novel")
                ||getPackageName().equals("draw.anime.girl.ideas")
                ||getPackageName().equals("car.racing.videos.bike")
                || getPackageName().equals("learn.draw.princess.step")
                || getPackageName().equals("speak.learn.french.apps")
                || getPackageName().equals("guided.meditation.for.work")
                || getPackageName().equals("app.guided.meditation.focus")
                || getPackageName().equals("com.ixnonor.booksummaries")
                ||getPackageName().equals("speak.learn.korean.apps")
                ||getPackageName().equals("ketorecipes.vegetarian")
                ||getPackageName().equals("learn.magic.tricks")
                ||getPackageName().equals("learn.japanese.language.speak")
                ||getPackageName().equals("salad.recipes.weightloss")
                ||getPackageName().equals("yoga.weightloss.workout")
                ||getPackageName().equals("funny.animal.videos")
                ||getPackageName().equals("healthy.recipes.mealplans")
                ||getPackageName().equals("jump.rope.training")
                ||getPackageName().equals("kitty.funny.cat.videos")
                ||getPackageName().equals("dance.weightloss.workout")
                ||getPackageName().equals("learn.english.speaking.today")
                ||getPackageName().equals("tasty.cake.recipe.book")
                ||getPackageName().equals("dance.workouts.cardio.aerobic")
                ||getPackageName().equals("low.carb.weightloss.plan")
                ||getPackageName().equals("aerobics.workout.weightloss")
                ||getPackageName().equals("workout.for.women.female.fitness")
                ||getPackageName().equals("com.ixnonor.crockpotrecipes")
                ||getPackageName().equals("home.diy.idea")
                ||getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise")
                ||getPackageName().equals("summaries.self.help.books")
                ||getPackageName().equals("comics.toon.superheros.daily")
                ||getPackageName().equals("draw.glow.mandalas")
                ||getPackageName().equals("learn.crafts.diy.arts")
                ||getPackageName().equals("com.ixnonor.lifehacks")) {

            try {
                if (isPhone)
                    bottomNavigation.getMenu().removeItem(R.id.searchFragment2);
                else
                    navigationView.getMenu().removeItem(R.id.searchFragment2);

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                switch (getPackageName()) {
                    case "com.ixnonor.ketorecipes": {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")){
                            if (isPhone)
                                bottomNavigation.getMenu().removeItem(R.id.articleRead);
                            else
                                navigationView.getMenu().removeItem(R.id.articleRead);
                        }

                        break;
                    }

                    case "learn.all.anime.drawing": {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")){
                            if (isPhone)
                                bottomNavigation.getMenu().removeItem(R.id.articleRead);
                            else
                                navigationView.getMenu().removeItem(R.id.articleRead);
                        }

                        break;
                    }

                    default: {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.articleRead);
                        else
                            navigationView.getMenu().removeItem(R.id.articleRead);

                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The grouping tab's data comes only from GroupingFragment's fetch: run it without a screen.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(new com.ixnonor.crafts.fragment.grouping.GroupingFragment(), null).commit();
        try {
            // The grouping tab is shown only when groupingDatas holds JSON with a home object
            // whose groups array is non-empty. An empty string, a missing home or groups, or an
            // empty array removes it. Text that is not valid JSON throws into the catch and leaves
            // the tab in place.
            if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", "").equals("")) {
                if (isPhone)
                    bottomNavigation.getMenu().removeItem(R.id.groupingFragment);
                else
                    navigationView.getMenu().removeItem(R.id.groupingFragment);
            }
            else
            {
                JSONObject jobj = new JSONObject(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", ""));
                if(jobj.has("home")) {
                    jobj = jobj.getJSONObject("home");
                    if(jobj.has("groups")) {
                        if(jobj.getJSONArray("groups").length() <= 0) {
                            if (isPhone)
                                bottomNavigation.getMenu().removeItem(R.id.groupingFragment);
                            else
                                navigationView.getMenu().removeItem(R.id.groupingFragment);
                        }
                    }
                    else {
                        if (isPhone)
                            bottomNavigation.getMenu().removeItem(R.id.groupingFragment);
                        else
                            navigationView.getMenu().removeItem(R.id.groupingFragment);
                    }
                }
                else {
                    if (isPhone)
                        bottomNavigation.getMenu().removeItem(R.id.groupingFragment);
                    else
                        navigationView.getMenu().removeItem(R.id.groupingFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A launch from course selection opens the course tab and checks it in both menus.
        if(getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNavigation.setSelectedItemId(R.id.dietListFragment);
            navController.navigate(R.id.dietListFragment, null);
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
            navController.navigate(R.id.dietListFragment, null);

            Log.d("afawefaw", "inside bottom");
        }

        try {
            // Each of these extras reopens the one-time offer path even after the static flag was
            // cleared.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false))
                showOneTimeOnOpen = true;

            if (getIntent().getBooleanExtra("fromOneTimeArticle", false))
                showOneTimeOnOpen = true;

            if(getIntent().getBooleanExtra("fromPromoOneTime", false))
                showOneTimeOnOpen = true;

            // appOpenedtime counts every create that gets this far; an instance that handled a
            // promo link returned earlier, so only its relaunch is counted.
            int appOpenedTime = getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0);
            appOpenedTime = appOpenedTime + 1;
            getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", appOpenedTime).apply();

            // The one-time offer needs the flag, a network connection, introductoryshow set and
            // the premium theme flag unset.
            if(showOneTimeOnOpen && isNetworkAvailable(MainActivity.this) && getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false) ) {
                Log.d("calendartime","morning data is "+ getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0)+" the data : "+ getString(R.string.premium_discount));
                // Handed to DiscountManager for restarting the app: it starts a fresh MainActivity
                // in a cleared task and finishes this one even when the start throws.
                OneTimeOffer.RestartListener listener = new OneTimeOffer.RestartListener() {
                    @Override
                    public void restart(Context context) {
                        try{
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(intent);
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        finally {
                            finish();
                        }
                    }
                };

                // Handed to the offer flow. When notification permission is granted it sets a
                // daily repeating alarm, starting now, that broadcasts to sendNotification.
                // Request code 106 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so
                // calling it again replaces the alarm instead of adding one.
                PremiumOneTime.NotificationListener notificationListener = new PremiumOneTime.NotificationListener() {
                    @Override
                    public void sendOneTimeNotification() {
                        try {
                            Log.d("calendartime","sendOneTimeNotification is inside listener ");
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                Calendar calendar = Calendar.getInstance();
                                Log.d("calendartime","morning "+calendar.getTimeInMillis()+" , "+calendar.getTime());

                                Intent intent = new Intent(MainActivity.this, sendNotification.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                AlarmManager alarmManager = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            }
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                };

                try {
                    // After the increment, the offer opens on the first, second or fifth counted
                    // open: counts 1, 2 and 5 pass, while 3, 4 and 6 onward do not.
                    if( getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) < 3 || (getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) == 5)) {

                        Log.d("deeplinkCheck","fromPromoOneTime- ontop appOpenedTime " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));

                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        // DiscountManager gets the package name and both listeners before the
                        // offer screen starts.
                        DiscountManager discountManager = new DiscountManager();
                        discountManager.init(getPackageName(), notificationListener, MainActivity.this, listener);

                        Intent inApp = new Intent(MainActivity.this, PremiumOneTime.class);
                        inApp.putExtra("packageId", "keto.weightloss.diet.plan");

                        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false))
                            inApp.putExtra("fromOneTimeNotifiacation", true);

                        if (getIntent().getBooleanExtra("fromOneTimeArticle", false))
                            inApp.putExtra("fromOneTimeArticle", true);

                        startActivity(inApp);

                        try {
                            Bundle oneTimeNotificationOpened1 = new Bundle();
                            oneTimeNotificationOpened1.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("oneTimeNotificationOpened", oneTimeNotificationOpened1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        try {
            // Clears the static flag once introductoryshow is set, so later MainActivity instances
            // in this process skip the offer unless an extra sets it again.
            if( getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow", false) ){
                showOneTimeOnOpen = false;
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        currentPackage = getPackageName();

        try {
            if (getIntent().hasExtra("link"))
                deeplinkUrl = getIntent().getStringExtra("link");
            Log.d("shareitems",deeplinkUrl+" is link ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // prefs is usable from here on; code above this point reads preferences directly.
            prefs = getSharedPreferences(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
             // Pending purchases are enabled and this activity is the purchases listener. On a
             // successful setup it restores owned purchases and loads prices; a disconnect is
             // ignored, and nothing in this class reconnects.
             billingClient = com.android.billingclient.api.BillingClient.newBuilder(MainActivity.this)
                    .enablePendingPurchases()
                    .setListener(MainActivity.this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0){
                        try{
                            MainActivity.this.queryPurchases();
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                        try{
                            MainActivity.this.loadPrices();
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            createNotificationChannels();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Tracker tracker = null;

        try {
            // The cast fails if the application object is another class, which leaves tracker null
            // for AppDataManager.
            AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
            tracker = analyticsApplication.getTracker();
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Created only once per activity; load() follows, and the fetches below depend on it.
            if(appHelper == null) {
                appHelper = new AppDataManager(this, tracker, analytics);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            appHelper.load();
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            fetchAppLanguages();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The course list is fetched when none is cached, otherwise once per calendar day.
            // CourseVisibleSeed holds the last fetch date and is written before the request, so
            // after a failed fetch the next try waits until the next day.
            if(isNetworkAvailable(this)) {
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    fetchCourseList();
                } else {
                    Calendar cal = Calendar.getInstance();
                    Date currentLocalTime = cal.getTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String currentDate = simpleDateFormat.format(currentLocalTime);

                    String courseVisibleSeed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");
                    if (!courseVisibleSeed.equals(currentDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", currentDate).apply();
                        fetchCourseList();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // This extra language list is fetched for a single package only.
            if (isNetworkAvailable(this) && getPackageName().equals("learn.dance.move.step"))
                fetchLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Topic subscriptions run once per install, guarded by subscribed. They cover all,
            // apppromotion, package plus language (package p in fr gives p_fr, also saved as
            // subscribedTopic), sim_ plus the country code, and the topic id. The bare package
            // topic is unsubscribed.
            if (!prefs.getBoolean("subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName()+"_"+ prefs.getString("languageset", "en"));

                prefs.edit().putString("subscribedTopic", getPackageName()+"_"+ prefs.getString("languageset", "en")).apply();

                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                String sim_topic = "sim_"+ AppDataManager.countryCode;
                FirebaseMessaging.getInstance().subscribeToTopic(sim_topic);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppDataManager.topicId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Called here as well as in the setup callback; any exception here is caught.
            queryPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppDataManager.logEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Routes the incoming link by substring, in this order: /articles, /courses/, /homePage,
        // /PageArticle, /fullAppConsumable, /article/ and /hotAndNew. After those come any
        // app-host link and then the legacy openurl2 form. Each routed case logs its own analytics
        // event.
        String searchQuery = "";
        try {
            if (deeplinkUrl != null && deeplinkUrl.contains("/articles")) {
                openArticle("", true);

                try {
                    Bundle notificationArticlesOpenedBundle = new Bundle();
                    notificationArticlesOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationArticlesOpened", notificationArticlesOpenedBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/courses/")) {

                // Course links open the course tab only when courseLangs includes the language;
                // otherwise they land on home.
                if(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"))) {
                    bottomNavigation.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navController.navigate(R.id.dietListFragment, null);

                    try {
                        Bundle notificationCourseOpenedBundle = new Bundle();
                        notificationCourseOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationCourseOpened", notificationCourseOpenedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
                else {
                    bottomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);

                    try {
                        Bundle notificationHomePageOpenedBundle = new Bundle();
                        notificationHomePageOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationHomePageOpened", notificationHomePageOpenedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/homePage")) {
                bottomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(R.id.newTrackHomeFragment, null);

                try {
                    Bundle notificationHomePageOpenedBundle = new Bundle();
                    notificationHomePageOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationHomePageOpened", notificationHomePageOpenedBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/PageArticle")) {
                bottomNavigation.setSelectedItemId(R.id.articleRead);
                navigationView.getMenu().findItem(R.id.articleRead).setChecked(true);
                navController.navigate(R.id.articleRead, null);

                try{
                    Bundle notificationArticlPageOpenedBundle = new Bundle();
                    notificationArticlPageOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationArticlPageOpened", notificationArticlPageOpenedBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/fullAppConsumable")) {
                // A full-app link shows the consumable dialog, which appears only once prices have
                // loaded.
                showPremiumDialog();

                try{
                    Bundle fullAppConsumableDeeplinkBundle = new Bundle();
                    fullAppConsumableDeeplinkBundle.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppConsumableDeeplink", fullAppConsumableDeeplinkBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/article/")) {
                String articleId = deeplinkUrl;

                try {
                    // The id is everything after the first article/: a link ending in article/123
                    // gives 123, and one ending in article/ gives an empty id, which opens the
                    // list.
                    articleId = articleId.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                    articleId = "";
                }

                if (articleId != null && !articleId.isEmpty()) {
                    openArticle(articleId, true);
                } else {
                    openArticle("", true);
                }

                try{
                    Bundle notificationArticleOpenedBundle = new Bundle();
                    notificationArticleOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationArticleOpened", notificationArticleOpenedBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            else if (deeplinkUrl != null && deeplinkUrl.contains("/hotAndNew")) {
                Intent intent = new Intent(this, CommunityActivity.class);
                startActivity(intent);
            }
            else if (deeplinkUrl != null && !deeplinkUrl.isEmpty()  &&  deeplinkUrl.contains("deeplink.example")) {
                // Generic app-host links: tags and category open a list through the ad check,
                // video opens the player, and anything else goes to handleDeeplink.
                String deeplinkSearchTitle = "";

                if (deeplinkUrl.contains("/tags")) {
                    // The part after /tags/ is URL-decoded and used as both query and title, so
                    // tags/easy%20cakes gives easy cakes. A link containing /tags but not /tags/
                    // leaves no second part, and the index error reaches the outer catch.
                    searchQuery = deeplinkUrl.split("/tags/")[1];
                    searchQuery = URLDecoder.decode(searchQuery);
                    deeplinkSearchTitle = searchQuery;
                    showAdThenOpen(searchQuery, deeplinkSearchTitle, true, true);

                    try{
                        Bundle notificationTagsOpenedBundle = new Bundle();
                        notificationTagsOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationTagsOpened", notificationTagsOpenedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
                else if (deeplinkUrl.contains("/category")) {
                    searchQuery = deeplinkUrl.split("/category/")[1];
                    searchQuery = URLDecoder.decode(searchQuery);
                    deeplinkSearchTitle = searchQuery;
                    showAdThenOpen(searchQuery, deeplinkSearchTitle, false, true);

                    try{
                        Bundle notificationCategoryOpenedBundle = new Bundle();
                        notificationCategoryOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationCategoryOpened", notificationCategoryOpenedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
                else if (deeplinkUrl.contains("/video")) {
                    // The decoded text is parsed by FavoriteItem into the code, title and channel
                    // that the player screen needs.
                    searchQuery = deeplinkUrl.split("/video/")[1];
                    searchQuery = URLDecoder.decode(searchQuery);
                    deeplinkSearchTitle = searchQuery;

                    try {
                        FavoriteItem favoriteItem = new FavoriteItem();
                        favoriteItem.parse(searchQuery);
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("playerfragment", true);
                        intent.putExtra("code", favoriteItem.getCode());
                        intent.putExtra("title", favoriteItem.getTitle());
                        intent.putExtra("channel", favoriteItem.getChannel());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Passes the application context; handleDeeplink swaps it for this activity so
                    // started screens stay in this task.
                    handleDeeplink(deeplinkUrl, "push", getApplicationContext());
                    try{
                        Bundle notificationDeeplinkOpenedBundle = new Bundle();
                        notificationDeeplinkOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationDeeplinkOpened", notificationDeeplinkOpenedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
            }
            else if (deeplinkUrl != null &&  deeplinkUrl.contains("http://cookbook.example/openurl2/")){
                // Legacy-host openurl2 links go straight to handleDeeplink, which rewrites the
                // host before matching.
                handleDeeplink(deeplinkUrl, "", getApplicationContext());
                try{
                    Bundle notificationDeeplinkOpenedBundle = new Bundle();
                    notificationDeeplinkOpenedBundle.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("notificationDeeplinkOpened", notificationDeeplinkOpenedBundle);
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Free users get the seven-day pass popup on every third app open; otherwise the home splash is fetched once.
        try {
            Log.d("total_appload", ""+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("total_appload", 1));
            // Skipped for one-time-offer notification opens, when the count is exactly 2, and
            // whenever a link was passed.
            if(!getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) && getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0)!=2 && (deeplinkUrl == null || deeplinkUrl.isEmpty())) {
                // Counts 3, 6, 9 and so on show the dialog to free users while
                // showSevenDayFullAppConsumable is true; other counts, and paid users, go on to
                // the splash check.
                if (!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false)
                        && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false)
                        && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)
                        && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false)
                        && getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) % 3 == 0
                        && getSharedPreferences(getPackageName(), 0).getBoolean("showSevenDayFullAppConsumable", true)) {
                    try {
                        Bundle fullAppPopupShowedBundle = new Bundle();
                        fullAppPopupShowedBundle.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupShowed", fullAppPopupShowedBundle);
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                    showPremiumDialog();
                }
                else {
                    try{
                        switch (getPackageName()) {
                            case "baby.led.weaning.cookbook": {
                                // The splash is fetched at most once per process, and only when a
                                // home-like tab for this package is selected.
                                if((!splashShownOnce) && (bottomNavigation.getSelectedItemId() == R.id.newHome || bottomNavigation.getSelectedItemId() == R.id.babyLed ||
                                        navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                                    new SplashTask().execute();
                                    splashShownOnce = true;
                                }
                            } break;

                            case "animedrawing.tutorial.stepbystep":
                            case "academy.learn.piano":
                            case "learn.crafts.diy.arts":
                            case "meditate.sleep.relax.app": {
                                if((!splashShownOnce) && (bottomNavigation.getSelectedItemId() == R.id.newHome || bottomNavigation.getSelectedItemId() == R.id.dietListFragment ||
                                        navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                                    new SplashTask().execute();
                                    splashShownOnce = true;
                                }
                            } break;

                            default: {
                                    if((!splashShownOnce) && ((bottomNavigation.getSelectedItemId() == R.id.newHome) ||
                                            navigationView.getMenu().findItem(R.id.newHome).isChecked())) {
                                        new SplashTask().execute();
                                        splashShownOnce = true;
                                    }
                                }
                                break;
                        }
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
            }
            else {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        String fromCardView = "";
        try {
            if(getIntent().getStringExtra("fromCardView") != null)
                fromCardView = getIntent().getStringExtra("fromCardView");
            else
                fromCardView = "";

            // The onboarding push applies to free users on even counts above 2 (4, 6, 8 and so on;
            // 2 itself does not qualify), or when launched from the notify-premium card. It is
            // skipped when the link is a PageArticle one.
            if(((getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0)> 2)&&getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0)%2 == 0) ||fromCardView.equals("fromCardNotifyPremium")  ) {
                if (
                        !getSharedPreferences(getPackageName(), 0).getBoolean("purchased",  false)
                                && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false)
                                && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)
                                && !getSharedPreferences(getPackageName(), 0).getBoolean("ConsumablePremiumFullApp", false)
                                && !deeplinkUrl.contains("/PageArticle")) {

                    // The country comes from the SIM. An empty value is contained in every string,
                    // so a device with no SIM country counts as inside the list.
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    final String countryCodeWorldRegion="us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro";
                    String country = tm.getSimCountryIso();
                    Intent clinicPremium = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                    // Inside the list each of the three variants has a one-in-three chance.
                    // Outside it, p from 0 to 4 gives chances of one in five, one in five and
                    // three in five. Each variant sets PremiumBuyFrom and the fromCardView extra
                    // that the onboarding screen reads.
                    if(countryCodeWorldRegion.contains(country)) {
                        int p = new Random().nextInt(3);
                        if (p == 1) {
                        getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardNotifyPremium");
                        }else if (p == 0) {
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardRibson");
                        } else {
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardView");
                        }
                    } else{
                        int p = new Random().nextInt(5);
                        if (p == 0) {
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardRibson");
                        } else if(p == 1){
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardView");
                        } else {
                            getSharedPreferences(getPackageName(), 0).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                            clinicPremium.putExtra("fromCardView", "fromCardNotifyPremium");
                        }
                    }
                    startActivity(clinicPremium);

                }
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

    /**
     * Creates two channels on Android O and later. createNotificationChannel with an existing id
     * does not recreate the channel; only its name and description are updated, so this can run on
     * every launch.
     */
    private void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("BeautyTips", "Tips and Suggestions", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Weekely Tips");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("All other notifications");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list for a fixed package id and stores it as aerobicLangs only when
     * more than one language comes back; failures are ignored.
     */
    private void fetchLanguages() {
        try {
            String url = getString(R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + url);

            appHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);
                        Log.d("thelangval", "success val: " + result);

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("languages")) {
                            JSONArray languages = jsonObject.getJSONArray("languages");
                            if (languages.length() > 1) {
                                Log.d("thelangval", "success languages: " + languages.toString());
                                prefs.edit().putString("aerobicLangs", languages.toString()).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list for this package. For packages outside the first listed group it
     * stores the raw JSON as appLanguages and sets multiplelanguages when more than one language
     * is listed. That flag is only ever set to true here.
     */
    private void fetchAppLanguages() {
        try {
            String url = getString(R.string.language_url) + getPackageName() + appHelper.buildQueryParams(this);

            Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception error, JsonObject result) {
                    try {
                        if (result != null
                                && !getPackageName().equals("academy.learn.piano")
                                && !getPackageName().equals("learn.crafts.diy.arts")
                                && !getPackageName().equals("meditate.sleep.relax.app")
                                && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                            prefs.edit().putString("appLanguages", result.toString()).apply();

                            if (new JSONObject(result.toString()).getJSONArray("languages").length() > 1)
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases AppDataManager's loader and resets the shared page counter, so the next instance
     * starts at page 1.
     */
    @Override
    protected void onDestroy() {
        try {
            isDestroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appHelper.loader.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            PagingState.currentPage = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Dismissing here keeps the splash dialog from staying attached to a window that is going
     * away, and isPaused blocks new ones until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (splashDialog != null && splashDialog.isShowing())
                splashDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The custom checks run before super.onResume.
     */
    @Override
    protected void onResume() {
        try {
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // When streakIncreased is set, it is cleared, and a dialog shows if
                // VideoStreakCount is a milestone. Example: 7 is index 4, giving the fifth title
                // and image 5.png; 4 is not a milestone, so nothing shows. The first listed group
                // never sees this dialog.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("streakIncreased", false)) {
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("streakIncreased", false).apply();
                    int videoStreakCount = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);

                    // Milestone day counts. streakLevelText below must keep the same length and
                    // order, since titles are looked up by the same index.
                    List<Integer> streakLevel = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                    if (streakLevel.contains(videoStreakCount)) {
                        int streakIndex = streakLevel.indexOf(videoStreakCount);

                        List<String> streakLevelText = Arrays.asList(
                                "Radiant Beginnings",
                                "Joyful Success Duet",
                                "Triumphant Harmony",
                                "Ascending Bliss",
                                "Lucky Streak Symphony",
                                "Perfect Ten Euphoria",
                                "Marvelous Month Milestone",
                                "Fortune Flourish Fiesta",
                                "Endurance Odyssey of Joy",
                                "Quarter Quest Jubilation",
                                "Century of Cheerful Dedication",
                                "Half-Year Heroic Highs",
                                "Tenacious Trail of Happiness",
                                "Triple Century Jubilance",
                                "Yearlong Victory Voyage"
                        );

                        String imageName = (streakIndex + 1) + ".png";
                        Dialog dialog = new StreakDialog(this, this, streakLevelText.get(streakIndex), videoStreakCount, imageName);
                        dialog.create();
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isPhone = (getResources().getBoolean(R.bool.is_phone));
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Coming back while the onboarding item is selected switches both menus and the nav
            // graph back to newHome.
            if(navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (bottomNavigation.getSelectedItemId() == R.id.onBoardingMainActivity || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())) {
                bottomNavigation.setSelectedItemId(R.id.newHome);
                navigationView.getMenu().findItem(R.id.newHome).setChecked(true);
                navController.navigate(R.id.newHome, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // One-shot request to open onboarding on the next resume; the flag is cleared first so
            // it fires once.
            if (prefs.getBoolean("showPremium",  false)) {
                prefs.edit().putBoolean("showPremium", false).apply();
                openOnboarding(AppDataManager.premiumProductId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

        try {
            // Runs only when the update check was started in onCreate.
            if(appUpdateManager !=null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> resumeUpdateInProgress(appUpdateInfo));
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Fetches the course availability list with the app info parameters and stores the raw body in
     * courseVisibility; failures are ignored.
     */
    public void fetchCourseList() {
        try {
            String queryParams = appHelper.buildInfoParams(MainActivity.this);
            String url = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list"+queryParams;
            url += "&appname=list";
            Log.d("afwefawe", "courses: " + url);

            appHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("courseVisibility", result).apply();

                        Log.d("afwefawe", "data is: "+result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If an immediate update was started and is still running, for example after the user left the
     * app, this reopens its flow with request code 167.
     */
    private void resumeUpdateInProgress(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 167);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts an immediate update when one is available and saves the installed version code, so
     * onCreate does not check again for this version. Example: installed 40 and saved 0 means the
     * check runs, the prompt appears and 40 is saved; on the next launch 40 equals 40 and no check
     * runs.
     */
    private void onUpdateAvailable(int currentVersionCode, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 167);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("updateVersionCode", currentVersionCode).apply();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds the splash URL off the main thread, then fetches the splash JSON in onPostExecute. It
     * stores the server flags showAds, showAssistant and showNewAndHot and picks the first splash
     * the user has not clicked yet, unless one is marked unlimited. The splash is shown in
     * splashDialog once its image has loaded, and the picking, showing and click handling all read
     * this task's fields taken from the chosen splash.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {

        String splashUrl;
        /**
         * Filled from the chosen splash; splashCode is always set to 0.
         */
        String splashMessage = "", splashType = "", splashUrlTarget = "", inAppFragment = "", splashImage = "", buttonText = "", splashCode = "0";
        Boolean showDialog = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                splashUrl = "https://splash.example/splash.php";
                splashUrl += appHelper.buildQueryParams(getApplicationContext());
                splashUrl += "&apppage=home";

                // pass=1 is added to the URL only on the very first launch, and the flag is
                // cleared straight away.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl += "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                Log.e("notshowingsplash", "url : " + splashUrl);
                Log.e("showads splash", "url : " + splashUrl);

                // Uses a 60-second timeout and a header value from string resources. The callback
                // runs whether the request succeeded or not, so result may be null.
                Ion.with(getApplicationContext()).load(splashUrl).setTimeout(60 * 1000)
                        .setHeader("bolton", getString(R.string.colour)).asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {
                        try {
                            Log.e("splash_url", "result : " + result);

                            JsonObject splashObject = null;

                            try {
                                // An entry is skipped only when its message is already in
                                // messageSplash and it is not unlimited. Example: with
                                // messageSplash holding A and entries A then B, A is skipped and B
                                // is chosen; had A been unlimited, it would be chosen. A missing
                                // message gives contains(null), which throws and falls back to the
                                // single splash object.
                                com.google.gson.JsonArray splashArray = result.getAsJsonArray("splashes");

                                for (int i = 0; i < splashArray.size(); i++) {
                                    String splashMessage=null, unlimitedSplashFlag=null;
                                    try {
                                        splashMessage = splashArray.get(i).getAsJsonObject().get("message").getAsString();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        unlimitedSplashFlag = splashArray.get(i).getAsJsonObject().get("unlimited").getAsString();
                                    } catch (Exception e1) {

                                    }
                                    if (!(prefs.getString("messageSplash", "empty").contains(splashMessage)&& !(unlimitedSplashFlag != null && unlimitedSplashFlag.equals("true")))) {
                                        splashObject = splashArray.get(i).getAsJsonObject();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Used when the response has no splashes array; if every entry was
                                // skipped, splashObject stays null and nothing is shown.
                                splashObject = result.getAsJsonObject("splash");
                            }
                            if(splashObject != null) {
                                try{
                                    // A missing message, image, button or type throws here and
                                    // skips the server flags below as well, since they share this
                                    // try.
                                    splashMessage = splashObject.get("message").getAsString();
                                    splashImage = splashObject.get("image").getAsString();
                                    buttonText = splashObject.get("button").getAsString();
                                    splashCode = "0";
                                    splashType = splashObject.get("type").getAsString();

                                    try {
                                        JSONObject resultJson = new JSONObject(result.toString());
                                        // A missing showAds means false, and a remove-ads purchase
                                        // forces it to false whatever the server sends.
                                        boolean showAds = false;
                                        if (resultJson.has("showAds")) {
                                            showAds = resultJson.getBoolean("showAds");
                                        }
                                        getSharedPreferences(getPackageName(), 0).edit().putBoolean("showAds", showAds).apply();
                                        if(getSharedPreferences(getPackageName(), 0).getBoolean("removeAdsPurchased", false))
                                            getSharedPreferences(getPackageName(), 0).edit().putBoolean("showAds", false).apply();

                                        Log.d("remoteCon", "3 showads: "+showAds);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        JSONObject resultJson = new JSONObject(result.toString());
                                        boolean showAssistant = false;
                                        if (resultJson.has("showAssistant")) {
                                            showAssistant = resultJson.getBoolean("showAssistant");
                                        }
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant).apply();
                                        Log.d("remoteCon", "3 showAssistant: "+showAssistant);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        JSONObject resultJson = new JSONObject(result.toString());
                                        // A missing showNewAndHot defaults to true, so the
                                        // community tab is kept from the next launch on.
                                        boolean showNewAndHot = true;
                                        if (resultJson.has("showNewAndHot")) {
                                            showNewAndHot = resultJson.getBoolean("showNewAndHot");
                                        }
                                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();
                                        Log.d("remoteCon", "3 showNewAndHot: "+showNewAndHot);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                catch (Exception exception){
                                    exception.printStackTrace();
                                }

                                try {
                                    // The legacy host in the type string is rewritten to the
                                    // current app host.
                                    if (splashType.contains("http://cookbook.example/"))
                                        splashType = splashType.replace("http://cookbook.example/", "deeplink.example");
                                }
                                catch (Exception exception){
                                    exception.printStackTrace();
                                }

                                // url and inapp types read their target from the url or fragment
                                // field; unlimited defaults to false when absent.
                                if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                    if( splashType.toLowerCase().equals("url") )
                                        splashUrlTarget = splashObject.get("url").getAsString();
                                    else if( splashType.toLowerCase().equals("inapp") )
                                        inAppFragment = splashObject.get("fragment").getAsString();

                                    try {
                                        unlimitedSplash = splashObject.get("unlimited").getAsString();
                                    } catch (Exception exception) {
                                        unlimitedSplash = "false";
                                    }
                                }

                                try {
                                    // Shows when the message has never been clicked, or when it
                                    // has but the splash is unlimited. The test is a substring
                                    // check on the joined history, so a message contained in an
                                    // earlier clicked one counts as seen.
                                    if (prefs.getString("messageSplash", "empty").contains(splashMessage)) {
                                        if (unlimitedSplash != null && unlimitedSplash.equals("true"))
                                            showDialog = true;
                                    }
                                    else
                                        showDialog = true;
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                try{
                                    if(!showDialog)
                                        return;
                                }
                                catch (Exception exception){
                                    exception.printStackTrace();
                                    return;
                                }

                                try {
                                    // The dialog is built now but shown only when Picasso finishes
                                    // loading its image; if the image fails to load, it never
                                    // appears.
                                    splashDialog = new Dialog(MainActivity.this);
                                    try {
                                        splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    splashDialog.setCancelable(true);
                                    try {
                                        splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }

                                    splashDialog.setContentView(R.layout.flash_dialog_new);

                                    final ImageView flashButton = (ImageView) splashDialog.findViewById(R.id.flashButton);
                                    final ImageView imageFlash = (ImageView) splashDialog.findViewById(R.id.imageFlash);
                                    final TextView textFlash = (TextView) splashDialog.findViewById(R.id.textFlash);
                                    final TextView btnText = (TextView) splashDialog.findViewById(R.id.buttonText);
                                    final ImageView flashClose = (ImageView) splashDialog.findViewById(R.id.flashClose);

                                    textFlash.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));
                                    textFlash.setText(splashMessage);
                                    btnText.setText(buttonText);

                                    try{
                                        btnText.setTypeface(getRobotoTypeface(MainActivity.this.getApplicationContext()));
                                        textFlash.setTypeface(getRobotoTypeface(MainActivity.this.getApplicationContext()));
                                    }
                                    catch (Exception exception){
                                        exception.printStackTrace();
                                    }
                                    try {
                                        imageFlash.setClipToOutline(true);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    Log.e("splash_url", "resourse start image: " + splashImage);
                                    com.squareup.picasso.Picasso.get()
                                            .load(splashImage)
                                            .into(imageFlash, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onError(Exception e) {
                                                    Log.e("splash_url", "resourse failed");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    // Shows the dialog only while a home-like tab for
                                                    // this package is still selected and the activity is
                                                    // not paused.
                                                    try {
                                                        Log.e("splash_url", "resourse ready");

                                                        if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep"))
                                                        {
                                                            if (bottomNavigation.getSelectedItemId() == R.id.newHome || bottomNavigation.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                                                                if(!isPaused)
                                                                    splashDialog.show();
                                                            }
                                                        }

                                                        if (getPackageName().equals("baby.led.weaning.cookbook")) {
                                                            if (bottomNavigation.getSelectedItemId() == R.id.newHome || bottomNavigation.getSelectedItemId() == R.id.babyLed || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked()) {
                                                                if(!isPaused)
                                                                    splashDialog.show();
                                                            }
                                                        }
                                                        else {
                                                            if (bottomNavigation.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked()) {
                                                                if(!isPaused)
                                                                    splashDialog.show();
                                                            }
                                                        }
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }

                                                    try {
                                                        AppDataManager.logEvent("Splash dialog shown", splashMessage, "AppVersion: "+appHelper.appVersion, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    Log.e("splash_url", "resourse end after image ");

                                    // Closing does not record the message, so the same splash can
                                    // come back on a later launch.
                                    flashClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }

                                            try {
                                                AppDataManager.logEvent("Splash dialog Cancelled", splashMessage, "AppVersion: "+appHelper.appVersion, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // A click appends the message to messageSplash with a |
                                    // separator so it is not offered again, then acts by type.
                                    // display closes; url sends app-host targets to handleDeeplink
                                    // and opens others in a viewer; inapp rewrites a second scheme
                                    // to the app host and routes it.
                                    View.OnClickListener buttonClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty")+" | "+splashMessage).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                try {
                                                    AppDataManager.logEvent("Splash dialog clicked", splashMessage, "AppVersion: "+appHelper.appVersion, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                                    if( splashType.toLowerCase().equals("display") ) {
                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    else if( splashType.toLowerCase().equals("url")){
                                                        if(splashUrlTarget != null && splashUrlTarget.contains("deeplink.example"))
                                                            handleDeeplink(splashUrlTarget, "", getApplicationContext());

                                                        try {
                                                            if(splashUrlTarget !=null && !splashUrlTarget.isEmpty() && !splashUrlTarget.contains("deeplink.example")) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse(splashUrlTarget));
                                                                MainActivity.this.startActivity(intent);
                                                            }
                                                        } catch (Exception exception) {
                                                            exception.printStackTrace();
                                                        }

                                                        splashDialog.cancel();
                                                    }
                                                    else if( splashType.toLowerCase().equals("inapp")){
                                                        if(inAppFragment != null && !inAppFragment.isEmpty()) {
                                                            if(inAppFragment.contains("instacam://app"))
                                                                inAppFragment = inAppFragment.replace("instacam://app", "deeplink.example");

                                                            if(inAppFragment.contains("deeplink.example"))
                                                                handleDeeplink(inAppFragment, "", MainActivity.this);

                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // The button and the image share one listener.
                                    flashButton.setOnClickListener(buttonClickListener);
                                    imageFlash.setOnClickListener(buttonClickListener);

                                } catch (Exception e) {
                                    Log.e("splash_url", "resourse error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles one purchase passed in by onPurchasesUpdated. A purchased item is acknowledged if
     * needed and sorted by its first product id into lifetime premium, the articles unlock or the
     * seven-day pass, each with its own welcome dialog. Any id without article then also sets
     * premiumapp and logs. For example, unlockappfull_7_iap_ios4 saves the purchase date, shows a
     * dialog that leads to onboarding, and sets premiumapp.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // 1 = purchased, 2 = pending
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    // The billing library requires purchases to be acknowledged, and an
                    // unacknowledged one is refunded after three days.
                    com.android.billingclient.api.AcknowledgePurchaseParams ackPurchase = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(ackPurchase, acknowledgeListener);
                }

                String id = purchase.getProducts().get(0);
                // Lifetime premium means premium in the id but not article or assistant. The
                // welcome dialog appears only when premium was not already unlocked in this
                // process, and its button restarts MainActivity.
                if (id != null && id.contains("premium") && !id.contains("article") && !id.contains("assistant")) {
                    try {
                        if(!AppDataManager.premiumUnlocked){
                            AppDataManager.premiumUnlocked = true;
                            new AlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message)
                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            try {
                                                AppDataManager.premiumUnlocked = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();

                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("target", "none");
                                                // Finishes before starting the new instance, so the
                                                // restarted screen replaces this one.
                                                finish();
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).create().show();
                        }

                        AppDataManager.premiumUnlocked = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                        prefs.edit().putBoolean("purchased", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id != null && id.contains("article")){
                    // The articles unlock restarts through the splash screen with the PageArticle
                    // link, so the article tab opens.
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.congrats)
                            .setMessage(getString(R.string.all_articles_unlocked))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    try {
                                        Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");
                                        intent.putExtra("link", "deeplink.example/PageArticle");
                                        finish();
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
                    dialog.show();
                }
                else if (id != null && id.contains("unlockappfull")){
                    // Stores the purchase time that onCreate reads to keep the seven-day pass
                    // active.
                    getSharedPreferences(getPackageName(), 0).edit().putString("fullAppConsumablePurchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).apply();
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.welcome_premium)
                            .setMessage(getString(R.string.welcome_premium_message))
                            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    try {
                                        Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");
                                        finish();
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).create();
                    dialog.show();
                }

                // Every non-article purchase, including assistant ids and the seven-day pass,
                // unlocks premium here.
                if(id !=null && !id.isEmpty() && !id.contains("article")) {
                    try {
                        AppDataManager.premiumUnlocked = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception exception){
                        exception.printStackTrace();
                    }
                    try {
                        AppDataManager.logEvent("Premium purchased", AppDataManager.countryCode, "PREMIUM", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (purchase.getPurchaseState() == 2) {
                // State 2 only shows a message; nothing is granted or acknowledged until the
                // purchase completes.
                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {

                            }
                        }).create().show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * For non-premium users, a push open always sets adFlag true, and other opens follow
     * openCount, where a count divisible by 3 sets it false. openCount increments either way, so a
     * normal open at count 6 sets false and leaves 7. The article screen then starts after 10 ms
     * with the id and the push flag, and an open event is logged.
     */
    public void openArticle(String articleId, boolean isFromPush){
        try {
            if(!AppDataManager.premiumUnlocked) {
                if (!isFromPush && openCount % 3 == 0)
                    adFlag = false;
                else {
                    try {
                        adFlag = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            openCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("articlePageClick", "5");
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("articlefragment", true);
                        intent.putExtra("id", articleId);
                        intent.putExtra("push", isFromPush);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d("articlePageClick", "7: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            pendingRunnable= runnable;
            handler.postDelayed(runnable, 10);
        } catch (Exception e) {
            Log.d("articlePageClick", "6: "+e.getMessage());
            e.printStackTrace();
        }

        try {
            AppDataManager.logEvent("Article page opened", articleId, "category page", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onFavoriteClicked(String adapterType, String fragmentName, FavoriteItem item) {

    }

    /**
     * Called by the billing client for purchases made through the launch flow. Response code 0
     * with a list sends each purchase to handlePurchase, and code 1 (user cancelled) does nothing.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == 0
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == 1) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Restores owned in-app purchases. Each purchased item whose first product id contains premium
     * sets premiumapp and purchased and unlocks premium. The first restore per install, tracked by
     * premiumrestart, shows a welcome-back dialog whose button restarts through the splash screen.
     * Flags are not cleared when nothing is found, and one event is logged per returned purchase
     * whatever its state.
     */
    void queryPurchases() {
        try {
            boolean[] premiumExists = {false};

            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
                            for (Purchase purchase : list) {
                                String id = purchase.getProducts().get(0);
                                if (purchase.getPurchaseState() == 1
                                        && id != null
                                        && !id.isEmpty()
                                        && id.contains("premium")) {
                                    try {
                                        premiumExists[0] = true;
                                        prefs.edit().putBoolean("premiumapp", true).apply();
                                        prefs.edit().putBoolean("purchased", true).apply();
                                        if(!AppDataManager.premiumUnlocked){
                                            AppDataManager.premiumUnlocked = true;
                                            if (!prefs.getBoolean("premiumrestart", false)){
                                                try {
                                                    prefs.edit().putBoolean("premiumrestart", true).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setCancelable(true)
                                                        .setTitle(R.string.welcome_premium_back)
                                                        .setMessage(R.string.welcome_premium_message)
                                                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                                try {
                                                                    Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    intent.putExtra("target", "none");
                                                                    finish();
                                                                    startActivity(intent);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }).create().show();
                                            }
                                        }

                                        AppDataManager.premiumUnlocked = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    AppDataManager.logEvent("Premium user open the app", AppDataManager.countryCode, "PREMIUM", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the active network's connected state; any exception counts as connected, so callers go
     * ahead with their requests.
     */
    public boolean isNetworkAvailable(Context context){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires;
     * the permission result is ignored.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (result) -> { });

    /**
     * Starts the Mobile Ads SDK; onCreate calls this on a background thread.
     */
    private void initAds() {
        MobileAds.initialize(this, status -> { });
    }

    /**
     * Requests an interstitial only when the static adLoaded flag is false. Success stores the ad
     * in the static field and sets the flag; failure clears both, so a later call can try again.
     */
    public void loadInterstitialAd(){
        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this,
                        getResources().getString(R.string.interstitial_ad_id),
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                adLoaded = true;
                                Log.i("showads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("showads", loadAdError.toString());
                                interstitialAd = null;
                                adLoaded = false;
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
