package actualizar.whatsapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.sybefen.generics.adapter.MoreAppsAdapter;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.moreapps.MoreAppsFragmentBase;
import com.sybefen.generics.moreapps.MoreAppsListener;
import com.wanotifir.R;

/**
 * Modified version of MoreAppsFragmentBase used in this application
 */

public class MoreAppFragment extends MoreAppsFragmentBase {


    /**
     * Configures the apps list and its click listeners
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The scheme colors are set before the base class setup runs.
        setRefreshSchemeColors(new int[]{R.color.colorPrimary, R.color.deep_orange_800});
        super.onViewCreated(v, savedInstanceState);

        // Logs the package name of the clicked app as an Answers search event.
        mMoreAppsListener = new MoreAppsListener() {
            @Override
            public void onAppClicked(AppInfoModel appModel) {
                // Logging if an app was clicked
                Answers.getInstance().logSearch(new SearchEvent()
                        .putQuery(appModel.getPackageName()));
            }
        };

        // Setup the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter reads mMoreAppsListener when each click happens, so a listener replaced
        // later still receives clicks, and a null listener is skipped.
        mRvAdapter = new MoreAppsAdapter(mApps, getActivity(), new MoreAppsListener() {
            @Override
            public void onAppClicked(AppInfoModel appInfoModel) {
                // Make any actions triggered elsewhere perform when an app is clicked
                if (mMoreAppsListener != null) {
                    mMoreAppsListener.onAppClicked(appInfoModel);
                }
            }
        });
        mRecyclerView.setAdapter(mRvAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Logging the fragment to Fabric Answers
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs a content view every time the fragment becomes visible in the pager, not just the
        // first time.
        super.setUserVisibleHint(isVisibleToUser);
        // if this is fragment become visible in the viewpager
        if (isVisibleToUser) {
            // Logging that this fragment is displayed in the viewpager
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("MoreApps"));
        }
    }

}
