/*
 * Static helpers behind the update check: arming the repeating alarm, reading the installed
 * WhatsApp package, scraping the newest published version, and comparing version strings. Most
 * results are written to HandleSharePref rather than returned. For that reason,
 * getWhatsAppVersionName and whatsAppLastVersion have to run before latestVersion and
 * updateStatus, which read those stored values back.
 */
package actualizar.whatsapp.utils;

import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.receivers.MyStartServiceReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class Utils
{
    static
    {
        Timber.tag(Utils.class.getSimpleName());
    }

    /**
     * The first trigger is the last notification time plus the interval in days, and it repeats
     * every interval after that. For an interval of 1 and a last notification at T, the alarm
     * first fires at T + 86,400,000 ms. Request code 0 with FLAG_UPDATE_CURRENT yields the same
     * PendingIntent each call, so re-arming replaces the earlier alarm rather than adding one.
     */
    public static void scheduleAlarm(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyStartServiceReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long lastTime = HandleSharePref.getLastNotificationTime(context);

        // -1 means no notification time is stored yet; the current time is saved so later calls
        // share the same base.
        if (lastTime == -1)
        {
            lastTime = System.currentTimeMillis();
            HandleSharePref.setLastNotificationTime(context, lastTime);
        }

        // If the computed first trigger is already in the past, AlarmManager fires the alarm right
        // away.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, lastTime + (long) (HandleSharePref.getNotificationInterval(context)
                * AlarmManager.INTERVAL_DAY), (long) (HandleSharePref.getNotificationInterval(context) * AlarmManager.INTERVAL_DAY), alarmIntent);
    }

    /**
     * Returns the installed versionName, or "-1" when WhatsApp is absent. In that case the stored
     * local version becomes "0", which compareVersions finds older than any nonzero remote
     * version, so updateStatus reports an update.
     */
    public static String getWhatsAppVersionName(Context mContext)
    {
        String version = "-1";
        try
        {
            version = mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;

            HandleSharePref.saveWhatsAppLocalVersion(mContext, version);
            HandleSharePref.saveWhatsAppLocalUpdatedDate(mContext, mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e)
        {
            HandleSharePref.saveWhatsAppLocalVersion(mContext, "0");
            HandleSharePref.saveWhatsAppLocalUpdatedDate(mContext, 0L);
            Timber.e(e.toString());
        }

        return version;
    }

    /**
     * Returns first install time, last update time (milliseconds as text), version name and
     * version code, in that order. Every slot stays "-" when WhatsApp is not installed.
     */
    public static String[] getWhatsAppVersionData(Context mContext)
    {
        String[] stringArray = new String[]{"-", "-", "-", "-"};

        try
        {
            stringArray[0] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).firstInstallTime);
            stringArray[1] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);
            stringArray[2] = mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;
            stringArray[3] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionCode);
        } catch (PackageManager.NameNotFoundException e)
        {
            Timber.e(e.toString());
        }

        return stringArray;
    }

    /**
     * Returns true only when the remote version is strictly newer. Equal versions, or a failure
     * parsing a part or the joined number, give false.
     */
    public static boolean compareVersions(String installedVersion, String remoteVersion)
    {

        // CLEANING VERSION

        StringBuilder cleanInstalledVersion = new StringBuilder();
        StringBuilder cleanRemoteVersion = new StringBuilder();

        // Keeps only digits and dots, so "2.20.1 beta" becomes "2.20.1" and "v2.1-rc3" becomes
        // "2.13".
        for (int i = 0; i < installedVersion.length(); i++)
        {
            if (Character.isDigit(installedVersion.charAt(i)) || installedVersion.charAt(i) == '.')
                cleanInstalledVersion.append(installedVersion.charAt(i));
        }

        for (int i = 0; i < remoteVersion.length(); i++)
        {
            if (Character.isDigit(remoteVersion.charAt(i)) || remoteVersion.charAt(i) == '.')
                cleanRemoteVersion.append(remoteVersion.charAt(i));
        }

        installedVersion = cleanInstalledVersion.toString();
        remoteVersion = cleanRemoteVersion.toString();

        StringBuilder finalInstalledVersion = new StringBuilder(9);
        StringBuilder finalRemoteVersion = new StringBuilder(9);

        // A string left empty by cleaning, such as "-", counts as version 0.0.0.
        if (TextUtils.isEmpty(installedVersion))
        {
            installedVersion = "0.0.0";
        }


        if (TextUtils.isEmpty(remoteVersion))
        {
            remoteVersion = "0.0.0";
        }

        try
        {
            // Each part becomes three zero-padded digits and the parts are joined, so "2.20.1"
            // gives "002020001". A part over 999 takes more than three digits. An empty part, as
            // in "2..1" or ".5", makes parseInt throw.
            for (String vA : installedVersion.split("\\."))
            {
                finalInstalledVersion.append(String.format(Locale.ENGLISH, "%03d", Integer.parseInt(vA)));
            }

            for (String vA : remoteVersion.split("\\."))
            {
                finalRemoteVersion.append(String.format(Locale.ENGLISH, "%03d", Integer.parseInt(vA)));
            }

            // Missing parts count as zero, so 2.20.1 compares as 2.20.1.0 against 2.19.7.4.
            while (finalInstalledVersion.length() < finalRemoteVersion.length())
                finalInstalledVersion.append("000");
            while (finalRemoteVersion.length() < finalInstalledVersion.length())
                finalRemoteVersion.append("000");

            Timber.d("INSTALLED VERSION " + finalInstalledVersion.toString());
            Timber.d("REMOTE VERSION " + finalRemoteVersion.toString());

            // The padded strings are compared as numbers, so "2.21.10" beats "2.21.3" ("002021010"
            // against "002021003"). More than six parts exceeds the long range and lands in the
            // catch.
            if (Long.parseLong(finalRemoteVersion.toString()) > Long.parseLong(finalInstalledVersion.toString()))
            {
                return true;
            }
        } catch (Exception e)
        {
            Timber.e(e.toString());
        }

        return false;
    }

    /**
     * The store version wins only when strictly newer than the beta version; equal versions or a
     * parse failure keep the beta version. The choice and the cleaned winning string are saved for
     * the notification text.
     */
    public static void latestVersion(Context context)
    {
        String betaVersion = HandleSharePref.getWhatsAppBetaVersion(context);
        String googleVersion = HandleSharePref.getWhatsAppGooglePlayVersion(context);
        boolean bool = false;
        StringBuilder finalVersion = new StringBuilder();

        if (compareVersions(betaVersion, googleVersion))
        {
            bool = true;

            for (int i = 0; i < googleVersion.length(); i++)
            {
                if (Character.isDigit(googleVersion.charAt(i)) || googleVersion.charAt(i) == '.')
                    finalVersion.append(googleVersion.charAt(i));
            }
        }
        else
        {
            for (int i = 0; i < betaVersion.length(); i++)
            {
                if (Character.isDigit(betaVersion.charAt(i)) || betaVersion.charAt(i) == '.')
                    finalVersion.append(betaVersion.charAt(i));
            }
        }


        HandleSharePref.saveGooglePlayIsLatest(context, bool);
        HandleSharePref.saveLatestVersionAvailable(context, finalVersion.toString());
    }

    /**
     * Compares the stored local version with both remote versions and saves each result. It
     * reports an update when either remote version is strictly newer.
     */
    public static boolean updateStatus(Context context)
    {
        boolean localVsGooglePlay = false;
        boolean localVsWhatsApp = false;
        String localVersion = HandleSharePref.getWhatsAppLocalVersion(context);

        localVsGooglePlay = compareVersions(localVersion,
                HandleSharePref.getWhatsAppGooglePlayVersion(context));

        localVsWhatsApp = compareVersions(localVersion,
                HandleSharePref.getWhatsAppBetaVersion(context));


        HandleSharePref.saveLocalVsGooglePlay(context, localVsGooglePlay);
        HandleSharePref.saveLocalVsWhatsAppCom(context, localVsWhatsApp);

        return localVsGooglePlay || localVsWhatsApp;
    }

    /**
     * Opens WhatsApp's page in the store app. If no activity handles the market scheme, it opens
     * the web store page instead.
     */
    public static void launchGooglePlay(Context context)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.whatsapp")));
        } catch (ActivityNotFoundException anfe)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }


    /**
     * blockingSubscribe holds the calling thread until the request finishes, fails, or passes the
     * 15-second timeout. The version is saved, not returned, and the return value is always "".
     * Errors, including a page without the expected element, are only logged and leave the stored
     * version as it was.
     */
    public static String whatsAppLastVersion(final Context ctx)
    {
        Timber.d("Updating WhatsAppWebVersion");
        // In beta mode, the title of the feed's first item is read; otherwise the paragraph on the
        // WhatsApp Android download page is read.
        boolean universal = HandleSharePref.isBetaMode(ctx);
        Observable<String> versionSingle = Rx2AndroidNetworking
                .get(
                        universal ? "http://www.apkmirror.com/apk/whatsapp-inc/whatsapp/variant-%7B%22arches_slug%22%3A%5B%22armeabi%22%2C%22armeabi-v7a%22%2C%22mips%22%2C%22x86%22%5D%7D/feed/" :
                                "https://www.whatsapp.com/android/")
                .build()
                .getStringObservable()
                .subscribeOn(Schedulers.io());

        versionSingle
                .timeout(15L, TimeUnit.SECONDS)
                .doOnDispose(() -> Timber.d("Disposing post"))
                .map(s ->
                {
                    if (universal)
                    {
                        Elements link = Jsoup.parse(s).select("item");
                        return link.get(0).select("title").get(0).ownText();
                    }
                    else
                    {
                        return Jsoup.parse(s).select("body > div > div.inner > p").first().text();
                    }
                })
                .blockingSubscribe(
                        s ->
                        {
                            // Feed titles lose "WhatsApp Messenger " and any parenthesised part,
                            // so "WhatsApp Messenger 2.20.1 (arm)" becomes "2.20.1 " with a
                            // trailing space that compareVersions later strips. Page text loses
                            // "Version ", so "Version 2.20.123" becomes "2.20.123".
                            String version = universal ?
                                    s.replaceAll("WhatsApp Messenger |\\(.*\\)", "") :
                                    s.replaceAll("Version ", "").trim();

                            if (universal)
                            {
                                HandleSharePref.saveWhatsAppWhatsAppBetaVersion(ctx, version);
                            }
                            else
                            {
                                HandleSharePref.saveWhatsAppWhatsAppBetaVersion(ctx, version);
                            }

                            HandleSharePref.saveWhatsAppLastCheck(ctx, System.currentTimeMillis());

                        },
                        Timber::e,
                        () -> Timber.d("OnComplete whatsAppLastVersion")
                );

        return "";

    }

    /**
     * True when the package manager finds the given package name; any package can be checked.
     */
    public static boolean isWhatsappInstalled(String packageName, Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Uses the local hour of the given time, with start inclusive and end exclusive. With start
     * after end, the window wraps midnight: for 22 and 8, hours 22–23 and 0–7 match and 8 through
     * 21 do not.
     */
    public static boolean isInTheRange(long date, int start, int end)
    {
        boolean itIsInTheRange = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= start || (hour >= 0 && hour < end)) itIsInTheRange = true;
        Timber.d("Is between %d and %d ? %b", start, end, itIsInTheRange);
        return itIsInTheRange;
    }

    /**
     * Web store link for this app's own package, not WhatsApp's.
     */
    public static String getMarketLink(Context context)
    {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

}
