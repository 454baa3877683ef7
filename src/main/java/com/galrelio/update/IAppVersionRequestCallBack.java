/*
 * Callback through which a request for the latest app version hands back its result.
 */
package com.galrelio.update;

public interface IAppVersionRequestCallBack {
    /**
     * @param version the latest version, or null when it could not be fetched
     */
    void onLatestVersionReceived(AppUpdateVersion version);
}
