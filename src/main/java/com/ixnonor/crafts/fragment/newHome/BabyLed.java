/*
 * Shows a home screen built from a WebView that loads a page bundled in the app assets, with a
 * floating assistant image and a voice search button on top. onViewCreated reads shared
 * preferences into prefs, wires both buttons and then calls setUpWebViewIfOnline. That method
 * either builds the page or shows a retry dialog, which repeats until the device is online or the
 * user cancels to the tracker tab. setUpWebView assembles the page URL, picks the cache mode,
 * loads the page and starts fetchRandomCategory, whose reply stores one random category in
 * preferences.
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

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import helpers.AppDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import violin.learning.lessons.beginners.R;

public class BabyLed extends Fragment {

    WebView webView;
    HomeWebViewClient webViewClient;
    /**
     * Holds MainActivity's appHelper when there is one, otherwise a new instance made in
     * setUpWebView; it also supplies the HTTP client for fetchRandomCategory.
     */
    AppDataManager urlHelper;
    /**
     * Only a default; setUpWebView replaces it with the asset path plus the helper's URL suffix
     * and, in night mode, "&dark".
     */
    String homeUrl = "file:///android_asset/babyled/index.html";
    /**
     * Null until onViewCreated; the scroll listener and HomeWebViewClient both read it, so it has
     * to be set before setUpWebView runs.
     */
    SharedPreferences prefs = null;
    public FloatingActionButton voiceFab;
    /**
     * Visible at start only when the showAssistant preference is true; hidden while scrolling down
     * and shown again on scrolling up under the same preference.
     */
    ImageView assistantImageView;

    public BabyLed() {
        // Required empty public constructor
    }



    /**
     * Offline dialog for the assistant tap. Retry checks the network again and either opens
     * OnBoardingMainActivity with fromCardView=fromRemyAssistant or shows a fresh copy of this
     * dialog, so the user loops until online or cancels. If building throws, null is returned and
     * the caller's show() fails inside the caller's own try block.
     */
    private AlertDialog buildNoConnectionDialog(Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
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
                                    buildNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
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
     * Same retry loop as buildNoConnectionDialog, but Retry loads the WebView into the given root
     * view. The listener captures that view, so a later Retry still finds newHome_webView in it.
     */
    private AlertDialog buildRetryDialog(Context context, View view) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setUpWebView(view);
                                } else {
                                    buildRetryDialog(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Cancel leaves this screen: it navigates MainActivity to the
                                // tracker home destination and selects the same item in the bottom
                                // bar so the highlighted tab matches. If the host is not
                                // MainActivity the cast throws, the inner catch logs it and the
                                // user stays here.
                                dialog.dismiss();
                                // Fall back to the tracker home tab
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto))
                                            .setSelectedItemId(R.id.newTrackHomeFragment);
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
     * Handler for the assistant image; it makes the same online check that the dialog's Retry
     * repeats.
     */
    public void onAssistantClick(Context context) {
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
                buildNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpWebViewIfOnline(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                setUpWebView(view);
            } else {
                buildRetryDialog(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpWebView(View view) {
        try {
            webView = (WebView) view.findViewById(R.id.newHome_webView);

            try {
                // Compares each new vertical offset with the previous one. Example: going from 100
                // to 140 is a downward scroll and, if the assistant is visible, slides it out and
                // hides it; going from 140 back to 100 shows it again, but only when showAssistant
                // is true. Equal offsets change nothing.
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try {
                            if (scrollY > oldScrollY && assistantImageView.getVisibility() == View.VISIBLE) {
                                Animation slideDown = AnimationUtils.loadAnimation(
                                        getContext(),
                                        R.anim.push_down_out
                                );
                                assistantImageView.startAnimation(slideDown);
                                try {
                                    assistantImageView.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (scrollY < oldScrollY && prefs.getBoolean("showAssistant", false)) {
                                    assistantImageView.setVisibility(View.VISIBLE);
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

            try {
                // A null appHelper, or a host that is not MainActivity and fails the cast, falls
                // back to a new AppDataManager built with null arguments.
                urlHelper =((MainActivity) getActivity()).appHelper;
                if(urlHelper==null)
                {
                    urlHelper=new AppDataManager(getActivity(),null,null);
                }
            } catch (Exception e) {
                urlHelper=new AppDataManager(getActivity(),null,null);
            }
            // The URL is rebuilt from the fixed asset path on every call, so suffixes never pile
            // up across retries.
            homeUrl = "file:///android_asset/babyled/index.html" + urlHelper.getUrlSuffix(getActivity());
            try {
                // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so other
                // mode flags do not affect the comparison.
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl+="&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                // If either call throws, the page still loads with whatever settings were already
                // applied.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // clearCacheOnNextLoad is a one-shot MainActivity flag. When it is true, this load
                // uses LOAD_DEFAULT, the normal cache validation, and the flag is cleared. Later
                // loads then return to LOAD_CACHE_ELSE_NETWORK, which uses any cached copy, even a
                // stale one, before the network. A host that is not MainActivity gets the
                // cache-first mode through the catch.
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
            Log.d("newhomeopenb", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            //fetch random json
            String randomCategoryUrl = getString(R.string.homeurl) + "?versionCode=" + AppDataManager.versionCode + urlHelper.getVersionSuffix(getActivity());
            // The list URL is the homeurl string resource with versionCode and the helper's
            // version suffix appended; the reply arrives later, on the HTTP client's callback.
            fetchRandomCategory(randomCategoryUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sits outside the setup try block, so the newHomeopened event is logged even when
            // page setup failed; languageset defaults to "en".
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; the
        // colour applies to the host activity's window, not to this fragment's views.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImageView = (ImageView) v.findViewById(R.id.assistantImageView);
        try {
            // Defaults to false, so the assistant stays hidden until the preference is set to
            // true.
            if (prefs.getBoolean("showAssistant", false)) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onAssistantClick(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            voiceFab = (FloatingActionButton) v.findViewById(R.id.main_fab_voice);

            // Voice search is hidden for any package name containing "kids" and for one exact
            // package name; every other package shows it.
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }

            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens SecondMainActivity with the searchFragment extra set to true.
                        Intent voiceInvoker = new Intent(getActivity(), SecondMainActivity.class);
                        voiceInvoker.putExtra("searchFragment", true);
                        getActivity().startActivity(voiceInvoker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, after prefs and assistantImageView are set, because the scroll listener
        // installed there uses both.
        setUpWebViewIfOnline(getContext(), v);
    }



    /**
     * Fetches a JSON array and stores the "category" string of one randomly chosen element under
     * randomCategory in the app's shared preferences. HTTP failures are ignored and leave any
     * earlier value as it was.
     */
    void fetchRandomCategory(String url)
    {
        try {
            AsyncHttpClient client =  urlHelper.getHttpClient();
            client.get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        // Decodes the body with the platform default charset, which is UTF-8 on
                        // Android; a body that is not a JSON array throws to the outer catch.
                        String jsonString = new String(response);
                        JSONArray jsonArray = new JSONArray(jsonString);
                        try{
                            int length = jsonArray.length();
                            Random random = new Random();
                            // Example: with 4 elements, nextInt(4) gives an index from 0 to 3. An
                            // empty array makes nextInt(0) throw; the fallback's getJSONObject(0)
                            // then throws too, and nothing is stored.
                            int randomIndex = random.nextInt(length);
                            JSONObject randomObject = jsonArray.getJSONObject(randomIndex);
                            String randomCategory = randomObject.getString("category");
                            sharedPref.edit().putString("randomCategory",randomCategory).apply();

                        }catch (Exception e)
                        {
                            // Reached when the picked element is not an object or lacks
                            // "category"; the first element's category is stored instead.
                            sharedPref.edit().putString("randomCategory",jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }


                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {

                }
            });
    }catch (Exception e)
    {
        e.printStackTrace();
    }



    }

    /**
     * Checks only that an active network reports itself connected, not that any server answers.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup counts as online, so callers go ahead with loading instead of
            // showing a dialog.
            return true;
        }
    }

}
