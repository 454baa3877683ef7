/*
 * Tracks the installed version code across launches in the default shared preferences and holds
 * the newest version info fetched from the server for the single and multiplayer checks.
 * checkLatestVersion is the entry point: it first flags an update when the stored version code
 * differs from the installed one, then requests the latest version and replaces the shared version
 * field with the reply, or with the last saved reply when the request gives null. The is* queries
 * read that field, so before a reply arrives they see the empty default. Callers clear the update
 * flag with setUpdatedProcessed and limit the update popup to once a day through
 * registerUpdatePopupShown and isUpdatePopupShownToday.
 */
package com.galrelio.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Gerencia a versao do aplicativo, a verificacao se o aplicativo foi atualizado depois da ultima execucao
 */
public enum AppUpdateManager {
    /**
     * Single instance, so the fetched version field is shared by every caller.
     */
    INSTANCE;

    private static String LATEST_APP_VERSION_KEY = "latestAppVersionKey";
    private static String CURRENT_APP_VERSION_KEY = "currentAppVersionKey";
    private static String APP_HAS_BEEN_UPDATED_KEY = "appHasBeenUpdatedKey";
    private static String LAST_DAY_UPDATE_POPUP_WAS_SHOWN = "lastDayUpdateBeenShownKey";

    /**
     * Starts as an empty JSON object, so version getters give 0 and the required flags give false
     * until a reply or saved copy replaces it.
     */
    private AppUpdateVersion version = new AppUpdateVersion("{}");


    public void checkLatestVersion(final Context context) {
        int currentVersion = getCurrentVersion(context);

        // A version code of -1 means the package lookup failed; then neither the update flag nor
        // the request is touched.
        if (currentVersion > 0) {
            // Verifica se o app foi atualizado
            checkAppHasBeenUpdated(context, currentVersion);

            // Chamada assincrona do mesmo
            AppVersionRequest.getLatestAppVersion(new IAppVersionRequestCallBack() {
                @Override
                public void onLatestVersionReceived(AppUpdateVersion version) {

                    if (version != null) {
                        // Kept in memory and also saved, so a later failed request can fall back
                        // to it.
                        AppUpdateManager.this.version = version;
                        AppUpdateManager.this.saveLatestVersion(context, version);
                    } else {
                        // Se a resposta do request for nula, entao fallback para ultima versao salva no sistema
                        AppUpdateManager.this.version = loadLatestVersion(context);
                    }
                }
            });
        }
    }

    public boolean isLatestSPVersion(Context context) {
        // With the empty default, getSPVersion is 0, so any positive installed code counts as
        // latest; installed 40 against a server value of 42 gives false.
        return getCurrentVersion(context) >= version.getSPVersion();
    }

    public boolean isLatestMPVersion(Context context) {
        return getCurrentVersion(context) >= version.getMPVersion();
    }

    public boolean isSPUpdateObrigatory() {
        return version.isSPRequiredUpdate();
    }

    public boolean isMPUpdateObrigatory() {
        return version.isMPRequiredUpdate();
    }

    public boolean hasAppBeenUpdated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_HAS_BEEN_UPDATED_KEY, false);
    }

    public void setUpdatedProcessed(Context context) {
        // Clears the flag and records the installed code as the known one, so the next
        // checkAppHasBeenUpdated sees no change.
        setAppHasBeenUpdated(context, false);

        int currentVersion = getCurrentVersion(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(CURRENT_APP_VERSION_KEY, currentVersion);
        editor.apply();
    }

    public boolean isUpdatePopupShownToday(Context context) {
        int currentDay = getCurrentDayValue();
        // An unset key reads 0, below any day value, so the popup counts as not shown; a value
        // saved earlier the same day equals the current one and gives true.
        return (PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, 0) >= currentDay);
    }

    public void registerUpdatePopupShown(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, getCurrentDayValue());
        editor.apply();
    }

    /**
     * On first run (nothing stored, read as 0) only the installed code is saved. Otherwise a
     * different stored code sets the flag, e.g. stored 40, installed 41; the stored code is not
     * advanced here, so the flag is set again each launch until setUpdatedProcessed writes the new
     * code.
     */
    private void checkAppHasBeenUpdated(Context context, int currentVersion) {
        // Verifica se o aplicativo foi atualizado
        int appVersionInternallyStored = PreferenceManager.getDefaultSharedPreferences(context).getInt(CURRENT_APP_VERSION_KEY, 0);

        // Se a versao ainda nao esta salva, entao... apenas salva a esta versao.
        if (appVersionInternallyStored == 0) {
            // Salva versao atual como ultima versao
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(CURRENT_APP_VERSION_KEY, currentVersion);
            editor.apply();
        } else {
            // se a versao salva for diferente da atual, marca como atualizado
            if (appVersionInternallyStored != currentVersion) {
                setAppHasBeenUpdated(context, true);
            }
        }
    }

    private void setAppHasBeenUpdated(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(APP_HAS_BEEN_UPDATED_KEY, value);
        editor.apply();
    }

    private void saveLatestVersion(Context context, AppUpdateVersion version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Saves the whole reply JSON, including its call status part, as text for
        // loadLatestVersion.
        editor.putString(LATEST_APP_VERSION_KEY, version.toString());
        editor.apply();
    }

    private AppUpdateVersion loadLatestVersion(Context context) {
        try {
            // When nothing was saved, the default text reaches the constructor, which replaces
            // unparseable text with an empty object, so getters give 0 and false.
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString(LATEST_APP_VERSION_KEY, "");
            return new AppUpdateVersion(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AppUpdateVersion("");
    }

    private int getCurrentVersion(Context context) {
        // Stays -1 when the package name lookup throws; checkLatestVersion treats that as no
        // usable version.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private int getCurrentDayValue() {
        Calendar calendar = Calendar.getInstance();
        // Year times 1000 plus day of year keeps values ordered across years, since a day of year
        // never exceeds 366; day 45 of year Y gives Y*1000 + 46.
        return (calendar.get(Calendar.YEAR) * 1000) + calendar.get(Calendar.DAY_OF_YEAR) + 1;
    }
}
