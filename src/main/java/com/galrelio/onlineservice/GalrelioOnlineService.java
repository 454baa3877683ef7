/*
 * Asks the platform REST server how many players are online and hands the plain text number to a
 * callback.
 */
package com.galrelio.onlineservice;

import com.galrelio.buracoitaliano.BuracoItalianoConstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the platform REST server how many players are online; the answer is the number as plain
 * text. Nothing is reported when the request fails.
 */
public enum GalrelioOnlineService {
    INSTANCE;

    /**
     * A client of its own, separate from RestRequestsManager, so cancelPending there does not stop
     * this request.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void getTotalOnlineWithCallBack(final IGalrelioOnlineCallBack callBack) {
        Request request = new Request.Builder().url(BuracoItalianoConstants.URL_PREFIX + "mobile/online/total").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // Read and trimmed on the OkHttp thread, e.g. "42\n" becomes "42"; a non-2xx
                    // answer is not reported.
                    callBack.onReceiveTotalOnline(response.body().string().trim());
                }
            }
        });
    }
}
