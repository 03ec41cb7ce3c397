/*
 * Walks the app's entry path and prints what each screen shows instead of asserting anything. The
 * launch intent gives the first activity's class by name, and the intent the splash button starts
 * gives the second. Printing the main screen reads the tab row and then the current page, which
 * comes from the pager's adapter.
 */
package actualizar.whatsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wanotifir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of the test run (surefire leaves it out): the README's start command. Starts the
 * manifest's launcher activity, presses the splash button and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Class names are taken from the intents, so the run follows whatever the launcher entry
        // and the button point to.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launch screen: " + texts(splash.getWindow().getDecorView()));
        splash.findViewById(R.id.angry_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets posted work finish, so the tabs and pages are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is shown in brackets, for example FAQ [Home] More apps.
            titles.append(tabs.getTabAt(i).isSelected() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        System.out.println("Main screen tabs: " + titles.toString().trim());
        ViewPager pager = main.findViewById(R.id.pager);
        // The page text comes from the view of the fragment the adapter returns for the current
        // position.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        System.out.println("Visible tab: " + texts(page));
    }

    /**
     * Collects the quoted text of visible TextViews in tree order. A hidden group skips its whole
     * subtree, and any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? "\"" + ((TextView) view).getText() + "\" " : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
