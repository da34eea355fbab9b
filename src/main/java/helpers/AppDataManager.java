/*
 * Keeps most app-wide state in static fields, so every instance shares the tracker, premium flags,
 * prices, country and version. The constructor stores a non-null tracker, creates the favourites
 * store and calls update to fill in the country, version and title. load restores prices from
 * preferences, and getHttpClient creates one shared client on first use. The query-string methods
 * all build the same app, version and language parameters with "?" or "&" in front. The logEvent
 * overloads send a category, action and label hit, doing nothing when there is no tracker.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.analytics.Tracker;
import favorites.FavoritesStore;

/**
 * App-wide data: version and country, premium state, the shared HTTP client, the query strings
 * sent to the app's servers, analytics events and the favourites store.
 */
public class AppDataManager {
    public interface Loader {
        void release();
    }

    /**
     * Only the constructor sets this, and only with a non-null tracker, so a later instance built
     * with null keeps the earlier one.
     */
    public static Tracker tracker;
    public static boolean premiumUnlocked = false;
    public static String premiumProductId;
    public static String monthlyPrice;
    public static String priceMacro;
    public static String countryCode = "";
    public static String topicId = "";
    public static String defaultTitle = "";
    /**
     * Stays 0 until update succeeds; params sends it as is.
     */
    public static int versionCode;

    /**
     * Static, so every AppDataManager shares one client.
     */
    private static AsyncHttpClient httpClient;

    public String appVersion = "";
    public Loader loader;
    public FavoritesStore database;
    private final Context context;

    public AppDataManager(Context context, Tracker tracker, FirebaseAnalytics analytics) {
        this.context = context;
        if (tracker != null)
            AppDataManager.tracker = tracker;
        database = new FavoritesStore(context);
        // Runs in the constructor so that versionCode is set before any parameter string is built.
        update(context);
    }

    // Restores the last known premium price, so it can be shown before billing answers.
    public void load() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // Each default is the current static value, so a missing key leaves the price as it was,
        // which may still be null.
        monthlyPrice = prefs.getString("monthlyPrice", monthlyPrice);
        priceMacro = prefs.getString("price_macro", priceMacro);
    }

    // Reads the app's version, title and the device's country.
    public void update(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
            // Falls back to the locale's country when there is no SIM country. For example, a
            // default locale of en_GB gives "gb".
            countryCode = (simCountry == null || simCountry.isEmpty())
                    ? Locale.getDefault().getCountry().toLowerCase(Locale.ROOT) : simCountry;

            // The country is set before this call, so if the package lookup throws, the country is
            // kept while the version and title fields stay unchanged.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            appVersion = packageInfo.versionName;
            defaultTitle = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null)
            httpClient = new AsyncHttpClient();
        return httpClient;
    }

    public static boolean isNetworkAvailable(Context context, boolean unused) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the check itself throws, for example when there is no
        // ConnectivityManager. In that case the device is reported as online.
        return true;
    }

    // The common parameters: app id, version and chosen language, URL-encoded.
    private String params(Context context) {
        // Falls back to "en" when no language has been chosen.
        String language = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        // With versionCode 12 and language "fr", this gives
        // appname=<package>&versionCode=12&lang=fr, and Uri.encode escapes any reserved
        // characters.
        return "appname=" + Uri.encode(context.getPackageName())
                + "&versionCode=" + versionCode
                + "&lang=" + Uri.encode(language);
    }

    /**
     * The "?" variants begin a query string. The "&" variants append to a URL that already has
     * one.
     */
    public String buildQueryParams(Context context) {
        return "?" + params(context);
    }

    public String buildInfoParams(Context context) {
        return "&" + params(context);
    }

    public String getQueryParams(Context context) {
        return "?" + params(context);
    }

    public String getExtraParams(Context context) {
        return "&" + params(context);
    }

    public String getUrlParams(Context context) {
        return "?" + params(context);
    }

    public String getUrlSuffix(Context context) {
        return "?" + params(context);
    }

    public String getVersionSuffix(Context context) {
        return "&" + params(context);
    }

    public String getAppParams(Context context) {
        return "?" + params(context);
    }

    /**
     * Uses the static tracker. The other overload takes an explicit tracker and sends an empty
     * label.
     */
    public static void logEvent(String category, String action, String label, boolean unused) {
        send(tracker, category, action, label);
    }

    public static void logEvent(String category, String action, Tracker tracker, boolean unused) {
        send(tracker, category, action, "");
    }

    private static void send(Tracker tracker, String category, String action, String label) {
        // Hits are dropped silently when no tracker is set, for example before any instance
        // received one.
        if (tracker == null)
            return;
        Map<String, String> hit = new HashMap<>();
        hit.put("category", category);
        hit.put("action", action);
        hit.put("label", label);
        tracker.send(hit);
    }
}
