/*
 * Drives the intro under Robolectric from the welcome slide to the beta tester slide, then feeds
 * that slide's web view fake pages through its JavaScript bridge. Each fake page stands for one
 * state of the testing program page: a join form, an offline page, and a leave link. The test
 * checks four things. The slide submits the form while hiding the web view. It shows the retry
 * view when offline. It blocks Done until the user is a tester. It finishes the intro once the
 * leave link appears. The webView field is set by the test method and read by page().
 */
package actualizar.whatsapp;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import actualizar.whatsapp.fragments.BecomeBetaTesterSlide;
import actualizar.whatsapp.fragments.WelcomeSlide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends AppTest {
    /**
     * Testing program URL the slide loads first; the join form action and the leave link in the
     * fake pages are built from it.
     */
    private static final String TESTING = "https://play.google.com/apps/testing/com.whatsapp";
    private WebView webView;

    @Test
    public void welcomeThenBetaTesterSlideThatHoldsTheUserUntilTester() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(intro.getSlides().get(0) instanceof WelcomeSlide);
        assertEquals(0, intro.getPager().getCurrentItem());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertEquals(1, intro.getPager().getCurrentItem());
        BecomeBetaTesterSlide slide = (BecomeBetaTesterSlide) intro.getSlides().get(1);
        // Runs the slide's posted main-thread work, so its view and the web view's first load
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = slide.getView().findViewById(R.id.webview);
        View noConnectivity = slide.getView().findViewById(R.id.linearlayout__beta_slide__no_connectivity);
        assertEquals(TESTING, shadowOf(webView).getLastLoadedUrl());

        // For a page with a join form, the slide loads a javascript: URL that submits the first
        // form and keeps the web view hidden. Joining alone does not yet satisfy the slide's
        // policy.
        page("<form action='" + TESTING + "/join'></form>");
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("getElementsByTagName('form')[0].submit()"));
        assertFalse(slide.isPolicyRespected());

        // A page with neither a form nor a leave link is treated as offline. Pressing retry must
        // load the testing URL again.
        page("<p>Offline</p>");
        assertEquals(View.VISIBLE, noConnectivity.getVisibility());
        slide.getView().findViewById(R.id.button_betatesterSlide_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TESTING, shadowOf(webView).getLastLoadedUrl());

        // Pressing Done before joining must leave the activity open and show the message that
        // find() looks up by its exact text.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(intro.getWindow().getDecorView(), "You have to finish the configuration process"));
        assertFalse(intro.isFinishing());

        // A leave link means the user is enrolled. The flag is stored in the default preferences,
        // the slide's policy passes and the intro finishes.
        page("<a href='" + TESTING + "/leave'>Leave</a>");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("is_beta_tester", false));
        assertTrue(slide.isPolicyRespected());
        assertTrue(intro.isFinishing());
    }

    /** The page's HTML as the testing page's script hands it to the slide's bridge. */
    private void page(String html) throws Exception {
        // The slide registers its bridge under the name HtmlViewer. Reflection calls checkPage as
        // the page's script would, and setAccessible lets the call through when the bridge class
        // is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("HtmlViewer");
        Method checkPage = bridge.getClass().getMethod("checkPage", String.class);
        checkPage.setAccessible(true);
        checkPage.invoke(bridge, html);
        // Runs what the bridge posted to the main thread, so the assertions after page() see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. It
     * returns null when nothing matches, for example when the dialog was never shown.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
