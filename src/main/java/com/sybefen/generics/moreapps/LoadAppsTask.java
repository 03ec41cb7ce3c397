/*
 * Runs MoreAppsManager.getMoreApps off the main thread and hands the list to a listener on the
 * main thread, with null standing for any load failure.
 */
package com.sybefen.generics.moreapps;

import android.content.Context;
import android.os.AsyncTask;

import com.sybefen.generics.model.AppInfoModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class that loads the more apps data on background thread so when it's finished, execute a {@link com.sybefen.generics.moreapps.LoadAppsTask.LoadAppsListener#onAppsLoaded(java.util.ArrayList)} callback.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfoModel>> {
    /**
     * The application context is kept, not the caller's, so a task that outlives its activity does
     * not hold on to it.
     */
    private Context appContext;

    public LoadAppsTask(Context context, boolean forceRefresh, LoadAppsListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.forceRefresh = forceRefresh;
    }

    private LoadAppsListener listener;
    private boolean forceRefresh;

    /**
     * The IO failure and the case with no cache while offline both become null, so listeners
     * cannot tell them apart.
     */
    @Override
    protected ArrayList<AppInfoModel> doInBackground(Void... params) {
        MoreAppsManager moreAppsManager = MoreAppsManager.getInstance(appContext);
        try {
            return moreAppsManager.getMoreApps(forceRefresh);
        } catch (IOException ex) {
            return null;
        } catch (MoreAppsManager.NoJsonAvailable noJsonAvailable) {
            return null;
        }
    }

    /**
     * AsyncTask calls this on the main thread only if the task was not cancelled, so a
     * cancel(true) from onPause suppresses the listener.
     */
    @Override
    protected void onPostExecute(ArrayList<AppInfoModel> appInfoModels) {
        if (listener != null) {
            listener.onAppsLoaded(appInfoModels);
        }
    }

    public static abstract class LoadAppsListener {
        public abstract void onAppsLoaded(ArrayList<AppInfoModel> apps);
    }
}
