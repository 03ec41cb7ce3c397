/*
 * Shows the promoted apps in a RecyclerView, loading them through LoadAppsTask on each resume, and
 * again with a forced refresh on swipe-to-refresh. The fragment is retained across configuration
 * changes, so mApps, the colors and the image resource survive while the views are rebuilt in
 * onCreateView and onViewCreated. mLoadTask is the single in-flight load: onPause cancels and
 * clears it, onRefresh starts one only when none is running, and each callback clears it when
 * done. On failure the previous list stays shown, and the no-data panel and snackbar appear only
 * when the adapter is empty.
 */
package com.sybefen.generics.moreapps;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sybefen.generics.R;
import com.sybefen.generics.adapter.MoreAppsAdapter;
import com.sybefen.generics.model.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base Fragment that lists the more apps data and lets the user refresh it.
 */
public class MoreAppsFragmentBase extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected MoreAppsAdapter mRvAdapter;
    protected RecyclerView mRecyclerView;
    protected List<AppInfoModel> mApps;
    protected ProgressBar mProgressBar;
    protected LoadAppsTask mLoadTask;
    protected MoreAppsListener mMoreAppsListener;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayout llNoDataAvailable;
    protected ImageView mIvNoDataAvailable;
    protected int mNoDataImageResource;
    private int[] refreshColors;


    /**
     * Sets custom progress bar (uses setIndeterminateDrawable) of the {@link android.widget.ProgressBar} of this fragment
     *
     * @param indeterminateDrawable new drawable to be used.
     */
    public void setCustomProgressBar(Drawable indeterminateDrawable) {
        // mProgressBar is only assigned in onCreateView, so this must be called after the view
        // exists.
        mProgressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    /**
     * Sets image resource to be used when data is not available
     *
     * @param noDataImageResource image resource to be used
     */
    public void setNoDataImageResource(int noDataImageResource) {
        // Only read when a load fails with an empty list.
        mNoDataImageResource = noDataImageResource;
    }

    /**
     * Only stored here and applied in onViewCreated, so it must be set before the view is created.
     * The values go to setColorSchemeResources and so are color resource ids.
     */
    public void setRefreshSchemeColors(int[] colors) {
        refreshColors = colors;
    }

    /**
     * Sets listener to be set to {@link MoreAppsAdapter}.
     *
     * @param listener a new listener for handling more apps's adapter events
     */
    public void setMoreAppsListener(MoreAppsListener listener) {
        // May be set or replaced at any time, because the adapter's wrapper reads this field on
        // every click.
        mMoreAppsListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(MoreAppsFragmentBase.class.getSimpleName());
        // Created once per retained instance and handed to each new adapter built in
        // onViewCreated.
        mApps = new ArrayList<>();
        //ensure that this fragment is not deleted when orientation changed.
        setRetainInstance(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_more_apps, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progressBar);
        llNoDataAvailable = view.findViewById(R.id.llNoDataAvailable);
        mIvNoDataAvailable = view.findViewById(R.id.ivNoDataAvailable);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshColors != null && refreshColors.length > 0) {
            // Skipped for null or empty arrays, which leaves the layout's default colors.
            mSwipeRefreshLayout.setColorSchemeResources(refreshColors);
        }
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(imageLayoutManager);
        // specify an adapter
        mRvAdapter = new MoreAppsAdapter(mApps, getActivity(), new MoreAppsListener() {
            @Override
            public void onAppClicked(AppInfoModel appInfoModel) {
                if (mMoreAppsListener != null) {
                    mMoreAppsListener.onAppClicked(appInfoModel);
                }
            }
        });
        mRecyclerView.setAdapter(mRvAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, including after rotation of the retained fragment. The
        // default applies only while no image has been set.
        if (mNoDataImageResource == 0) {
            mNoDataImageResource = R.drawable.default_no_data_available;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mProgressBar.setVisibility(View.VISIBLE);
        // Passing false lets the manager reuse cached JSON younger than 24 hours, so most resumes
        // do not touch the network.
        mLoadTask = new LoadAppsTask(getActivity(), false, new LoadAppsTask.LoadAppsListener() {
            @Override
            public void onAppsLoaded(ArrayList<AppInfoModel> appInfoModels) {
                // View updates are skipped while the activity is finishing, but mLoadTask is
                // cleared either way.
                if (!getActivity().isFinishing()) {
                    if (appInfoModels != null) {
                        mRvAdapter.setApps(appInfoModels);
                        llNoDataAvailable.setVisibility(View.GONE);
                    } else if (mRvAdapter.getItemCount() == 0) {
                        mIvNoDataAvailable.setImageResource(mNoDataImageResource);
                        llNoDataAvailable.setVisibility(View.VISIBLE);
                        Snackbar.make(llNoDataAvailable, R.string.network_error_please_check_your_connection, Snackbar.LENGTH_LONG).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }

                Timber.d("mLoadTask is set to null");
                // Clearing the task here is what lets the next onRefresh start a new load.
                mLoadTask = null;
            }
        });

        mLoadTask.execute();
    }

    @Override
    public void onPause() {
        if (mLoadTask != null) {
            // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so no
            // callback touches the views of a paused fragment.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        // A cancelled refresh never reaches its callback, so its spinner is stopped here.
        mSwipeRefreshLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        Timber.d("->onRefresh");
        // A load already running, including the one started by onResume, turns the swipe into a
        // no-op apart from stopping the spinner.
        if (mLoadTask == null) {
            Timber.d("Task is null so create a new task.");
            // Passing true sets the manager's cache age limit to zero hours, so a download is
            // attempted whenever the device is online.
            mLoadTask = new LoadAppsTask(getActivity(), true, new LoadAppsTask.LoadAppsListener() {
                @Override
                public void onAppsLoaded(ArrayList<AppInfoModel> appInfoModels) {
                    Timber.d("onRefresh -> onApps Loaded");
                    if (!getActivity().isFinishing()) {
                        if (appInfoModels != null) {
                            mRvAdapter.setApps(appInfoModels);
                            llNoDataAvailable.setVisibility(View.GONE);
                        } else if (mRvAdapter.getItemCount() == 0) {
                            mIvNoDataAvailable.setImageResource(mNoDataImageResource);

                            llNoDataAvailable.setVisibility(View.VISIBLE);
                            Snackbar.make(llNoDataAvailable, R.string.network_error_please_check_your_connection, Snackbar.LENGTH_LONG).show();
                        }
                        mProgressBar.setVisibility(View.GONE);
                        // Only the refresh callback stops the swipe spinner. The resume callback
                        // never started it.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }


                    Timber.d("mLoadTask is set to null");
                    mLoadTask = null;
                }
            });

            mLoadTask.execute();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
