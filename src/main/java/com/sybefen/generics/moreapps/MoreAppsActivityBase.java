package com.sybefen.generics.moreapps;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that can be extended in order to easily use {@link com.sybefen.generics.moreapps.MoreAppsFragmentBase} in any activity.
 * Simply override {@link #getFragmentContainerId()} and {@link #getMoreAppsFragment()} to point to your layout and/or your {@link MoreAppsFragmentBase} implementation.
 */
public abstract class MoreAppsActivityBase extends AppCompatActivity {

    private MoreAppsFragmentBase fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getFragmentManager();
        fragment = getMoreAppsFragment();

        // After recreation the fragment manager restores the existing fragment, so adding only to
        // an empty container avoids stacking a second copy, and the restored one is kept instead.
        if (fm.findFragmentById(getFragmentContainerId()) == null) {
            fm.beginTransaction().add(getFragmentContainerId(), fragment).commit();
        } else {
            fragment = (MoreAppsFragmentBase) fm.findFragmentById(getFragmentContainerId());
        }
    }

    protected abstract MoreAppsFragmentBase getMoreAppsFragment();

    protected abstract int getFragmentContainerId();

    /**
     * These setters call into the fragment. The progress bar is only assigned in the fragment's
     * onCreateView, so this must run after that.
     */
    protected void setCustomProgressBar(Drawable customProgressBarDrawable) {
        fragment.setCustomProgressBar(customProgressBarDrawable);
    }


    protected void setNoDataImageResource(int noDataImageRes) {
        fragment.setNoDataImageResource(noDataImageRes);
    }

    protected void setRefreshSchemeColors(int[] colors) {
        fragment.setRefreshSchemeColors(colors);
    }

    public MoreAppsFragmentBase getCurrentFragment() {
        return fragment;
    }
}
