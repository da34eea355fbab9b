/*
 * Shows a single-column list of tags from the hosting MainActivity and narrows it as the user
 * types. The view is built once in onCreateView and kept in rootView, so later calls return the
 * same view without redoing setup. Each text change reruns filterResults, which replaces the
 * results list; the new list goes to the adapter, and a no-results label is shown or hidden to
 * match.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.ResultsAdapter;

import java.util.ArrayList;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

public class SearchFragment extends Fragment {
    AppDataManager cache;
    /**
     * Holds the latest filtered tags; filterResults assigns a new list here instead of clearing
     * this one.
     */
    public ArrayList<String> results = new ArrayList<>();
    View rootView;
    RecyclerView resultsList;
    Boolean active = true;
    TextView noResultsView;
    EditText searchBox;
    ResultsAdapter adapter;


    /**
     * Keeps tags containing the query, ignoring case; for example "vio" keeps "Violin Basics". An
     * empty query keeps every tag, since every string contains "".
     */
    private void filterResults(String query){
        try {
            query = query.toLowerCase();
            // Because this runs before the activity cast, a failed cast or a missing tagList
            // leaves an empty list, not the old results.
            results = new ArrayList<>();
            for(String item: ((MainActivity)getActivity()).tagList){
                if(item.toLowerCase().contains(query)){
                    results.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Setup runs only on the first call, so the adapter and text listener are each attached
        // once.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.search_fragment, container, false);
            /*
        AppDataManager instance
         */
            try {
                // Uses the activity's shared AppDataManager; if it is null or the cast throws, a
                // new one is built with null extra arguments.
                cache = ((MainActivity)getActivity()).appHelper;
                if(cache == null){
                    cache = new AppDataManager(getActivity(),null,null);
                }
            } catch (Exception e) {
                cache = new AppDataManager(getActivity(),null,null);
            }
            /*
        Gather View references
         */
            resultsList = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsView = rootView.findViewById(R.id.noresults);

            // A span count of 1 lays the grid out as one column.
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            resultsList.setLayoutManager(layoutManager);
            try {
                // Called with an empty query so the list starts out showing every tag.
                filterResults("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter = new ResultsAdapter(results, getActivity());
            resultsList.setAdapter(adapter);

            searchBox.setHint("Search here");


            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        filterResults(s.toString().toLowerCase());
                        // The adapter still holds the list it was created with, so the new list
                        // object must be passed to it before redrawing.
                        adapter.updateResults(results);
                        adapter.notifyDataSetChanged();
                        try {
                            // An empty result set shows the no-results label; any match hides it.
                            if (results.size() < 1) {
                                noResultsView.setVisibility(View.VISIBLE);
                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        return rootView;
    }

}
