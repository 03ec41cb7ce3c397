/*
 * Checks small helpers under Robolectric. These are the haptic touch listener, menu JSON kept in
 * preferences, and the version data read from the messaging app's installed package. The loader
 * task's result and error paths and a more-apps activity across recreation are checked too. Each
 * test builds its own inputs and shares only the application context. MoreApps is a minimal
 * subclass that gives the base activity a fragment and a container.
 */
package actualizar.whatsapp;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.sybefen.generics.moreapps.MoreAppsActivityBase;
import com.sybefen.generics.moreapps.MoreAppsFragmentBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.utils.BaseCustomLoaderTask;
import actualizar.whatsapp.utils.HapticTouchListener;
import actualizar.whatsapp.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PiecesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hapticFeedbackOnTouchDownOnlyAndTheTouchGoesOn() {
        View view = new View(app);
        // ACTION_UP performs no feedback, which the shadow reports as -1, while ACTION_DOWN
        // performs the listener's constant. onTouch returns false both times, so the view still
        // receives the touch.
        assertFalse(new HapticTouchListener(HapticFeedbackConstants.LONG_PRESS).onTouch(view, touch(MotionEvent.ACTION_UP)));
        assertEquals(-1, shadowOf(view).lastHapticFeedbackPerformed());
        assertFalse(new HapticTouchListener(HapticFeedbackConstants.VIRTUAL_KEY).onTouch(view, touch(MotionEvent.ACTION_DOWN)));
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed());
    }

    @Test
    public void menuJsonReplacesMenuIdsAndMergesAttributeIds() throws Exception {
        // Before anything is saved, every getter returns null.
        assertNull(HandleSharePref.getMenuIdsArray(app));
        assertNull(HandleSharePref.getMenuData(app, "a"));
        assertNull(HandleSharePref.getAttrData(app, "x"));
        // Menu b has no atributos and the third menu has no id, so only a and b are listed.
        HandleSharePref.saveJson(app, new JSONObject("{menus:[{id:'a',atributos:[{id:'x'},{id:'y',v:1}]},"
                + "{id:'b',name:'B'},{name:'no id'}]}"));
        assertEquals("[\"a\",\"b\"]", HandleSharePref.getMenuIdsArray(app).toString());
        assertEquals("B", HandleSharePref.getMenuData(app, "b").getString("name"));

        // A second save replaces the menu id list but merges attribute ids. x stays, y is
        // overwritten with v of 2, and z is added, giving x, y, z.
        HandleSharePref.saveJson(app, new JSONObject("{menus:[{id:'a',atributos:[{id:'y',v:2},{id:'z'}]}]}"));
        assertEquals("[\"a\"]", HandleSharePref.getMenuIdsArray(app).toString());
        assertEquals("[\"x\",\"y\",\"z\"]", HandleSharePref.getMenuAttrIDsArray(app, "a").toString());
        assertEquals(2, HandleSharePref.getAttrData(app, "y").getInt("v"));
    }

    @Test
    public void whatsAppVersionDataOnlyWhenInstalled() {
        // With the package absent, each of the four fields is a dash.
        assertArrayEquals(new String[]{"-", "-", "-", "-"}, Utils.getWhatsAppVersionData(app));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.versionName = "2.19.7";
        whatsApp.versionCode = 451;
        whatsApp.firstInstallTime = 1000;
        whatsApp.lastUpdateTime = 2000;
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // The fields come back as strings in this order: first install time, last update time,
        // version name, version code.
        assertArrayEquals(new String[]{"1000", "2000", "2.19.7", "451"}, Utils.getWhatsAppVersionData(app));
    }

    @Test
    public void loaderTaskReportsItsResultOrItsError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // The first run returns DONE. With the null parameter, params[0].toUpperCase() throws, and
        // the task reports "Error while loading" to the error listener instead.
        for (String param : new String[]{"done", null}) {
            BaseCustomLoaderTask<String, Void, String> task = new BaseCustomLoaderTask<String, Void, String>(activity) {
                @Override
                protected String doInBackgroundCustom(String... params) {
                    return params[0].toUpperCase();
                }
            };
            task.setOnOperationPerformedListener(heard::add);
            task.setOnLoaderErrorListener(message -> heard.add("error: " + message));
            task.execute(param);
            // The task shows a progress dialog while it runs and dismisses it at the end. Waiting
            // up to 10 s for the dialog to close therefore waits for the listener call.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            await(10000, () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("[DONE, error: Error while loading]", heard.toString());
    }

    @Test
    public void moreAppsActivityAddsItsFragmentOnce() {
        ActivityController<MoreApps> controller = Robolectric.buildActivity(MoreApps.class).setup();
        assertTrue(controller.get().getFragmentManager().findFragmentById(android.R.id.content) instanceof MoreAppsFragmentBase);
        // Recreating restores the fragment from saved state, so the activity must take the
        // restored one rather than add another.
        controller.recreate();
        assertSame(controller.get().getFragmentManager().findFragmentById(android.R.id.content),
                controller.get().getCurrentFragment());
        // Restored in the container, not added a second time.
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MoreAppsFragmentBase).count());
    }

    /**
     * Subclass that makes the base activity runnable: it supplies a new fragment and uses the
     * content view as its container.
     */
    public static class MoreApps extends MoreAppsActivityBase {
        @Override
        protected MoreAppsFragmentBase getMoreAppsFragment() {
            return new MoreAppsFragmentBase();
        }

        @Override
        protected int getFragmentContainerId() {
            return android.R.id.content;
        }
    }

    private static MotionEvent touch(int action) {
        // A touch at the origin with zero times; the listener looks only at the action.
        return MotionEvent.obtain(0, 0, action, 0, 0, 0);
    }
}
