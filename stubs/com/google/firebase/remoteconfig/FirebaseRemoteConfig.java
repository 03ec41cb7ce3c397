// Stand-in for Firebase Remote Config: values from a res/xml defaults map; a fetch always fails,
// as no config server can be reached, so nothing fetched is ever activated.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
     */
    public void setDefaults(int xmlResId) {
        defaults.clear();
        XmlResourceParser parser = FirebaseApp.getApplicationContext().getResources().getXml(xmlResId);
        String tag = null, key = null, value = null;
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (type == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (type == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) defaults.put(key, value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Cannot read the defaults", e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch() {
        return Tasks.forException(new IOException("No config server can be reached"));
    }

    public boolean activateFetched() {
        return false;
    }

    /**
     * Unlike the real class, which reads activated fetched values before the defaults, only the
     * defaults are read.
     */
    private String getValue(String key) {
        return defaults.get(key);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getValue(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getValue(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
