/*
 * Shows the privacy policy or the terms of use in a full-screen WebView, choosing the page by
 * which extra the launching intent carries. Both URLs are built first from app parameters supplied
 * by AppDataManager and the app title, and if that fails they fall back to the title alone. Each
 * load goes through a connectivity check. When offline, a non-cancelable dialog offers retry,
 * which checks again and reopens itself while still offline, or cancel, which finishes the
 * activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

public class PrivacyAndTerms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);
        final WebView webview = (WebView) findViewById(R.id.privacyandtermsWebview);
        Intent intent = getIntent();
        String terms = null;
        String privacy = null;
        webview.getSettings().setJavaScriptEnabled(true);
        try{
            AppDataManager appDataManager = new AppDataManager(this,null,null);
            // On success the text from getAppParams sits between the page path and &apptitle; the
            // fallback in the catch starts the query with ?apptitle instead.
            terms="https://apps.example/wellness/terms.php"+appDataManager.getAppParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);
            privacy="https://apps.example/wellness/privacy.php"+appDataManager.getAppParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);
        } catch (Exception e) {
            terms="https://apps.example/wellness/terms.php?apptitle="+getResources().getString(R.string.app_name2);
            privacy="https://apps.example/wellness/privacy.php?apptitle="+getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }
        // Each extra is checked on its own; if both are present, the terms page loads second and
        // replaces the privacy page.
        if(intent.getStringExtra("privacy")!=null){
            loadUrlOrShowDialog(webview,privacy,this);
        }
        if(intent.getStringExtra("termsofuse")!=null) {
            loadUrlOrShowDialog(webview,terms,this );
        }

    }

    /**
     * Reports true only with an active, connected network; if the lookup throws it returns true,
     * so the page load is still tried.
     */
    public boolean isNetworkAvailable(Context c){
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true; // Default to True
        }
    }

    /**
     * Logs the URL under the tag theur, then either loads it or shows the offline dialog; any
     * exception is only printed.
     */
    public void loadUrlOrShowDialog(final WebView webView, final String urlToLoad, final Context contextParam) {
        try {
            Log.d("theur",urlToLoad);
            if (isNetworkAvailable(contextParam)) {

                webView.loadUrl(urlToLoad);

            } else {
                createNoConnectionDialog(contextParam, urlToLoad,webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each retry that finds no network builds and shows a new dialog, so the loop lasts until a
     * connection appears or cancel is pressed.
     */
    private AlertDialog createNoConnectionDialog(final Context context, final String urlToLoad, final WebView webViewParam) {
        AlertDialog alert = null;
        try {

            alert = new AlertDialog.Builder(context).setCancelable(false).setTitle(
                    getString(R.string.no_connection)).setMessage(
                    getString(R.string.no_internet)).setPositiveButton(
                    getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isNetworkAvailable(context)) {

                                    webViewParam.loadUrl(urlToLoad);

                                } else {
                                    createNoConnectionDialog(context, urlToLoad,webViewParam).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // The context is cast to Activity; every caller here passes this activity, so
                // cancel closes the viewer, and a failed cast is only printed.
                public void onClick(DialogInterface dialog, int id) {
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
        return alert;
    }

}
