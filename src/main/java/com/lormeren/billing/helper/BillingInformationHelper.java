/*
 * Lazily creates one shared instance that gathers app and device facts useful for billing: the
 * app's version name from the package manager, the default locale's country code and a formatted
 * current timestamp, alongside fixed library identifiers.
 */
package com.lormeren.billing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

/**
 * Classe que guarda valores que serão úteis para função de billing
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BillingInformationHelper {

    private static BillingInformationHelper instance;
    private boolean logEnabled = false;

    // The instance is built on the first call and reused afterwards, so the logEnabled flag set
    // through it is shared by every caller.
    public static BillingInformationHelper instance(){
        if (instance == null) {
            instance = new BillingInformationHelper();
        }
        return instance;
    }

    private BillingInformationHelper() {

    }

    public void log(String string) {
        if (logEnabled) {

        }
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    // Looks up this app's own package; if the lookup throws NameNotFoundException, the trace is
    // printed and the empty string is returned instead of a version name.
    public String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getCountry() {
        Locale locale = Locale.getDefault();
        // The country part of the default locale can be an empty string when that locale has no
        // country set.
        return locale.getCountry();
    }

    public String today() {
        // Formats the current moment with a fixed pattern: dot-separated date fields followed by
        // hours, minutes and seconds.
        return DateFormat.format("dd.MM.YY HH:mm:ss", new Date(System.currentTimeMillis())).toString();
    }

    public static String getLibName() {
        return "com.lormeren.billing";
    }

    public static String getLibVersion() {
        return "1.4.7-SNAPSHOT";
    }

}
