/*
 * Shows the user's saved favorites from the app database in a RecyclerView, or an empty-state
 * layout when there are none. onViewCreated finds a shared AppDataManager, reads the favorites and
 * passes a non-empty list to showFavorites. showFavorites picks a layout manager and builds the
 * adapter. The adapter is attached only when a network connection is reported. Otherwise a
 * non-cancelable retry dialog repeats until the connection returns or the user cancels, which
 * finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

import favorites.FavoritesAdapter;
import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

public class Favorite extends Fragment {

    /**
     * Empty-state view; its visibility is always set opposite to recyclerView's.
     */
    private ConstraintLayout noDataLayout;
    private RecyclerView recyclerView;
    /**
     * Set in onViewCreated; its database field supplies the favorites list.
     */
    AppDataManager dataManager;
    private View rootView;

    public Favorite() {
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        return rootView;

    }


    /**
     * Reports whether the active network is connected. A null NetworkInfo counts as offline, while
     * any exception, such as a missing system service, returns true so the list is still shown.
     */
    public boolean isNetworkAvailable(final Context context) {

        try {
            ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Activity
                    .CONNECTIVITY_SERVICE));
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }



    /**
     * Online, the adapter is attached at once. Offline, nothing is attached and the retry dialog
     * is shown, so the list stays blank until Retry finds a connection.
     */
    public void setAdapterOrRetry(Context context, RecyclerView recyclerView, FavoritesAdapter adapter) {

        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                createRetryDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the offline dialog but does not show it. Because it is non-cancelable, back or an
     * outside tap cannot dismiss it. Retry checks the network again and either attaches the
     * adapter or builds and shows a fresh dialog. Cancel finishes the host activity, which needs
     * the context to be an Activity. Returns null if building fails.
     */
    private AlertDialog createRetryDialog(final Context context, final RecyclerView recyclerView, final FavoritesAdapter adapter) {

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
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    showRetryDialog(Favorite.this, context, recyclerView, adapter).show();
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
     * Static route used by the Retry listener to build the next dialog through the given fragment
     * instance.
     */
    static AlertDialog showRetryDialog(Favorite fragment, Context context, RecyclerView recyclerView, FavoritesAdapter adapter) {

        return fragment.createRetryDialog(context, recyclerView, adapter);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        recyclerView = view.findViewById(R.id.favoriteRecyclerView);
        try {

            // The cast throws when the host is not MainActivity, for example under
            // FavoriteActivity, and the catch then builds a standalone AppDataManager. A
            // MainActivity whose appHelper is still null gets the same fallback.
            dataManager = ((MainActivity) getActivity()).appHelper;

            if (dataManager == null) {
                dataManager = new AppDataManager(getActivity(), null, null);
            }

        } catch (Exception e) {
            dataManager = new AppDataManager(getActivity(), null, null);
        }
        try {
            ArrayList<FavoriteItem> favoriteItems = dataManager.database.getFavorites();
            // A null or empty list shows the empty-state layout and never builds an adapter.
            if (favoriteItems != null && favoriteItems.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                showFavorites(favoriteItems);
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A database failure is only logged, and view visibility stays as it was when the
            // exception occurred.
            Log.d("thearticleadapter",
                    "from error "
                            + e.getMessage());
            e.printStackTrace();
        }
    }


    public void showFavorites(ArrayList<FavoriteItem> list) {

        // Keeps up to 20 off-screen item views alive so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Empty lists never get here, so only a single favorite uses the linear list. Two or more,
        // for example five, use a two-column grid with rows of 2, 2 and 1.
        if (list.size() <= 1) {
            recyclerView.setLayoutManager(layoutManager);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        FavoritesAdapter adapter = new FavoritesAdapter(getContext(), list);
        setAdapterOrRetry(getContext(), recyclerView, adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
