/*
 * Gathers the fixed values the app shares: key strings for SharedPreferences entries (including
 * those that HandleSharePref reads and writes), names of the private menu-cache files, two web
 * addresses, a date pattern, tab and version indexes, and timing limits. Every member is static
 * and none has behaviour. The static final primitives and strings are compile-time constants that
 * Java copies into each class that reads them, so changing one means rebuilding those classes too.
 */
package actualizar.whatsapp.preferences;

public class AppConstants
{
    /**
     * Fixed at compile time, so it cannot be toggled while the app runs.
     */
    public static final boolean LOG = true;
    // splash screen timeout
    public static final int SPLASH_TIMEOUT = 1500;
    /**
     * These four names are the file names of separate private preferences files in
     * HandleSharePref; MENU_IDS is also the only key inside its own file, while entries in the
     * other three files are keyed by menu or attribute id.
     */
    public static final String MENU_IDS = "MENU_IDS";
    public static final String MENU_DATA = "MENU_DATA";
    public static final String MENU_ATTR_IDS = "MENU_ATTR_IDS";
    public static final String ATTR_DATA = "ATTR_DATA";
    // max hours of an update is considered recent/not old
    public static final long MAX_HOURS_CONSIDER_RECENT_DATA = 1;
    /**
     * Already percent-encoded, so encoding it again would corrupt the query.
     */
    public static final String URL_APKMIRROR_WHATSAPP_FEED = "http://www.apkmirror.com/apk/whatsapp-inc/whatsapp/variant-%7B%22arches_slug%22%3A%5B%22armeabi%22%2C%22armeabi-v7a%22%2C%22mips%22%2C%22x86%22%5D%7D/feed/";
    /**
     * Ends at an hl= parameter with no value.
     */
    public static final String URL_WHATSAPP_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.whatsapp&hl=";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    /**
     * In date-pattern letters: full month name, two-digit day, a comma, then a four-digit year.
     */
    public static final String DATE_FORMAT = "MMMM dd, yyyy";
    public static final String DATE_LAST_UPDATE = "DATE_LAST_UPDATE";
    public static final String PREF_KEY_WHATS_APP_WEB_VERSION = "PREF_KEY_WHATS_APP_WEB_VERSION";
    /**
     * Holds a long that reads back as 0 when unset; the next key holds a download address as a
     * string.
     */
    public static final String PREF_KEY_WHATS_APP_WEB_VERSION_DATE = "PREF_KEY_WHATS_APP_WEB_VERSION_DATE";
    public static final String PREF_KEY_WHATS_APP_WEB_VERSION_DOWNLOAD_URL = "PREF_KEY_WHATS_APP_WEB_VERSION_DOWNLOAD_URL";
    public static final String WHATS_APP_LOCAL_UPDATE_DATE = "WHATS_APP_LOCAL_UPDATE_DATE";
    public static final String WHATS_APP_LOCAL_VERS = "WHATS_APP_LOCAL_VERS";
    public static final String GOOGLE_PLAY_WHATS_NEW = "GOOGLE_PLAY_WHATS_NEW";
    public static final String WHATS_APP_GOOGLE_PLAY_VERS = "WHATS_APP_GOOGLE_PLAY_VERS";
    public static final String WHATS_APP_GOOGLE_PLAY_UPDATE_DATE = "WHATS_APP_GOOGLE_PLAY_UPDATE_DATE";
    public static final String WHATS_APP_WHATS_APP_COM_VERSION = "WHATS_APP_WHATS_APP_COM_VERSION";
    public static final String WHATS_APP_LAST_CHECK = "WHATS_APP_LAST_CHECK";
    public static final String LATEST_VERSION = "LATEST_VERSION";
    public static final String GOOGLE_PLAY_IS_LATEST = "GOOGLE_PLAY_IS_LATEST";
    public static final String LOCAL_VS_GOOGLE_PLAY = "LOCAL_VS_GOOGLE_PLAY";
    public static final String LOCAL_VS_WHATS_APP_COM = "LOCAL_VS_WHATS_APP_COM";
    public static final String FIRST_TIME_LAUNCHED = "FIRST_TIME_LAUNCHED";
    public static final String FIRST_TIME_MENU_LOADED = "FIRST_TIME_MENU_LOADED";
    // constants for main tab positions
    public static final int SECTION_FAQ = 0;
    public static final int SECTION_HOME = 1;
    public static final int SECTION_COMPLEMENTS = 2;
    /**
     * Stores one of the SECTION_* positions; HandleSharePref falls back to SECTION_HOME when
     * nothing is stored.
     */
    public static final String LAST_SELECTED_TAB = "last_selected_tab";
    public static final String TUTORIAL_COMPLETED = "tutorial_completed";
    public static final String ADS_TYPE_KEY = "ads_type";
    /**
     * Holds a long that reads back as -1 until a notification time is saved.
     */
    public static final String PREF_KEY_LAST_NOTIFICATION_TIME = "beta.updates.whatsapp.LAST_NOTIFICATION_TIME";
    public static final String UI_CHECK_STARTED = "version_ckecking_started";
    public static final String USER_PREF_KEY_NOTIFICATION_VIBRATION = "notification_vibration";
    public static final String USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED = "notification_pulse_enabled";
    public static final String USER_PREF_KEY_NOTIFICATION_PULSE_COLOR = "notification_pulse_color";
    public static final String USER_PREF_KEY_NOTIFICATION_SOUND = "notification_sound";
    public static final String USER_PREF_BETA_MODE = "pref_beta_mode";
    public static final String USER_PREF_CHECK_INTERVAL = "pref_check_interval";
    public static final String IS_BETA_TESTER = "is_beta_tester";
    public static final String SHOULD_SHOW_WARNING_DIALOG = "show_dialog_again";
    public static String USER_PREF_KEY_NOTIFICATION_SILENCE_AT_NIGHT = "notification_silence_at_night";
    public static String USER_PREF_KEY_FAQ_LANGUAGE = "pref_faq_language";
    public static final String FIND_UPDATE_RESULT = "com.whatsapp.update.service.REQUEST_PROCESSED";
    public static final String UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    /**
     * Three consecutive indexes, 0 to 2, one per version source.
     */
    public static final int VERSION_INSTALLED = 0;
    public static final int VERSION_PLAY_STORE = 1;
    public static final int VERSION_WHATSAPP = 2;
    /**
     * No method in HandleSharePref reads or writes these three FAQ cache keys.
     */
    final static public String PREF_KEY_FAQ_CACHE_RESULT = "beta.updates.whatsapp.FAQ_CACHE_RESULT";
    final static public String PREF_KEY_FAQ_CACHE_LANGUAGE = "beta.updates.whatsapp.FAQ_CACHE_LANGUAGE";
    final static public String PREF_KEY_FAQ_CACHE_TIME = "beta.updates.whatsapp.FAQ_CACHE_TIME";

}
