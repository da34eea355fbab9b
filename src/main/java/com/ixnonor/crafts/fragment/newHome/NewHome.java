/*
 * Shows a home screen built from a local HTML asset in a WebView, with an assistant image and a
 * search button placed over it. onViewCreated sets up the status bar, shared preferences, the
 * assistant image and the button, then calls loadHomeContent. loadHomeContent runs setupWebView
 * when a network is found and shows a retry dialog when none is. setupWebView builds the asset URL
 * from a manager suffix, night mode, a cache flag and stored preferences, loads it, and starts
 * fetchRandomCategory, which stores one randomly picked category in shared preferences. The
 * sharedPreferences and appDataManager fields are assigned during these steps and read afterwards
 * by the listeners.
 */
package com.ixnonor.crafts.fragment.newHome;

import groups.HomeWebViewClient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import helpers.AppDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import violin.learning.lessons.beginners.R;

/**
 * Expects to be hosted by MainActivity; several steps cast getActivity() to it, and a failed cast
 * is caught, with a fallback applied where one is given.
 */
public class NewHome extends Fragment {

    /**
     * Looked up again on every setupWebView call, so a retry binds the same layout view once more.
     */
    WebView webView;


    /**
     * Starting value only; setupWebView resets it to this asset path before appending query parts,
     * so repeated setups do not stack suffixes.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    HomeWebViewClient webViewClient;
    /**
     * Bound in onViewCreated to one of four image views, chosen by the package name.
     */
    ImageView assistantImageView;
    /**
     * Null until onViewCreated assigns it; setupWebView and the scroll listener read it, so they
     * depend on that assignment happening first.
     */
    SharedPreferences sharedPreferences = null;
    /**
     * Hidden on downward scrolls and shown on upward ones by the WebView scroll listener, which
     * checks it for null.
     */
    public FloatingActionButton fabVoice;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NewHome() {
    }


    /**
     * Set in setupWebView; fetchRandomCategory uses its HTTP client, so it relies on setupWebView
     * having assigned this field first.
     */
    AppDataManager appDataManager;

    /**
     * Builds a non-cancelable dialog: retry checks the network again and opens
     * OnBoardingMainActivity when online, or builds and shows another dialog of the same kind when
     * not. The user therefore stays in this loop until connected or until they press cancel.
     * Returns null if building throws, and the caller's show() call then fails inside the caller's
     * own catch.
     */
    private AlertDialog createRetryDialog(Context context) {

        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        // Same extra as openAssistant, so the opened activity sees
                                        // the same origin from both paths.
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A new dialog is built because pressing an AlertDialog button
                                    // dismisses the current one.
                                    createRetryDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Same retry loop as createRetryDialog, except that going back online reruns setupWebView on
     * the given view. Cancel dismisses the dialog and moves the main activity to another
     * destination.
     */
    private AlertDialog createRetryDialogForWebView(Context context, View view) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    createRetryDialogForWebView(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();

                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);

                                    // Selecting the same id in the bottom navigation keeps its
                                    // highlighted item in step with the navigate call above.
                                    BottomNavigationView mainBottomNav = ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto);
                                    mainBottomNav.setSelectedItemId(R.id.newTrackHomeFragment);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * Registers the scroll listener, gets the data manager, builds and loads the URL with the
     * chosen cache mode, starts the category fetch, and logs an analytics event. Every stage is
     * wrapped in try/catch, so a failure at one stage skips the rest of that try block rather than
     * crashing.
     */
    private void setupWebView(View view) {
        try {

            webView = (WebView) view.findViewById(R.id.newHome_webView);


            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Only a strict change in scrollY acts; equal values, such as a purely
                        // horizontal scroll, change nothing.
                        if (scrollY > oldScrollY) {
                            // Scrolling down
                            try {
                                if (fabVoice != null) {
                                    fabVoice.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Checking VISIBLE first keeps the out animation from starting
                                // again on each later scroll step once the image is gone.
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImageView.startAnimation(animation);


                                    try {
                                        assistantImageView.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (scrollY < oldScrollY) {
                            // Scrolling up
                            try {
                                if (fabVoice != null) {
                                    fabVoice.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // Same rule as in onViewCreated: the image comes back only when
                                // the showAssistant preference is true or the package is one of
                                // the two listed names.
                                if (sharedPreferences.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                                    assistantImageView.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Reuses the activity's appHelper. If the activity is not a MainActivity, the cast
                // throws and the catch builds a new manager, just as happens when appHelper is
                // null.
                appDataManager = ((MainActivity) getActivity()).appHelper;

                if (appDataManager == null) {
                    appDataManager = new AppDataManager(getActivity(), null, null);
                }
            } catch (Exception e) {
                appDataManager = new AppDataManager(getActivity(), null, null);
            }

            // Example: in dark mode with showHomeCardAnimation true and prefsPlan "x", the URL
            // becomes this path, then the manager's suffix, then &dark&showanimation&prefs=x.
            url = "file:///android_asset/onboarding/newhome.html";

            url = url + appDataManager.getUrlSuffix(getActivity());


            try {

                // Masks uiMode down to the night bits; only UI_MODE_NIGHT_YES adds the flag, so an
                // undefined night mode is treated as light.
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    url += "&dark";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new client is created on every setup, and it receives the preferences that
            // onViewCreated assigned.
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), sharedPreferences);

            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // This block sets the final cache mode and overrides the one set above. The activity's
            // clearCacheOnNextLoad flag gives one LOAD_DEFAULT load and is cleared at once, so
            // later setups return to cache-first. A failed cast also falls back to cache-first.
            try {
                if (((MainActivity) getActivity()).clearCacheOnNextLoad) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).clearCacheOnNextLoad = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            if (sharedPreferences.getBoolean("showHomeCardAnimation", false)) {
                url += "&showanimation";
            }

            Log.d("newhomeopens", "url: " + url);


            // A blank or whitespace-only prefsPlan adds nothing; any other value is appended as
            // stored, without trimming or encoding.
            if (!sharedPreferences.getString("prefsPlan", "").trim().equals("")) {
                url += "&prefs=" + sharedPreferences.getString("prefsPlan", "");
            }

            Log.d("prefsplan", "url: " + sharedPreferences.getString("prefsPlan", ""));
            Log.d("newhomeopens", "url: " + url);


            webSettings.setAllowContentAccess(true);

            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

            // The list URL is the homeurl string resource followed by versionCode and the
            // manager's version suffix. The request starts after the page load has begun, and its
            // result is only written to preferences.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + AppDataManager.versionCode + appDataManager.getVersionSuffix(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the main try so the open event is logged even when WebView setup throws;
        // the language defaults to en.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * Passing false lets the fragment manager attach the inflated view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    /**
     * Sets the status bar colour, reads preferences, and wires the assistant image and the search
     * button before loading content.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Window window = getActivity().getWindow();

// let the window draw the status bar background:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(Color.BLUE);


        // Uses the preferences file named after the package, the same file that
        // fetchRandomCategory and the analytics calls read.
        sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);


        // The nested conditional gives each of three known package names its own image view; any
        // other package uses assistantImageView.
        assistantImageView = view.findViewById(getActivity().getPackageName().equals("com.ixnonor.hairstyles") ? R.id.assistantImageViewHair : getActivity().getPackageName().equals("beauty.skin.care.app") ? R.id.assistantImageViewBeauty : getActivity().getPackageName().equals("learn.all.anime.drawing") ? R.id.assistantImageViewAnime : R.id.assistantImageView);


        try {
            if (sharedPreferences.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Routes the tap by package name: one package opens AnimeGeneratorActivity, two others
        // open NewAIActivity on its AI page, and every other package goes through openAssistant
        // and its network check. Each of the first two branches logs its own analytics event
        // first.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {


                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", sharedPreferences.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireContext()).logEvent("AnimeGeneratorAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(getActivity(), AnimeGeneratorActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {


                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", sharedPreferences.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireContext()).logEvent("SparkleAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(requireContext(), NewAIActivity.class);
                        intent.putExtra("openAIPage", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        openAssistant(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });


        try {
            fabVoice = (FloatingActionButton) view.findViewById(R.id.main_fab_voice);
            // Any package name containing kids starts with the button hidden; the scroll listener
            // may still show or hide it later.
            if (getActivity().getPackageName().contains("kids")) {
                fabVoice.hide();
            } else {
                fabVoice.show();
            }
            // Logs the click with language and package id, then opens SecondMainActivity on its
            // search fragment.
            fabVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        bundle.putString("app_id", getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called last, so the preferences and views that setupWebView and the scroll listener read
        // are already in place.
        loadHomeContent(getContext(), view);
    }

    /**
     * Sends an asynchronous GET through the manager's client. On success the body is parsed as a
     * JSON array, and the category of one element is stored under randomCategory. A failure leaves
     * the stored value untouched.
     */
    void fetchRandomCategory(String url) {
        try {
            appDataManager.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {

                    try {
                        // This local shadows the field but opens the same package-named
                        // preferences file through the activity.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String result = new String(response);

                        JSONArray objects = new JSONArray(result);

                        try {
                            // nextInt(length) returns an index from 0 to length-1; with 5 entries
                            // it picks 0 to 4. If the picked entry has no category, the catch
                            // stores the first entry's category instead. An empty array makes
                            // nextInt throw and the fallback fail as well, so the outer catch
                            // leaves the stored value unchanged.
                            int randomKey = new Random().nextInt(objects.length());
                            JSONObject jsonObject = objects.getJSONObject(randomKey);
                            sharedPreferences.edit().putString("randomCategory", jsonObject.getString("category")).apply();
                        } catch (Exception e) {
                            sharedPreferences.edit().putString("randomCategory", objects.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when there is no active network or it is not connected. The result starts
     * as true, so any exception, such as a missing service, also yields true.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected()) {
                networkAvailable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkAvailable;
    }

    /**
     * Opens OnBoardingMainActivity with the assistant extra when online; otherwise shows the retry
     * dialog, which repeats the same check.
     */
    public void openAssistant(Context context) {

        try {
            if (isNetworkAvailable(context)) {

                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createRetryDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Gates WebView setup on connectivity. Offline, the retry dialog either runs setupWebView
     * later or moves away from this screen.
     */
    public void loadHomeContent(Context context, View view) {

        try {

            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                createRetryDialogForWebView(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
