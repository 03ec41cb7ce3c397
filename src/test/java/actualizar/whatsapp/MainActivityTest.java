/*
 * Checks the main screen under Robolectric: the toolbar menu, the banner view, and the three tabs
 * kept in step with the pager. It also checks what a first launch starts, and that the last tab is
 * stored on destroy and restored by the next launch. A second test clicks the share and settings
 * menu items and reads the intents they start. Both tests read started activities and services
 * from the application's shadow, which hands them out in start order.
 */
package actualizar.whatsapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import actualizar.whatsapp.receivers.MyStartServiceReceiver;
import actualizar.whatsapp.services.FindUpdateService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenTabsFollowThePagerAndTheLastTabComesBack() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The application's own start schedules this receiver's alarm. Cancelling it here means
        // the non-null alarm checked later can only come from the activity's first launch.
        alarms.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, MyStartServiceReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The menu lands in the toolbar, set as the action bar.
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menuItem_homeActivity_share));
        assertTrue(main.findViewById(R.id.banner) instanceof AdView);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        // The tabs are FAQ, Home and More apps. Home, at index 1, is selected on a first launch.
        assertEquals(3, tabs.getTabCount());
        assertEquals("FAQ", tabs.getTabAt(0).getText());
        assertEquals("Home", tabs.getTabAt(1).getText());
        assertEquals("More apps", tabs.getTabAt(2).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the link works
        // both ways.
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());

        // First launch: intro, alarm, update check.
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(FindUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Destroying the activity writes the current position, 2 here, to last_selected_tab, and
        // the next build selects that tab and page.
        controller.pause().stop().destroy();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("last_selected_tab", -1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // Drains every activity the second launch started. None may be the intro, because the
        // first launch already took place.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            assertNotEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void menuSharesTheStoreLinkAndOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents from launch, such as the intro, so the next started activity is the
        // one the menu click opens.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(main).clickMenuItem(R.id.menuItem_homeActivity_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.wanotifir", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share is also logged under the Answers tag with the method Menu-Share.
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.startsWith("logShare Share{method=Menu-Share")));

        shadowOf(main).clickMenuItem(R.id.menuItem_homeActivity_settings);
        assertEquals(EditPreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
