/*
 * Pins the behaviour of the version helpers in Utils. It covers the comparison of dotted versions,
 * the choice of the latest version between the beta and store sources, the update flags derived
 * from the installed version, and an hour range that wraps past midnight. at() builds a time today
 * at half past a given hour in the default zone.
 */
package actualizar.whatsapp.utils;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.preferences.HandleSharePref;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {

    @Test
    public void compareVersionsIsTrueOnlyForANewerRemote() {
        // Parts are compared as numbers: 10 beats 7, although "10" sorts before "7" as text.
        assertTrue(Utils.compareVersions("2.19.7", "2.19.10"));
        assertFalse(Utils.compareVersions("2.19.10", "2.19.7"));
        assertFalse(Utils.compareVersions("2.19.7", "2.19.7 beta"));
        // An unreadable local version still counts as older.
        assertTrue(Utils.compareVersions("none", "0.0.1"));
        // The second part, 19 against 20, decides before the extra fourth part matters.
        assertTrue(Utils.compareVersions("2.19.7.4", "2.20.1"));
        // A trailing .0 does not make a version newer.
        assertFalse(Utils.compareVersions("2.20.1", "2.20.1.0"));
        // A part that can't be read, here an empty one before the first dot, gives false.
        assertFalse(Utils.compareVersions("2.19.6", "v. 2.19.7"));
    }

    @Test
    public void latestVersionAndUpdateStatusWeighBothSources() {
        Context app = RuntimeEnvironment.getApplication();
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.10 ");
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.19.11");
        Utils.latestVersion(app);
        // The store's 2.19.11 is strictly newer than the beta's 2.19.10, so it is stored as latest
        // and the store flag is set.
        assertEquals("2.19.11", HandleSharePref.getLatestVersionAvailable(app));
        assertTrue(HandleSharePref.getGooglePlayIsLatest(app));
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.19.10");
        Utils.latestVersion(app);
        assertEquals("2.19.10", HandleSharePref.getLatestVersionAvailable(app));
        // When both sources report 2.19.10, the store flag is false, so the store counts as latest
        // only when strictly newer.
        assertFalse(HandleSharePref.getGooglePlayIsLatest(app));

        HandleSharePref.saveWhatsAppLocalVersion(app, "2.19.10");
        // The installed version equals the latest, so there is no update.
        assertFalse(Utils.updateStatus(app));
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.12");
        assertTrue(Utils.updateStatus(app));
        assertTrue(HandleSharePref.getLocalVsWhatsApp(app));
        // Beta 2.19.12 is newer than the installed 2.19.10, but the store's 2.19.10 is not.
        assertFalse(HandleSharePref.getLocalVsGooglePlay(app));
    }

    @Test
    public void nightRangeWrapsPastMidnight() {
        // From 22 to 8: the start hour is inside and the end hour is outside. So 22:30 and 7:30
        // are in, while 8:30 and 21:30 are out.
        assertTrue(Utils.isInTheRange(at(22), 22, 8));
        assertTrue(Utils.isInTheRange(at(23), 22, 8));
        assertTrue(Utils.isInTheRange(at(7), 22, 8));
        assertFalse(Utils.isInTheRange(at(8), 22, 8));
        assertFalse(Utils.isInTheRange(at(12), 22, 8));
        assertFalse(Utils.isInTheRange(at(21), 22, 8));
    }

    private static long at(int hour) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are set. The date and seconds stay those of now.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 30);
        return calendar.getTimeInMillis();
    }
}
