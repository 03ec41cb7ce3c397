/*
 * Intro slide that loads the Play testing page for com.whatsapp in a JavaScript-enabled WebView.
 * After each load the body HTML goes to PageChecker through the HtmlViewer bridge. PageChecker
 * shows the sign-in page, auto-submits the first form on the join page, or, on the leave page,
 * records the user as a beta tester and finishes the activity; otherwise the no-connectivity
 * layout shows. The slide lets the intro advance only when that stored flag is true, and Retry or
 * the snackbar action reload the page.
 */
package actualizar.whatsapp.fragments;

import actualizar.whatsapp.preferences.HandleSharePref;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.wanotifir.R;

public class BecomeBetaTesterSlide extends Fragment implements ISlidePolicy {


    private WebView webView;
    private LinearLayout noConnectivityLayout;
    private ProgressBar progressBar;

    /**
     * Set once the join form has been submitted, so a later load of the join page does not submit
     * it again.
     */
    private boolean submitted;

    class PageChecker {
        private Context context;

        PageChecker(Context c) {
            context = c;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void checkPage(String html) {

            // A Google sign-in link means the user must log in first, so the page itself is made
            // visible.
            if (html.contains("https://accounts.google.com/signin/")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        noConnectivityLayout.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (html.contains("apps/testing/com.whatsapp/join") && !submitted) {
                // The beta flag stays false while joining, so the slide remains blocked until the
                // leave page confirms enrollment.
                HandleSharePref.setBetaTester(context, false);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        noConnectivityLayout.setVisibility(View.INVISIBLE);
                        // Submits the page's first form through JavaScript while the WebView is
                        // hidden; the next finished load is checked again.
                        webView.loadUrl("javascript:(function()" +
                                "{document.getElementsByTagName('form')[0].submit();})()");
                        submitted = true;
                    }
                });
            } else if (html.contains("apps/testing/com.whatsapp/leave")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        noConnectivityLayout.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                submitted = true;
                HandleSharePref.setBetaTester(context, true);
                getActivity().finish();
            } else {
                // Any other page, such as an error page, is treated as no connectivity.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        noConnectivityLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private void loadTestingPage() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://play.google.com/apps/testing/com.whatsapp");
            }
        });
    }

    @Override
    public boolean isPolicyRespected() {
        // True only after the leave-page branch has stored the beta-tester flag.
        return HandleSharePref.isBetaTester(getActivity());
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Snackbar.make(webView, "You have to finish the configuration process", Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTestingPage();
                    }
                })
                .show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment__slide__betatester, container, false);
        webView = v.findViewById(R.id.webview);
        Button btnRetry = v.findViewById(R.id.button_betatesterSlide_retry);
        noConnectivityLayout = v.findViewById(R.id.linearlayout__beta_slide__no_connectivity);
        progressBar = v.findViewById(R.id.pb__beta_slide__closing);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTestingPage();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match window.HtmlViewer used in onPageFinished.
        webView.addJavascriptInterface(new PageChecker(getActivity()), "HtmlViewer");

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hides the view while the new URL loads; the check after the load decides what to
                // show.
                view.setVisibility(View.INVISIBLE);
                view.loadUrl(url);
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // Sends the body's inner HTML to PageChecker.checkPage after every finished load.
                view.loadUrl("javascript:window.HtmlViewer.checkPage(document.getElementsByTagName('body')[0].innerHTML)");
            }

        });

        // The first load starts as soon as the view exists; later loads come from Retry or the
        // snackbar action.
        loadTestingPage();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
