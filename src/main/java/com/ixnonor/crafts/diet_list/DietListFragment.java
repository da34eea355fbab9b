/*
 * Shows a list of diet plans whose JSON is cached in shared preferences, under "dietListJson" or,
 * when a course id is selected, under "dietListJson_" plus that id. On view creation the fragment
 * picks a source: with a cache it refreshes from the server once per calendar day, and otherwise
 * it fetches. Each plan in home.plans becomes a DietPlanItem row behind a leading "coursesSelect"
 * header row. The rows go into a linear adapter on phones or a two-column grid adapter on tablets.
 * An interstitial ad is loaded alongside and handed to whichever adapter exists, and a
 * no-connection dialog offers retry or a jump to the home tab.
 */
package com.ixnonor.crafts.diet_list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import helpers.AppDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import diet.DietPlanItem;
import diet.GridDietAdapter;
import diet.LinearDietAdapter;

import violin.learning.lessons.beginners.R;

/**
 * Every loader reads prefs, viewTypes, itemIndexes, dietItems and progressBar. All of these are
 * assigned in onViewCreated, so loadDietData, fetchDietList and populateFromCache must only run
 * after it.
 */
public class DietListFragment extends Fragment {
    LinearDietAdapter linearAdapter; // Adapter for phones (linear layout)
    GridDietAdapter gridAdapter; // Adapter for tablets (grid layout)
    RecyclerView recyclerView;
    /**
     * One entry per adapter row. Position 0 is the "coursesSelect" header added in onViewCreated,
     * and each parsed plan appends "newDietData".
     */
    ArrayList<String> viewTypes;
    /**
     * Runs in step with viewTypes. The header gets 0 and each plan gets its index j in the plans
     * array, so a list built once from empty holds p - 1 at every row p of 1 or more.
     */
    ArrayList<Integer> itemIndexes;
    /**
     * The activity's shared helper when one exists, otherwise a fresh one. It supplies the extra
     * URL parameters and the HTTP client used by fetchDietList.
     */
    AppDataManager serverApi;
    ProgressBar progressBar;
    /**
     * Stays null until a load succeeds, and goes back to null when a load fails. Adapters get the
     * value held at the moment they are constructed.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced with a new list in onViewCreated. After that the loaders only add to it, and
     * onFailure treats an empty list as "nothing shown yet".
     */
    ArrayList<DietPlanItem> dietItems = new ArrayList<>();
    /**
     * Written by both getCourseNames and getCoursePackageNames, and each call replaces it with a
     * new list. It therefore holds whatever the most recent call parsed.
     */
    ArrayList<String> visibilityList = null;
    /**
     * Set to true by a successful load, which makes loadInterstitialAd skip further requests. It
     * is set back to false on failure, so the next call tries again.
     */
    public boolean adLoaded = false;
    /**
     * The preferences file named after the package, assigned in onViewCreated. The caches,
     * "currentCourseId", "courseDataSeed" and "courseVisibility" all live here.
     */
    SharedPreferences prefs;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. All
     * setup happens in the lifecycle methods instead.
     */
    public DietListFragment() {
    }

    boolean isPhone = true; // Default to true if not loaded from resources

    /**
     * Parses "courseVisibility" as a JSON array of objects and returns their "name" values in
     * array order. For example, [{"name":"A","package_name":"a"}] gives ["A"]. A missing, empty or
     * "[]" value returns null, and so does malformed JSON or any object without "name", because
     * getString throws and the catch returns null for the whole list.
     */
    public ArrayList<String> getCourseNames() {
        // read the course visibility json array from the shared preferences
        // parse json array and store course names in visibilityList starting at index 0
        try {
            String courseVisibility = prefs.getString("courseVisibility", "");
            // This short-circuit makes callers see null rather than an empty list when no courses
            // are stored.
            if (courseVisibility.equals("") || courseVisibility.equals("[]")) {
                return null;
            }
            JSONArray jsonArrayCourses = new JSONArray(courseVisibility);
            // Each call replaces the shared field, so a list returned earlier stays its own
            // object.
            visibilityList = new ArrayList<>();
            for (int i = 0; i < jsonArrayCourses.length(); i++) {
                // add course names to visibilityList
                visibilityList.add(i, jsonArrayCourses.getJSONObject(i).getString("name"));
            }
            return visibilityList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like getCourseNames but reads "package_name", so the same example input gives ["a"].
     * setupRecyclerAdapter calls this right after getCourseNames, which leaves the field holding
     * package names while the names list it received stays separate.
     */
    public ArrayList<String> getCoursePackageNames() {

        try {
            String courseVisibility = prefs.getString("courseVisibility", "");
            if (courseVisibility.equals("") || courseVisibility.equals("[]")) {
                return null;
            }
            JSONArray jsonArrayCourses = new JSONArray(courseVisibility);
            visibilityList = new ArrayList<>();
            for (int i = 0; i < jsonArrayCourses.length(); i++) {
                // add course package names to visibilityList
                visibilityList.add(i, jsonArrayCourses.getJSONObject(i).getString("package_name"));
            }
            return visibilityList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The view is inflated without attaching to the container, because the fragment manager adds
     * it itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the diet list layout
        View view = inflater.inflate(R.layout.fragment_diet_list, container, false);
        return view;

    }

    /**
     * The order here matters. prefs must be set before loadDietData reads the cache keys, the
     * lists must be reset and the header added before any loader appends rows, and serverApi must
     * exist before fetchDietList asks it for URL parameters and the client.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Fetch the is_phone resource to determine device type
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every later preference read goes through this field, including those in the async
        // callbacks and the dialog buttons.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        try {
            Bundle params = new Bundle();
            // The language comes from "languageset" and falls back to "en" when none is stored. A
            // failure to log is only printed and does not stop setup.
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            params.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", params);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Fresh lists on every view creation mean a re-created view does not append onto rows from
        // an earlier one.
        viewTypes = new ArrayList<>();
        itemIndexes = new ArrayList<>();
        dietItems = new ArrayList<>();
        // The header row takes position 0 with index 0, and plan rows follow from position 1. The
        // grid layout gives this position both columns.
        viewTypes.add("coursesSelect");
        itemIndexes.add(0);
        progressBar = view.findViewById(R.id.dietListProgress);

        recyclerView = view.findViewById(R.id.dietListRv);
        try {
            // If the activity is not a MainActivity, the cast throws and the catch builds a
            // standalone helper, the same as when appHelper is null.
            if (((MainActivity) getActivity()).appHelper != null) {
                serverApi = ((MainActivity) getActivity()).appHelper;
            } else {
                serverApi = new AppDataManager(getActivity(), null, null);
            }
        } catch (Exception e) {
            serverApi = new AppDataManager(getActivity(), null, null);
        }
        // The ad request starts before the data load. If the ad arrives after the adapters exist,
        // onAdLoaded pushes it into them; if it arrives first, the field hands it over at
        // construction.
        loadInterstitialAd();
        // Decides between cache, fetch and the offline dialog. See loadDietData.
        loadDietData(getActivity());

    }

    /**
     * Starts an asynchronous GET for the plan list and then immediately calls populateFromCache,
     * so cached rows appear without waiting. When the response arrives, it fills rows only if no
     * cache existed for the active key. Otherwise it just overwrites the cache, and the new data
     * shows on a later load.
     */
    public void fetchDietList() {
        try {
            // The base URL is extended with whatever serverApi appends. The course id is added as
            // "appname" only when one is selected.
            String url = "https://learn.example/app-console/get-learn-series-api.php?page=home&type=home" + serverApi.getExtraParams(getActivity());
            if (!prefs.getString("currentCourseId", "").equals("")) {
                url += "&appname=" + prefs.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);
            try {
                // The handler runs later, after populateFromCache below has already run for this
                // call.
                serverApi.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // The body is decoded with the platform default charset.
                            String response = new String(bytes);
                            // No course is selected, so the general "dietListJson" key is the one
                            // compared and written.
                            if (prefs.getString("currentCourseId", "").equals("")) {
                                // An empty body or "[]" is ignored, leaving both the cache and the
                                // rows untouched.
                                if (response.equals("") || response.equals("[]")) {
                                    return;
                                }
                                // A response identical to the cache needs no work, since
                                // populateFromCache has already shown it.
                                if (!response.equals(prefs.getString("dietListJson", ""))) {
                                    try {
                                        // If a general cache existed, populateFromCache already
                                        // added its rows at fetch start. This path therefore only
                                        // stores the new JSON and returns without touching the
                                        // rows.
                                        if (!prefs.getString("dietListJson", "").equals("")) {
                                            // a cached list exists already; only the cache is refreshed
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                            return;
                                        }
                                        // Reaching here means the cache was empty. With no course
                                        // id (the condition checked above), this writes the
                                        // general key.
                                        if (!prefs.getString("currentCourseId", "").equals("") && !prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", response).apply();
                                        }
                                        // The JSON is parsed back out of prefs rather than from
                                        // response. apply() updates the in-memory preferences at
                                        // once, so this read sees the value just stored.
                                        JSONArray jsonArray;
                                        if (!prefs.getString("currentCourseId", "").equals("")) {
                                            // The expected shape is {"home":{"plans":[...]}}. A
                                            // missing key throws JSONException, which is caught
                                            // below before any adapter is set, so the progress bar
                                            // stays visible.
                                            jsonArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                        } else {
                                            jsonArray = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                                        }
                                        // A missing name, package_name, coverImage, description or
                                        // quote becomes "" instead of failing the plan.
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            // goals are an array of strings
                                            ArrayList<String> goals = new ArrayList<>();
                                            String name = jsonArray.getJSONObject(j).has("name") ? jsonArray.getJSONObject(j).getString("name") : "";
                                            String packageName = jsonArray.getJSONObject(j).has("package_name") ? jsonArray.getJSONObject(j).getString("package_name") : "";
                                            String coverImage = jsonArray.getJSONObject(j).has("coverImage") ? jsonArray.getJSONObject(j).getString("coverImage") : "";
                                            String description = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                                            // This also reads "description", so both description
                                            // fields of the item carry the same text.
                                            String detailedDescription = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                                            String quote = jsonArray.getJSONObject(j).has("quote") ? jsonArray.getJSONObject(j).getString("quote") : "";

                                            if (jsonArray.getJSONObject(j).has("goals")) {
                                                JSONArray goalsArray = jsonArray.getJSONObject(j).getJSONArray("goals");
                                                // Each goal is read with getString, which turns
                                                // numbers and booleans into text. A JSONException on
                                                // one goal is only printed.
                                                for (int k = 0; k < goalsArray.length(); k++) {
                                                    try {
                                                        goals.add(k, goalsArray.getString(k));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                            String tag = "";
                                            try {
                                                // nextInt(6) yields 0 to 5. Values 1 to 4 pick their
                                                // own labels, and both 0 and 5 fall to the default.
                                                // Trending therefore comes up about 2 times in 6,
                                                // and each other label about 1 in 6; a draw of 5,
                                                // for example, gives trending.
                                                int randomNumber = new Random().nextInt(6);
                                                switch (randomNumber) {
                                                    case 1:
                                                        tag = getContext().getResources().getString(R.string.featured);
                                                        break;
                                                    case 2:
                                                        tag = getContext().getResources().getString(R.string.our_favorites);
                                                        break;
                                                    case 3:
                                                        tag = getContext().getResources().getString(R.string.try_something_new);
                                                        break;
                                                    case 4:
                                                        tag = getContext().getResources().getString(R.string.newly_added);
                                                        break;
                                                    default:
                                                        tag = getContext().getResources().getString(R.string.trending);
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // These two appends keep viewTypes and itemIndexes
                                            // aligned with the dietItems entry added below.
                                            viewTypes.add("newDietData");
                                            itemIndexes.add(j);

                                            // The last argument is the plan's complete JSON text,
                                            // kept alongside the extracted fields.
                                            dietItems.add(new DietPlanItem(name, packageName, coverImage, description, tag, detailedDescription, quote, goals, jsonArray.getJSONObject(j).toString()));
                                        }
                                        // The progress bar is hidden only after all rows are
                                        // built, just before the adapter is created.
                                        progressBar.setVisibility(View.GONE);
                                        setupRecyclerAdapter(dietItems);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // This is the course branch, where every key is "dietListJson_"
                                // plus the selected id.
                                if (response.equals("") || response.equals("[]")) {
                                    return;
                                }
                                // The response is compared only with this course's cache, never
                                // with the general list.
                                if (!response.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""))) {
                                    try {
                                        Log.d("afawefaw", "before dietListJson top");
                                        Log.d("afawefaw", "before dietListJson id: dietListJson_" + prefs.getString("currentCourseId", ""));
                                        // No cache exists yet for this course, so
                                        // populateFromCache added nothing. This response is stored
                                        // and then becomes the rows.
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            Log.d("afawefaw", "before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            JSONArray jsonArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                // a broken plan is skipped
                                                try {
                                                    // goals are an array of strings
                                                    ArrayList<String> goals = new ArrayList<>();
                                                    String name = jsonArray.getJSONObject(j).has("name") ? jsonArray.getJSONObject(j).getString("name") : "";
                                                    String packageName = jsonArray.getJSONObject(j).has("package_name") ? jsonArray.getJSONObject(j).getString("package_name") : "";
                                                    String coverImage = jsonArray.getJSONObject(j).has("coverImage") ? jsonArray.getJSONObject(j).getString("coverImage") : "";
                                                    String description = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                                                    String detailedDescription = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                                                    String quote = jsonArray.getJSONObject(j).has("quote") ? jsonArray.getJSONObject(j).getString("quote") : "";

                                                    if (jsonArray.getJSONObject(j).has("goals")) {
                                                        JSONArray goalsArray = jsonArray.getJSONObject(j).getJSONArray("goals");
                                                        for (int k = 0; k < goalsArray.length(); k++) {
                                                            try {
                                                                goals.add(k, goalsArray.getString(k));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }
                                                    String tag = "";
                                                    try {
                                                        // This uses the same draw and odds as the general
                                                        // branch, but resolves strings through
                                                        // getActivity().
                                                        int randomNumber = new Random().nextInt(6);
                                                        switch (randomNumber) {
                                                            case 1:
                                                                tag = getActivity().getResources().getString(R.string.featured);
                                                                break;
                                                            case 2:
                                                                tag = getActivity().getResources().getString(R.string.our_favorites);
                                                                break;
                                                            case 3:
                                                                tag = getActivity().getResources().getString(R.string.try_something_new);
                                                                break;
                                                            case 4:
                                                                tag = getActivity().getResources().getString(R.string.newly_added);
                                                                break;
                                                            default:
                                                                tag = getActivity().getResources().getString(R.string.trending);
                                                                break;
                                                        }
                                                    } catch (Exception e) {
                                                        Log.d("grher", "error: " + e.getMessage());
                                                        e.printStackTrace();
                                                        // If the activity is gone, the plan keeps an empty
                                                        // tag instead of being skipped.
                                                        tag = "";
                                                    }
                                                    viewTypes.add("newDietData");
                                                    itemIndexes.add(j);

                                                    dietItems.add(new DietPlanItem(name, packageName, coverImage, description, tag, detailedDescription, quote, goals, jsonArray.getJSONObject(j).toString()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            progressBar.setVisibility(View.GONE);
                                            setupRecyclerAdapter(dietItems);
                                        } else {
                                            // a cached list exists already; only the cache is refreshed
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any other error in the callback is logged and dropped, leaving the
                            // screen in whatever state it had.
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    // Rows already shown from the cache stay. With none, the progress bar gives
                    // way to the retry dialog.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        try {
                            // Rows from the cache count as content, so a failed refresh shows no
                            // dialog when dietItems is non-empty.
                            if (dietItems.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                buildNoConnectionDialog(getActivity()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs right after the request is queued, not after its response. With no cache
            // for the active key it adds nothing, and the response callback builds the rows
            // instead.
            populateFromCache();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the active network is connected. If the check itself throws, for example
     * because context is null, it returns true so loading goes ahead and a real outage surfaces
     * through the request's onFailure.
     */
    public boolean isNetworkAvailable(Context context) {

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
     * Requests one interstitial unless one has already loaded. The result arrives asynchronously
     * through the callback below.
     */
    public void loadInterstitialAd() {
        try {

            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String adId;
                // The ad unit id comes from a string resource.
                adId = getResources().getString(R.string.
                        interstitial_ad_id);
                InterstitialAd.load(getActivity(), adId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd localInterstitialAd) {
                        // The interstitialAd reference will be null until an ad is loaded.
                        setInterstitialAd(localInterstitialAd);
                        // Either adapter may not exist yet. One built later picks up the ad from
                        // the interstitialAd field set just above.
                        if (linearAdapter != null) {
                            linearAdapter.setInterstitialAd(localInterstitialAd);
                        }
                        if (gridAdapter != null) {
                            gridAdapter.setInterstitialAd(localInterstitialAd);
                        }
                        adLoaded = true;
                        Log.i("learnads", "onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("learnads", loadAdError.toString());
                        // Clearing the field means adapters created after a failure get null.
                        setInterstitialAd(null);
                        adLoaded = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the data source. Offline, it shows the dialog. Online with no cache for the active
     * key, it fetches. Online with a cache, it fetches on the first call of a new day and
     * otherwise shows the cache. Example: a general cache exists and "courseDataSeed" equals
     * today's string, so only populateFromCache runs.
     */
    public void loadDietData(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                if (prefs.getString("currentCourseId", "").equals("")) {
                    if (prefs.getString("dietListJson", "").equals("")) {
                        fetchDietList();
                    } else {
                        // the cached list is refreshed from the server once a day
                        try {
                            // The day is compared as a formatted string, not a timestamp. The
                            // check flips once per calendar day in the device time zone, and also
                            // when the locale changes the month abbreviation.
                            Date currentTime = Calendar.getInstance().getTime();
                            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String date = dateFormat.format(currentTime);
                            if (!prefs.getString("courseDataSeed", "").equals(date)) {
                                // The seed is stored before the request starts, so the day counts
                                // as refreshed whether or not the request succeeds.
                                prefs.edit().putString("courseDataSeed", date).apply();
                                fetchDietList();
                            } else {
                                populateFromCache();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // This branch shares the single "courseDataSeed" key with the general list.
                    // Once any list has refreshed today, every cached list, for this course or
                    // another, shows its cache until the day changes.
                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                        fetchDietList();

                    } else {
                        try {
                            Date currentTime = Calendar.getInstance().getTime();
                            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String date = dateFormat.format(currentTime);
                            if (!prefs.getString("courseDataSeed", "").equals(date)) {
                                prefs.edit().putString("courseDataSeed", date).apply();
                                fetchDietList();
                            } else {
                                populateFromCache();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // When offline, only the dialog appears. Cached rows are not shown until a retry
                // finds a network.
                buildNoConnectionDialog(context).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows cached rows: those of "dietListJson", or with a course selected those of its own
     * cache. A selected course with no cache of its own returns without adding rows.
     */
    public void populateFromCache() {
        // With no course selected, the second key is just "dietListJson_". So this logs and adds
        // nothing only when neither that key nor the general key has data.
        if (prefs.getString("dietListJson", "").equals("") && prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
            Log.d("dietitem", " empty ");
        } else {
            try {
                JSONArray jsonArray;
                // A selected course reads only its own cache, even when a general cache exists.
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    if (!prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                        jsonArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                    } else {
                        return;
                    }
                } else {
                    // With no course selected, the general cache is read, which the check above
                    // guarantees is non-empty.
                    jsonArray = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                }
                for (int j = 0; j < jsonArray.length(); j++) {
                    // goals are an array of strings
                    ArrayList<String> goals = new ArrayList<>();
                    String name = jsonArray.getJSONObject(j).has("name") ? jsonArray.getJSONObject(j).getString("name") : "";
                    String packageName = jsonArray.getJSONObject(j).has("package_name") ? jsonArray.getJSONObject(j).getString("package_name") : "";
                    String coverImage = jsonArray.getJSONObject(j).has("coverImage") ? jsonArray.getJSONObject(j).getString("coverImage") : "";
                    String description = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                    String detailedDescription = jsonArray.getJSONObject(j).has("description") ? jsonArray.getJSONObject(j).getString("description") : "";
                    String quote = jsonArray.getJSONObject(j).has("quote") ? jsonArray.getJSONObject(j).getString("quote") : "";

                    if (jsonArray.getJSONObject(j).has("goals")) {
                        JSONArray goalsArray = jsonArray.getJSONObject(j).getJSONArray("goals");
                        for (int k = 0; k < goalsArray.length(); k++) {
                            try {
                                goals.add(k, goalsArray.getString(k));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    String tag = "";
                    try {
                        int randomNumber = new Random().nextInt(6);
                        switch (randomNumber) {
                            case 1:
                                tag = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                tag = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                tag = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                tag = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                tag = getContext().getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();

                    }
                    viewTypes.add("newDietData");
                    itemIndexes.add(j);

                    // The item is inserted at index j. On an empty list this is the same as
                    // appending in plan order.
                    dietItems.add(j, new DietPlanItem(name, packageName, coverImage, description, tag, detailedDescription, quote, goals, jsonArray.getJSONObject(j).toString()));
                }
                progressBar.setVisibility(View.GONE);
                setupRecyclerAdapter(dietItems);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Called by the ad callbacks so that adapters built afterwards receive the latest ad or null.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Builds a new adapter and layout manager on every call, replacing any set before. It hands
     * over items, the current ad, serverApi, freshly parsed course names and package names (each
     * null without visibility data), this fragment, and the shared viewTypes and itemIndexes
     * lists.
     */
    public void setupRecyclerAdapter(ArrayList<DietPlanItem> items) {
        // Up to 20 off-screen row views are kept ready for reuse, and drawing caches are turned
        // on.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.Adapter adapter;
        // isPhone is read when this method runs, so a change from onConfigurationChanged applies
        // to the next adapter this method creates.
        if (isPhone) {
            // Use LinearLayoutManager for phone devices
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            linearAdapter = new LinearDietAdapter(getActivity(), getActivity(), items, interstitialAd, serverApi, getCourseNames(), getCoursePackageNames(), DietListFragment.this, viewTypes, itemIndexes);
            adapter = linearAdapter;
        } else {
            // Use GridLayoutManager for tablet devices
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Set the first item to take up 2 spans (the entire width)
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 is the "coursesSelect" header and spans both columns, while every
                    // plan takes one. For example, positions 1 and 2 share the second line and
                    // positions 3 and 4 the third.
                    return (position == 0) ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            gridAdapter = new GridDietAdapter(getActivity(), getActivity(), items, interstitialAd, serverApi, getCourseNames(), getCoursePackageNames(), DietListFragment.this, viewTypes, itemIndexes);
            adapter = gridAdapter;
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Only the flag is updated here. The layout manager and adapter already set stay in place
     * until setupRecyclerAdapter runs again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-read the device type for the next adapter setup
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the offline dialog. It cannot be dismissed by back or outside taps, so the user must
     * choose retry or cancel. If building throws, this returns null, and the caller's show() then
     * fails into the caller's own catch.
     */
    private AlertDialog buildNoConnectionDialog(Context context) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.no_connection)).setMessage(context.getString(R.string.no_internet)).setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Retry repeats the same source decision as loadDietData. If the network
                        // is still down, another instance of this dialog is shown.
                        if (isNetworkAvailable(context)) {
                            if (prefs.getString("currentCourseId", "").equals("")) {
                                if (prefs.getString("dietListJson", "").equals("")) {
                                    fetchDietList();
                                } else {
                                    try {
                                        Date currentTime = Calendar.getInstance().getTime();
                                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String date = dateFormat.format(currentTime);
                                        // As in loadDietData, the shared seed is written before
                                        // fetching, so one fetch per day covers all lists.
                                        if (!prefs.getString("courseDataSeed", "").equals(date)) {
                                            prefs.edit().putString("courseDataSeed", date).apply();
                                            fetchDietList();
                                        } else {
                                            populateFromCache();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                    fetchDietList();

                                } else {
                                    try {
                                        Date currentTime = Calendar.getInstance().getTime();
                                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String date = dateFormat.format(currentTime);
                                        if (!prefs.getString("courseDataSeed", "").equals(date)) {
                                            prefs.edit().putString("courseDataSeed", date).apply();
                                            fetchDietList();
                                        } else {
                                            populateFromCache();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            buildNoConnectionDialog(context).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Cancel closes the dialog and then sends the user to the home
                        // destination.
                        dialogInterface.dismiss();
                        try {
                            ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                            BottomNavigationView navViewTrending = ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto);
                            navViewTrending.setSelectedItemId(R.id.newTrackHomeFragment);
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
        // This is null only when the builder chain above threw.
        return alertDialog;
    }
}
