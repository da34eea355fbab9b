/*
 * Loads a bundled HTML page into a WebView. The page address carries query parameters from
 * AppDataManager, the launching intent's appName extra and a dark flag in night mode. onCreate
 * sets up preferences and the data manager, then checks connectivity. Online, the page loads at
 * once. Offline, a non-cancelable dialog appears whose Retry loads the page once the network is
 * back and whose Cancel closes the activity.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.AppDataManager;
import groups.HomeWebViewClient;
import violin.learning.lessons.beginners.R;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;
    AppDataManager dataManager;
    /**
     * Base address of the bundled page. loadHomePage extends this field in place instead of
     * working on a local copy.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";

    SharedPreferences prefs = null;

    /**
     * Builds the offline dialog without showing it. Retry checks again and either loads the page
     * or builds and shows another dialog. Cancel finishes the activity through the context, which
     * must be an Activity. Returns null if building fails.
     */
    private AlertDialog createRetryDialog(final Context context) {

        AlertDialog alertDialog = null;

        try {

            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                if (isNetworkAvailable(context)) {
                                    loadHomePage();
                                } else {
                                    showRetryDialog(OtherAppsActivity.this, context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }).create();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertDialog;

    }

    /**
     * A null NetworkInfo means offline. Any exception counts as online, so the page is still
     * attempted.
     */
    public boolean isNetworkAvailable(final Context context) {

        try {
            ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE));
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }


    /**
     * Static route used by the Retry listener to build the next dialog through the given activity.
     */
    static AlertDialog showRetryDialog(OtherAppsActivity activity, Context context) {

        return activity.createRetryDialog(context);

    }

    /**
     * First load path from onCreate; the retry dialog appears only when this check finds no
     * connection.
     */
    public void checkConnectionAndLoad(Context context) {

        try {
            if (isNetworkAvailable(context)) {
                loadHomePage();
            } else {
                createRetryDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void loadHomePage() {

        try {

            // A missing extra yields null, which the string concatenation below writes as
            // "&appname=null".
            String currentApp = getIntent().getStringExtra("appName");

            HomeWebViewClient homeWebViewClient = new HomeWebViewClient(this, OtherAppsActivity.this, prefs, currentApp);

            // The parts join in the order base, manager parameters, appname, then optional dark
            // flag. For example, if getUrlParams returned "?a=1" and appName were "Violin" in
            // night mode, the result would be newhome.html?a=1&appname=Violin&dark.
            homeUrl = homeUrl + dataManager.getUrlParams(OtherAppsActivity.this);

            homeUrl = homeUrl + "&appname=" + currentApp;

            try {

                // Only an explicit night setting adds the dark flag. An undefined night mode
                // matches neither case and loads the light version.
                switch (getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        // Night mode is not active, we're using the light theme
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        // Night mode is active, we're using dark theme
                        homeUrl = homeUrl + "&dark";
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("fafewa", homeUrl);

            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cached content is used whenever it exists, even if stale, and the network is used
            // only when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);

            webView.loadUrl(homeUrl);
            webView.setWebViewClient(homeWebViewClient);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        try {

            dataManager = new AppDataManager(OtherAppsActivity.this, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.newHome_webView);


        // Passing the activity itself lets the dialog's Cancel button cast the context to Activity
        // and finish it.
        checkConnectionAndLoad(OtherAppsActivity.this);
    }
}
