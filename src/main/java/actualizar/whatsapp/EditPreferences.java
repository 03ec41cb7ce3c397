package actualizar.whatsapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wanotifir.R;

/**
 * Settings screen over the default SharedPreferences; the keys are the AppConstants.USER_PREF_*
 * strings read by HandleSharePref.
 */
public class EditPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
