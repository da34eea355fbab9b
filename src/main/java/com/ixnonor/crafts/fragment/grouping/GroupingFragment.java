/*
 * Shows groups of apps, each with its own app list, in a vertical RecyclerView built from a JSON
 * document. On view creation it sets up the adapter over two shared lists, renders any JSON cached
 * in SharedPreferences under groupingDatas, and then requests fresh JSON over HTTP. A network
 * response is parsed only when nothing was cached, but it always overwrites the cache. Fresh data
 * therefore first appears on the next view creation. Parse and network failures are swallowed,
 * leaving the screen as it was.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import helpers.AppDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import groups.AppInfo;
import groups.GroupInfo;
import groups.GroupsAdapter;
import violin.learning.lessons.beginners.R;

public class GroupingFragment extends Fragment {
    RecyclerView groupingRecycler;
    AppDataManager dataManager;

    /**
     * Parallel lists shared by reference with the adapter. Each parsed group adds the label
     * "groupings" and its position, so three groups give three "groupings" entries and indexes 0,
     * 1, 2. Both lists are recreated in onViewCreated.
     */
    ArrayList<String> groupNames;
    ArrayList<Integer> groupIndexes;
    GroupsAdapter groupsAdapter;

    /**
     * Assigned in onViewCreated; the fetch callback reads it, so fetchGroups must not run before
     * that.
     */
    SharedPreferences prefs = null;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grouping, container, false);

    }

    /**
     * Expects an object with home.groups, an array of group objects that may hold id, name,
     * shortDescription, imageUrl and an apps array. Each app object may hold id, name,
     * packageName, frontImageUrl, backImageUrl and color. Missing keys become empty strings, and a
     * group without apps gets a null app list rather than an empty one. An empty response, or one
     * without home or home.groups, changes nothing. Malformed JSON throws inside the try and is
     * ignored without logging.
     */
    public void parseGroupsJson(String response) {
        try {
            if (!response.equals("")) {

                JSONObject jsonObj = new JSONObject(response);

                if (jsonObj.has("home")) {

                    JSONObject home = jsonObj.getJSONObject("home");
                    if (home.has("groups")) {
                        JSONArray groupsArray = home.getJSONArray("groups");

                        ArrayList<GroupInfo> groups = new ArrayList<>();
                        ArrayList<AppInfo> apps = null;

                        for (int i = 0; i < groupsArray.length(); i++) {
                            // The lists are not cleared here. onViewCreated recreates them and
                            // allows at most one parse per view creation, so entries do not pile
                            // up across cached and network parses.
                            groupNames.add("groupings");
                            groupIndexes.add(i);

                            String id = "";
                            String name = "";
                            String shortDescription = "";
                            String imageUrl = "";
                            apps = null;

                            if (groupsArray.getJSONObject(i).has("id")) {
                                id = groupsArray.getJSONObject(i).getString("id");
                            }
                            if (groupsArray.getJSONObject(i).has("name")) {
                                name = groupsArray.getJSONObject(i).getString("name");
                            }
                            if (groupsArray.getJSONObject(i).has("shortDescription")) {
                                shortDescription = groupsArray.getJSONObject(i).getString("shortDescription");
                            }
                            if (groupsArray.getJSONObject(i).has("imageUrl")) {
                                imageUrl = groupsArray.getJSONObject(i).getString("imageUrl");
                            }

                            if (groupsArray.getJSONObject(i).has("apps")) {
                                apps = new ArrayList<>();
                                JSONArray appsArray = groupsArray.getJSONObject(i).getJSONArray("apps");

                                for (int j = 0; j < appsArray.length(); j++) {

                                    String appId = "";
                                    String appName = "";
                                    String packageName = "";
                                    String frontImageUrl = "";
                                    String backImageUrl = "";
                                    String appColor = "";

                                    if (appsArray.getJSONObject(j).has("id")) {
                                        appId = appsArray.getJSONObject(j).getString("id");
                                    }
                                    if (appsArray.getJSONObject(j).has("name")) {
                                        appName = appsArray.getJSONObject(j).getString("name");
                                    }
                                    if (appsArray.getJSONObject(j).has("packageName")) {
                                        packageName = appsArray.getJSONObject(j).getString("packageName");
                                    }
                                    if (appsArray.getJSONObject(j).has("frontImageUrl")) {
                                        frontImageUrl = appsArray.getJSONObject(j).getString("frontImageUrl");
                                    }
                                    if (appsArray.getJSONObject(j).has("backImageUrl")) {
                                        backImageUrl = appsArray.getJSONObject(j).getString("backImageUrl");
                                    }
                                    if (appsArray.getJSONObject(j).has("color")) {
                                        appColor = appsArray.getJSONObject(j).getString("color");
                                    }

                                    // Adding at index j, and at index i below, is the same as
                                    // appending, since each list grows by one per pass.
                                    apps.add(j, new AppInfo(appId, appName, packageName, frontImageUrl, backImageUrl, appColor));
                                }
                            }

                            groups.add(i, new GroupInfo(id, name, shortDescription, imageUrl, apps));
                        }

                        // The adapter receives all groups in one update. Any exception earlier in
                        // the loop skips this call entirely.
                        groupsAdapter.updateGroups(groups, groupNames, groupIndexes);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Requests the groupings JSON asynchronously, with query parameters from dataManager. It
     * relies on dataManager and prefs already being set, which onViewCreated does before calling
     * it.
     */
    public void fetchGroups() {
        try {

            String groupingsUrl = "https://apps.example/apps-grouping-console/get-apps-api.php" + dataManager.getUrlParams(getActivity());

            dataManager.getHttpClient().get(groupingsUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        // The network copy is parsed only if the cache is still empty, so groups
                        // already rendered from the cache are not added to the same lists twice.
                        // In both cases the response replaces the cache for the next view
                        // creation.
                        if (prefs.getString("groupingDatas", "").equals("")) {
                            parseGroupsJson(response);
                        }
                        prefs.edit().putString("groupingDatas", response).apply();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, so any groups rendered from the cache stay on screen.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            // Same fallback as elsewhere: a non-MainActivity host makes the cast throw, and the
            // catch builds a standalone AppDataManager.
            dataManager = ((MainActivity) getActivity()).appHelper;

            if (dataManager == null) {
                dataManager = new AppDataManager(getActivity(), null, null);
            }

        } catch (Exception e) {
            dataManager = new AppDataManager(getActivity(), null, null);
        }
        // Private preferences file named after the package; it caches the raw groupings JSON under
        // the key groupingDatas.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        // Screen width and height in pixels are read here only to pass to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        groupNames = new ArrayList<>();
        groupIndexes = new ArrayList<>();


        try {
            groupingRecycler = (RecyclerView) view.findViewById(R.id.groupingRecyclerView);

            groupingRecycler.setItemViewCacheSize(20);
            groupingRecycler.setDrawingCacheEnabled(true);
            groupingRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(getActivity());

            groupingRecycler.setLayoutManager(verticalLayoutmanager);
            // The adapter holds the same list objects that parseGroupsJson appends to.
            groupsAdapter = new GroupsAdapter(getActivity(), getActivity(), dataManager, groupNames, groupIndexes, width, height);
            groupingRecycler.setAdapter(groupsAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            // Cached JSON is rendered before the network request so the list appears without
            // waiting. With no cache, the screen stays empty until the first successful response.
            if (!prefs.getString("groupingDatas", "").equals("")) {
                parseGroupsJson(prefs.getString("groupingDatas", ""));
            }
            fetchGroups();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
