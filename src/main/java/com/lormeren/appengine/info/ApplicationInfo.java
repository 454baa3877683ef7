/*
 * Lazily built singleton that gathers app and device facts once from the Android Context held by
 * AppEngine. These are the debuggable flag and build type, the default locale country, the version
 * name and code from the package manager, and the identifier, game name and Unity flag from
 * manifest metadata. Getters return those cached values. The last-version methods store the
 * version name in default SharedPreferences and compare it on later launches to decide whether the
 * onboard configuration should be loaded.
 */
package com.lormeren.appengine.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApplicationInfo {

    private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());
    private static ApplicationInfo instance;
    private String appVersion;
    private int appVersionCode;
    private String appIdentifier;
    private String gameName;
    private String countryCode;
    private BuildType buildType;
    private boolean debuggable;
    private boolean isUnityApp;
    private Map<String, String> registeredPlugins = new HashMap<>();
    private byte[] appKey;

    /**
     * Reads everything eagerly, so AppEngine.instance() must already hold an application before
     * the first getInstance call.
     */
    private ApplicationInfo() {
        if (AppEngine.instance().getIsIntranet()) {
            this.logger.verbose("Configuring ApplicationInfo");
        }

        Context context = AppEngine.instance().getApplication();
        // FLAG_DEBUGGABLE is set when the manifest marks the app debuggable, and that single bit
        // drives both debuggable and buildType.
        this.debuggable = (0 != (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        this.buildType = debuggable ? BuildType.DEBUG : BuildType.RELEASE;
        this.countryCode = Locale.getDefault().getCountry();

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            this.appVersion = packageInfo.versionName;
            this.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            this.logger.error("Error obtaining application version string and version code. This can lead to unexpected behaviors.");
            // Fallback values keep the version getters non-null, so isLoadOnlyOnBoard then
            // compares "0.0.0" against the stored version.
            this.appVersion = "0.0.0";
            this.appVersionCode = 0;
        }

        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            this.appIdentifier = bundle.getString("appengine_app_identifier");
            this.gameName = bundle.getString("appengine_game_name");
            this.isUnityApp = bundle.getBoolean("appengine_unity");
        } catch (Exception e) {
            this.appIdentifier = null;
            this.gameName = null;
            this.logger.error("App identifier and Game name metadata not found in AndroidManifest");
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfo();
        }
        return instance;
    }

    public String getAppIdentifier() {
        return this.appIdentifier;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public BuildType getBuildType() {
        return this.buildType;
    }

    public boolean isDebugEnvironment() {
        return this.debuggable;
    }

    public boolean isUnityApp() {
        return this.isUnityApp;
    }

    public int getAppVersionCode() {
        return this.appVersionCode;
    }

    public Map<String, String> getRegisteredPlugins() {
        return this.registeredPlugins;
    }

    /**
     * Copies the entries into a new map and turns each value into text with String.valueOf, so a
     * null value becomes the string "null" and an Integer 3 becomes "3".
     */
    public void setRegisteredPlugins(Map<String, Object> registeredPlugins) {
        this.registeredPlugins = new HashMap<>(registeredPlugins.size());
        for (String key : registeredPlugins.keySet()) {
            this.registeredPlugins.put(key, String.valueOf(registeredPlugins.get(key)));
        }
    }

    public String getAppEngineVersion() {
        return "1.9.5-14";
    }

    public String getDeviceModel() {
        return Build.BRAND + ":" + Build.MODEL;
    }

    public int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public void configApplicationKey(byte[] appKey) {
        this.appKey = appKey;
    }

    public byte[] getAppKey() {
        return this.appKey;
    }

    /**
     * Preference key scoped by app identifier, for example "lastVersion_game1". With no identifier
     * it becomes "lastVersion_null".
     */
    public String getLastVersionKey() {
        return "lastVersion_" + this.getAppIdentifier();
    }

    /**
     * apply writes asynchronously. After this call, isLoadOnlyOnBoard returns false until
     * versionName changes.
     */
    public void saveLastVersionConfigurated() {
        String appVersion = this.getAppVersion();
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication());
        SharedPreferences.Editor editor = prefManager.edit();
        editor.putString(this.getLastVersionKey(), appVersion).apply();
    }

    /**
     * Returns true when no version was saved yet or the saved one differs ignoring case. Saved
     * "2.0" with current "2.1" gives true, and saved "2.1" with current "2.1" gives false. A null
     * version name returns false without reading preferences.
     */
    public boolean isLoadOnlyOnBoard() {
        String appVersion = this.getAppVersion();
        if (appVersion == null) {
            return false;
        }
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication());
        String lastVersion = prefManager.getString(this.getLastVersionKey(), null);

        //it's already working in a specific version and if the version it's equal we not change it
        if (lastVersion != null && appVersion.equalsIgnoreCase(lastVersion)) {
            return false;
        }
        //if the version it's not contained on preferences, app has change version since last load
        logger.error("***************************************************************************\n" +
                "Version app changed, loading onboard configuration \n" +
                "***************************************************************************\n");
        return true;
    }
}
