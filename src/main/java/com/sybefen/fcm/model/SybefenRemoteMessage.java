package com.sybefen.fcm.model;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * A push campaign read from the data map of a remote message. Every value is a string:
 * <pre>
 * push_id             long, also the notification id (required)
 * url                 opened when the notification is tapped (required)
 * promoted_package    package of the promoted app (required)
 * messages            JSON by language (required): {"en":{"title":"..","body":".."},"es":{..}}
 * icon                int, icon type (0-10)
 * min_sdk_version     int
 * for_all_apps        "true" / "false"
 * target_apps         comma-separated app codes, e.g. "1,4,7"
 * min_library_version int
 * repetitive          "true" / "false"
 * threshold_time      int, hours before a repetitive push shows again
 * sound, vibration    "true" / "false"
 * </pre>
 * Missing or malformed numbers read as 0 and flags as false.
 */
public class SybefenRemoteMessage {

    private Map<String, String> data;
    private JSONObject messages;

    public SybefenRemoteMessage(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();
        try {
            messages = new JSONObject(string("messages"));
        } catch (JSONException e) {
            Timber.e("Push messages are not valid JSON");
        }
    }

    private String string(String key) {
        String value = data.get(key);
        return value == null ? "" : value.trim();
    }

    private long number(String key) {
        try {
            return Long.parseLong(string(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(string(key));
    }

    public boolean isValid() {
        return messages != null && string("push_id").matches("-?\\d{1,18}")
                && !string("url").isEmpty() && !string("promoted_package").isEmpty();
    }

    public long getPushID() {
        return number("push_id");
    }

    public String getUrl() {
        return string("url");
    }

    public int getIcon() {
        return (int) number("icon");
    }

    public int getMinSdkVersion() {
        return (int) number("min_sdk_version");
    }

    public String getPromotedPackage() {
        return string("promoted_package");
    }

    public boolean isForAllApps() {
        return flag("for_all_apps");
    }

    public int[] getTargetApps() {
        List<Integer> codes = new ArrayList<>();
        for (String code : string("target_apps").split(",")) {
            try {
                codes.add(Integer.parseInt(code.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        int[] targetApps = new int[codes.size()];
        for (int i = 0; i < targetApps.length; i++) targetApps[i] = codes.get(i);
        return targetApps;
    }

    public int getMinLibraryVersionRequired() {
        return (int) number("min_library_version");
    }

    public boolean isRepetitive() {
        return flag("repetitive");
    }

    public int getThresholdTime() {
        return (int) number("threshold_time");
    }

    public boolean isSoundEnabled() {
        return flag("sound");
    }

    public boolean isVibrationEnabled() {
        return flag("vibration");
    }

    public boolean isForThisDeviceLocale() {
        return messages != null && messages.has(Locale.getDefault().getLanguage());
    }

    /**
     * The message in the device language, or null when there is none.
     */
    public LocalizedMessage getLocalizedMessage() {
        JSONObject message = messages == null ? null : messages.optJSONObject(Locale.getDefault().getLanguage());
        return message == null ? null : new LocalizedMessage(message.optString("title"), message.optString("body"));
    }

    public static class LocalizedMessage {
        private String title;
        private String body;

        LocalizedMessage(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
