/*
 * Opens the settings screen and checks that each key HandleSharePref reads is present. It then
 * changes every preference through the screen and reads it back through HandleSharePref, so a type
 * or key mismatch between the XML and the reading code fails here.
 */
package actualizar.whatsapp;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import actualizar.whatsapp.preferences.AppConstants;
import actualizar.whatsapp.preferences.HandleSharePref;

import static org.junit.Assert.*;

public class EditPreferencesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("deprecation")
    public void settingsAreStoredAsTheAppReadsThem() {
        // setup runs the activity through create, start and resume, so the preferences are loaded
        // from XML.
        PreferenceActivity settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
        for (String key : new String[]{AppConstants.USER_PREF_BETA_MODE, AppConstants.USER_PREF_CHECK_INTERVAL,
                AppConstants.USER_PREF_KEY_NOTIFICATION_VIBRATION, AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED,
                AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_COLOR, AppConstants.USER_PREF_KEY_NOTIFICATION_SOUND,
                AppConstants.USER_PREF_KEY_NOTIFICATION_SILENCE_AT_NIGHT, AppConstants.USER_PREF_KEY_FAQ_LANGUAGE}) {
            // Each key must exist in the preferences XML; the key itself is the failure message.
            assertNotNull(key, settings.findPreference(key));
        }
        // These are the values read before anything is changed: beta mode on, a 0.25 interval and
        // the default FAQ language.
        assertTrue(HandleSharePref.isBetaMode(app));
        assertEquals(0.25f, HandleSharePref.getNotificationInterval(app), 0);
        assertEquals("default", HandleSharePref.getFAQLanguage(app));

        ((CheckBoxPreference) settings.findPreference(AppConstants.USER_PREF_BETA_MODE)).setChecked(false);
        ((CheckBoxPreference) settings.findPreference(AppConstants.USER_PREF_KEY_NOTIFICATION_VIBRATION)).setChecked(false);
        ((CheckBoxPreference) settings.findPreference(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED)).setChecked(false);
        ((CheckBoxPreference) settings.findPreference(AppConstants.USER_PREF_KEY_NOTIFICATION_SILENCE_AT_NIGHT)).setChecked(true);
        ((ListPreference) settings.findPreference(AppConstants.USER_PREF_CHECK_INTERVAL)).setValue("2");
        ListPreference color = (ListPreference) settings.findPreference(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_COLOR);
        // The colour list stores its value as an int: -65536 is 0xFFFF0000 as a signed 32-bit int,
        // which getLightColor reads back.
        color.setValue("-65536");
        ((ListPreference) settings.findPreference(AppConstants.USER_PREF_KEY_FAQ_LANGUAGE)).setValue("es");

        assertFalse(HandleSharePref.isBetaMode(app));
        assertFalse(HandleSharePref.isVibrationEnabled(app));
        assertFalse(HandleSharePref.isLightsEnabled(app));
        assertTrue(HandleSharePref.isSilenceAtNightEnabled(app));
        // The list value "2" is read back as the float 2.
        assertEquals(2f, HandleSharePref.getNotificationInterval(app), 0);
        assertEquals(0xFFFF0000, HandleSharePref.getLightColor(app));
        assertEquals("es", HandleSharePref.getFAQLanguage(app));

        // Opened again, the screen shows the stored colour.
        settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
        // A reopened screen turns the stored int back into the string -65536 through
        // getPersistedString, so the list matches it to its entry label.
        assertEquals("Red", ((ListPreference) settings.findPreference(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_COLOR)).getEntry());
    }
}
