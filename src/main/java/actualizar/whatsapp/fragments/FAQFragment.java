/*
 * List fragment that shows FAQ titles and, on a tap, lets the host activity run an interstitial
 * action before the FAQ's URL loads in a WebView dialog. onCreate starts a loader task. Its
 * background step returns the cached FAQ list from shared preferences when it matches the chosen
 * language and is under 30 days old; otherwise it fetches from FAQDataLoader and caches any
 * non-empty result. The result replaces faqItems and fills the adapter, and an empty list brings a
 * network-error toast. The host must implement OnFaqClickedListener, which is checked on attach.
 */
package actualizar.whatsapp.fragments;

import actualizar.whatsapp.adapters.FaqAdapter;
import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.remote.FAQDataLoader;
import actualizar.whatsapp.utils.BaseCustomLoaderTask;
import actualizar.whatsapp.utils.FaqItem;
import actualizar.whatsapp.utils.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sybefen.ads.AdManager;
import com.wanotifir.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FAQFragment extends ListFragment {

    private HashMap<String, Integer> viewIds;

    private FaqAdapter adapter;
    private FaqLoaderTask loaderTask;

    private WebView faqWebView;

    private View dialogView;

    /**
     * Built once in onViewCreated around dialogView and reused for every FAQ that is opened.
     */
    private Dialog faqDialog;

    private OnFaqClickedListener listener;
    /**
     * Latest list delivered by the loader; null until the first load finishes.
     */
    private ArrayList<FaqItem> faqItems;

    private SharedPreferences sharedPreferences;
    private ProgressBar loadingBar;


    @Override
    public void onAttach(Context context) {
        Timber.d("OnAttach with context");
        super.onAttach(context);
        // Throws when the host lacks the listener, so after a successful attach onListItemClick
        // can call listener without a null check.
        if (context instanceof OnFaqClickedListener) {
            listener = (OnFaqClickedListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement FAQFragment.OnFaqClickedListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 the framework calls only this Activity variant, so the listener check is
        // repeated here; newer versions do it in onAttach(Context).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.d("OnAttach with activity");
            if (activity instanceof OnFaqClickedListener) {
                listener = (OnFaqClickedListener) activity;
            } else {
                throw new ClassCastException(activity.toString()
                        + " must implement FAQFragment.OnFaqClickedListener");
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Timber.d("FAQFragment is visible to the user");
            loaderTask = new FaqLoaderTask(getActivity());
            // On a fresh fragment faqItems is null; when list data already exists, the task is
            // told not to show its dialog.
            if (faqItems != null) {
                loaderTask.setShowDialog(false);
            }
            // fetchFaqs ignores this argument and reads the preferred language itself.
            loaderTask.execute(new String[]{Locale.getDefault().getLanguage()});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("FAQFragment onResume");

    }

    @Override
    public void onDestroy() {
        if (loaderTask != null) {
            // Cancels any load still running when the fragment is destroyed.
            loaderTask.cancel(true);
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        viewIds = new HashMap<>();
        // FaqAdapter finds the title TextView through this key.
        viewIds.put(FaqAdapter.KEY_TITLE, R.id.txt_list_item_faq_title);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog layout and its WebView are built once per view and reused for every FAQ
        // opened.
        dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.faq_dialog_view, null, true);

        loadingBar = dialogView.findViewById(R.id.progressBar_loadingFaq);
        faqWebView = dialogView.findViewById(R.id.webView_faqs);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.action_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Before Lollipop the spinner is tinted through a DrawableCompat wrapper; later versions
        // paint it with the primary dark color through a SRC_IN color filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrappedDrawable = DrawableCompat.wrap(
                    loadingBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.
                    getColor(getActivity(), R.color.colorPrimaryDark));
            loadingBar.setIndeterminateDrawable(
                    DrawableCompat.unwrap(wrappedDrawable));
        } else {
            loadingBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark),
                    PorterDuff.Mode.SRC_IN);
        }

        builder.setView(dialogView);
        faqDialog = builder.create();
        faqWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner shows during each page load and is hidden again in onPageFinished.
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.INVISIBLE);
            }

        });
    }

    @Override
    public void onListItemClick(final ListView l, View v, int pos, long id) {
        // Indexes faqItems by the tapped position, which matches the order loadFAQ gave the
        // adapter.
        final FaqItem item = faqItems.get(pos);
        listener.onFaqClick(new
                                    AdManager.InterstitialAction() {
                                        @Override
                                        public void doAfterInterstitialAction() {
                                            // The host runs the action after its interstitial,
                                            // possibly once the fragment is detached, so the
                                            // WebView and dialog are only touched while still
                                            // added.
                                            if (isAdded()) {
                                                faqWebView.loadUrl(item.getUrl());
                                                faqDialog.show();
                                            }
                                        }
                                    });
    }

    public void loadFAQ() {
        Timber.d("Load FAQs");
        // The first result creates the adapter over the faqItems list; later results clear the
        // adapter and add the new list.
        if (adapter == null) {
            Timber.d("LoadFAQs - Adapter is null");
            adapter = new FaqAdapter(getActivity(), R.layout.list_item_faq, faqItems, viewIds);
            setListAdapter(adapter);
        } else {
            Timber.d("LoadFAQs - Adapter is not null");
            adapter.clear();
            adapter.addAll(faqItems);
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnFaqClickedListener {
        void onFaqClick(AdManager.InterstitialAction interstitialAction);
    }

    private class FaqLoaderTask extends BaseCustomLoaderTask {

        public FaqLoaderTask(Context context) {
            super(context);
        }

        /**
         * An empty result is taken as a failed load and also triggers the network-error toast
         * after the list is refreshed.
         */
        protected void showResults(ArrayList<FaqItem> result) {
            super.onPostExecute(result);
            Timber.d("FaqData Items : %d", result.size());
            faqItems = result;
            FAQFragment.this.loadFAQ();
            if (faqItems.size() == 0) {
                Toast.makeText(context, R.string.network_error_please_check_your_connection,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackgroundCustom(Object[] params) throws Exception {
            return fetchFaqs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Unchecked cast: the background step returns the ArrayList built by fetchFaqs.
            showResults((ArrayList<FaqItem>) result);
        }

        protected ArrayList<FaqItem> fetchFaqs(String... languages) throws Exception {
            String language = HandleSharePref.getFAQLanguage(context);
            // The stored value "default" means the device locale's language is used.
            if (language.equals("default")) {
                language = Locale.getDefault().getLanguage();
            }
            // These three keys are written together below whenever a fetch is cached.
            long lastUpdateTime = sharedPreferences
                    .getLong("beta.updates.whatsapp.FAQ_CACHE_TIME", 0);
            String lastLang = sharedPreferences
                    .getString("beta.updates.whatsapp.FAQ_CACHE_LANGUAGE", "");
            // True when a cache time exists and the cached language equals the wanted one, e.g.
            // cached "es" with wanted "es".
            boolean languageMatches = fetchFromCache(lastUpdateTime, lastLang, language);
            String faqString = "";
            if (languageMatches) {
                faqString = sharedPreferences.
                        getString("beta.updates.whatsapp.FAQ_CACHE_RESULT", "");
            }
            ArrayList<FaqItem> faqs = null;
            // A language mismatch or empty cached string leaves faqs null, so the cache is
            // bypassed.
            if (languageMatches && !TextUtils.isEmpty(faqString)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<FaqItem>>() {
                }.getType();
                faqs = gson.fromJson(faqString, type);
            }
            boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
            
            // Age in whole days. A cache written 30 days and 2 hours ago gives 30 and counts as
            // outdated, while 29 days and 23 hours gives 29. With no cache time the age is
            // measured from 0, so it is always outdated.
            boolean isCacheOutdated = TimeUnit.MILLISECONDS.toDays(System
                    .currentTimeMillis() - lastUpdateTime) >= 30L;
            
            // A stale cache is not returned here; it only serves as the fallback when there is no
            // network or the fetch throws.
            if (faqs != null && !isCacheOutdated) {
                // cache is fresh, Return cache regardless.
                Timber.d("Returning faqs from cache");
                return faqs;
            } else if (isNetworkAvailable) {
                try {
                    faqs = FAQDataLoader.getInstance().readData(language);
                    Timber.d("Getting faqs from internet.");

                    // Only a non-empty result is cached, storing its JSON, the current time and
                    // the language together so the next load can match them.
                    if (faqs != null && faqs.size() > 0) {
                        // Success fetching. Cache the result.
                        Gson gson = new Gson();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        faqString = gson.toJson(faqs);
                        editor.putString("beta.updates.whatsapp.FAQ_CACHE_RESULT", faqString);
                        editor.putLong("beta.updates.whatsapp.FAQ_CACHE_TIME", System.currentTimeMillis());
                        editor.putString("beta.updates.whatsapp.FAQ_CACHE_LANGUAGE", language);
                        editor.apply();
                        Timber.d("Caching faqs for the language %s", language);
                    }
                } catch (Exception e) {
                    Timber.e(e.toString());
                    // If the fetch threw, faqs still holds any cached list, even a stale one;
                    // otherwise an empty list is returned.
                    if (faqs == null) {
                        faqs = new ArrayList<>();
                    }
                }
            } else {
                if (faqs == null) {
                    faqs = new ArrayList<>();
                }
            }
            return faqs;
        }

        private boolean fetchFromCache(long lastUpdateTime, String lastLang,
                String currentLang) {
            // A zero time means nothing was ever cached, whatever the stored language.
            return (lastUpdateTime != 0 && lastLang.equals(currentLang));
        }

    }
}
