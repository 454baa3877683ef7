/*
 * Requests the latest version info for this app from the configured URL and reports it through the
 * callback. The URL template is filled with a platform tag and a fixed version string. A reply is
 * passed on only when it parses as JSON and its callStatus.status is SUCCESS_WITH_CONTENT; a null
 * response, a failed fetch, a parse error or any other status each reach the callback as null,
 * which the manager treats as a cue to use its saved copy.
 */
package com.galrelio.update;

import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.lormeren.currency.http.Fetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRequest {

    private static final String URL_LATEST_ANDROID_VERSION = BuracoItalianoConstants.URL_APP_VERSION;

    public static void getLatestAppVersion(final IAppVersionRequestCallBack onReceiveCallBack) {
        Fetcher fetcher = new Fetcher();
        String VERSION_NUMBER = "1.6.0";

        fetcher.fetch(String.format(URL_LATEST_ANDROID_VERSION, "BURACO_ITALIANO_ANDROID_PHONE", VERSION_NUMBER),
                new Fetcher.FetcherListener() {
                    @Override
                    public void onFetchResponse(String response) {
                        if (response != null) {
                            try {
                                AppUpdateVersion version = new AppUpdateVersion(new JSONObject(response));
                                // A missing callStatus object or status key throws JSONException
                                // and ends in the null path below.
                                String status = version.getJson().getJSONObject("callStatus").getString("status");

                                if (status.equals("SUCCESS_WITH_CONTENT")) {
                                    if (onReceiveCallBack != null) {
                                        onReceiveCallBack.onLatestVersionReceived(version);
                                    }
                                } else {
                                    if (onReceiveCallBack != null) {
                                        onReceiveCallBack.onLatestVersionReceived(null);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (onReceiveCallBack != null) {
                                    onReceiveCallBack.onLatestVersionReceived(null);
                                }
                            }
                        } else {
                            // Routes a null response through the same failure handler, so it also
                            // delivers null.
                            onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                        }
                    }

                    @Override
                    public void onFetchFailed(Fetcher.HttpStatusCode code) {
                        if (onReceiveCallBack != null) {
                            onReceiveCallBack.onLatestVersionReceived(null);
                        }
                    }
                });

    }
}
