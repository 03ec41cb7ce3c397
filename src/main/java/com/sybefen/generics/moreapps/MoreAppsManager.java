/*
 * Fetches the more-apps JSON from two fixed URLs, caches it with its download time in preferences,
 * and turns it into AppInfoModel lists. getMoreApps calls loadJson, which chooses between cache
 * and network by cache age and connectivity. downloadJson tries the URLs in order until one
 * returns a JSON array. A single shared instance holds the application context and preferences
 * manager. preloadJsonAndImages runs the same load and warms Glide's disk cache for the
 * thumbnails, guarded by a flag that isFetchingData exposes.
 */
package com.sybefen.generics.moreapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.preferences.GenericsPreferencesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class MoreAppsManager {
    /**
     * Created lazily under the class lock in getInstance. Later calls ignore their context
     * argument.
     */
    private static MoreAppsManager instance;
    private Context context;
    private GenericsPreferencesManager preferencesManager;
    /**
     * Set when a preload starts and reset in its finally block, so a failed preload does not block
     * later ones.
     */
    private boolean preloadingInProgress;

    /*Only the Application Context is kept, so no activity is leaked by the singleton.
     */
    private MoreAppsManager(Context context) {
        Timber.tag("MoreAppsManager");
        this.context = context.getApplicationContext();
        this.preferencesManager = GenericsPreferencesManager.getInstance(context);
    }

    public static synchronized MoreAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoreAppsManager(context);
        }

        return instance;
    }


    /**
     * Only the active network is checked. Having no active network counts as disconnected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            Timber.d("It is connected!");
            return networkInfo.isConnected();
        }

        Timber.d("It is not connected!!");
        return false;
    }

    /**
     * Accepts only a top-level JSON array. An object, a primitive or malformed text is rejected,
     * and a null or empty string fails before parsing.
     */
    private boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            Timber.e("JSON is empty");
            return false;
        } else {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(json);

                if (jsonElement.isJsonArray()) {
                    return true;
                } else {
                    Timber.e("Is not a valid MoreAppsJson . JSON: %s", json);
                    return false;
                }

            } catch (JsonSyntaxException ex) {
                Timber.e("Is not a valid MoreAppsJson . JSON: %s", json);
                return false;
            }
        }
    }

    private void cacheJson(String json) {
        preferencesManager.saveMoreAppsJson(json);
        // The time is stamped right after saving, so the next loadJson measures the cache age from
        // this store.
        preferencesManager.saveJsonCachedTime(System.currentTimeMillis());
    }

    /**
     * hoursFromLastDownload is the maximum cache age. With 0, hoursDiff >= 0 holds whenever the
     * clock has not gone back, so any cache counts as expired.
     */
    private String loadJson(int hoursFromLastDownload) throws IOException, NoJsonAvailable {
        String jsonToUse;
        long jsonCachedTime = preferencesManager.getJsonCachedTime();
        long currentTime = System.currentTimeMillis();

        // toHours truncates. A cache 23 h 59 m old gives 23, which is still fresh under a limit of
        // 24. At 24 h it is expired.
        long hoursDiff = TimeUnit.MILLISECONDS.toHours(currentTime - jsonCachedTime);
        boolean expired = hoursDiff >= hoursFromLastDownload;

        long startTime = System.currentTimeMillis();

        // A missing cache (time 0) or an expired one triggers a download only when online.
        // Offline, an expired cache is still used, and having no cache at all throws
        // NoJsonAvailable.
        if ((jsonCachedTime == 0 || expired) && isNetworkConnected()) {
            try {
                jsonToUse = downloadJson("https://goo.gl/imaLPT", "https://goo.gl/wqKOCr");

                Timber.d("MoreApps : Loaded from internet!");
                Timber.d("MoreApps : Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
            } catch (IOException ex) {
                Timber.d("MoreApps : Trying to load it from cache - FALLBACK!");
                // A failed download falls back to the cached text when there is one. Otherwise the
                // IOException reaches the caller.
                if (jsonCachedTime == 0) {
                    Timber.d("MoreApps : Load from cache is not possible - FALLBACK!");
                    throw new IOException();//there is no cache and the download failed, so it doesn't make sense to continue
                } else {
                    Timber.d("MoreApps : Loaded from cache properly - FALLBACK!");
                    jsonToUse = preferencesManager.getMoreAppsJson();
                }
            }

            // Runs for both the downloaded text and the fallback text. After a failed download the
            // cache is therefore re-stamped and counts as fresh for another full period.
            cacheJson(jsonToUse);
        } else {
            if (jsonCachedTime == 0) {
                throw new NoJsonAvailable("There is no JSON available");
            }

            Timber.d("Loaded from cache!");
            jsonToUse = preferencesManager.getMoreAppsJson();
            Timber.d("Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
        }


        return jsonToUse;
    }

    /**
     * Attempts to download the json from the provided input urls. It will attempt to download the json from the first url in the array. If that fails,
     * it tries with the next one.
     *
     * @return raw JSON string retrieved from an url.
     * @throws IOException IOException thrown when all attempts to fail
     */
    private String downloadJson(String... urls) throws IOException {
        if (urls == null || urls.length == 0) {
            throw new IOException();
        }

        // Each URL gets 3 seconds to connect and 3 seconds per read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS).build();

        Response response = null;
        boolean retrievedSuccessfully = false;
        int index = 0;
        String retrievedJsonString = "";
        // Stops at the first URL that returns a successful response whose body is a JSON array. A
        // failed status, an exception or a non-array body moves on to the next URL.
        while (!retrievedSuccessfully && index < urls.length) {
            String url = urls[index];
            Timber.d("Downloading from %s", index == 0 ? "Primary URL" : "Fallback URL");
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("user-agent", System.getProperty("http.agent"))
                    .build();

            try {
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory. The response is closed in the
                    // finally block.
                    String json = response.body().string();
                    if ((retrievedSuccessfully = isValidJson(json))) {
                        retrievedJsonString = json;
                    }
                }
            } catch (IOException ex) {
                Timber.e("Exception reading more apps json from url %s", index == 0 ? "Primary URL" : "Fallback URL");
            } finally {
                if (response != null) response.close();
            }
            index++;
        }


        if (retrievedSuccessfully) {
            Timber.d("JSON Downloaded correctly.");
            return retrievedJsonString;
        } else {
            Timber.d("JSON Download failed.");
            // A bare IOException here means every URL failed, and loadJson treats it as a download
            // failure.
            throw new IOException();
        }
    }

    /**
     * Gets the promoted apps, without the current app.
     */
    public ArrayList<AppInfoModel> getMoreApps(boolean forceRefreshMoreApps) throws IOException, NoJsonAvailable {
        // A forced refresh passes 0 hours, making any cache expired. Otherwise cached JSON under
        // 24 hours old is reused.
        String jsonString = loadJson(forceRefreshMoreApps ? 0 : 24);

        Gson gson = new GsonBuilder().create();
        // For the Collection interface Gson constructs an ArrayList, which is what allows the cast
        // on the next line.
        Collection<AppInfoModel> apps = gson.fromJson(jsonString, new TypeToken<Collection<AppInfoModel>>() {
        }.getType());

        final ArrayList<AppInfoModel> appInfoModels = (ArrayList<AppInfoModel>) apps;

        String currentPackage = context.getPackageName();
        //Removes the current app
        Iterator<AppInfoModel> appInfoModelIterator = appInfoModels.iterator();
        while (appInfoModelIterator.hasNext()) {
            AppInfoModel appInfoModel = appInfoModelIterator.next();
            if (appInfoModel.getPackageName().equalsIgnoreCase(currentPackage)) {
                appInfoModelIterator.remove();
            }
        }


        return appInfoModels;
    }

    /**
     * Loads the more apps data and caches the icons, on a new thread when called from the main thread.
     */
    public void preloadJsonAndImages() {
        // A second call while a preload is running only logs and returns.
        if (!preloadingInProgress) {
            Timber.d("Starting preloading - fetching more apps data.");
            preloadingInProgress = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passing false honours the 24-hour cache, so a recent cache is reused and
                        // only the icons may need fetching.
                        ArrayList<AppInfoModel> appInfoModels = getMoreApps(false);

                        Timber.d("Caching MoreApps icons to disk.(Download if necessary)");
                        for (AppInfoModel app : appInfoModels) {
                            // downloadOnly at original size stores each image in Glide's disk
                            // cache. The returned future is not waited on.
                            Glide.with(context)
                                    .load(app.getThumbnail())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        }

                    } catch (IOException e) {
                        //Do nothing
                    } catch (NoJsonAvailable noJsonAvailable) {

                    } finally {
                        preloadingInProgress = false;
                    }
                }
            };
            // On the main thread a new thread keeps the network work off the UI. From any other
            // thread the work runs synchronously, so that caller waits for the downloads.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Timber.d("Called from the main thread, so new thread is created.");
                new Thread(runnable).start();
            } else {
                Timber.d("Called from background thread. So execute in the same thread.");
                runnable.run();
            }
        } else {
            Timber.d("Avoid parallel preloading. Still fetching");
        }
    }

    /**
     * Reports only the preload flag. Loads started through getMoreApps directly, such as by
     * LoadAppsTask, are not reflected.
     */
    public boolean isFetchingData() {
        return preloadingInProgress;
    }

    /**
     * Thrown by loadJson only when there is no cache and the device is offline, so no download was
     * attempted.
     */
    public static class NoJsonAvailable extends Exception {
        public NoJsonAvailable(String msg) {
            super(msg);
        }
    }
}
