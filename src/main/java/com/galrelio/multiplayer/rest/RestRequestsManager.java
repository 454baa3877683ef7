/*
 * Sends form POSTs to the platform REST server through one shared OkHttp client and reports each
 * answer to an IRestResponse. Every call in flight is kept in pendingCalls, guarded by its own
 * lock, because the OkHttp callbacks run on background threads while cancelPending may run on any
 * thread. When a call ends, finished removes it and reports whether it was cancelled, so a
 * cancelled call never reaches its callback. GamesInfoRequest uses the package-private post as
 * well.
 */
package com.galrelio.multiplayer.rest;

import com.galrelio.buracoitaliano.BuracoItalianoConstants;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the platform REST server. The answer arrives on an OkHttp thread; a cancelled
 * request gets no answer.
 */
public enum RestRequestsManager {
    INSTANCE;

    /**
     * One client for every request, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The calls that have neither ended nor been cancelled; every access locks on the set itself.
     */
    private final Set<Call> pendingCalls = new HashSet<>();

    public void doChangeAvatar(String platformUserId, int avatarId, String siteAuthToken, IRestResponse callBack) {
        // The avatar id travels as decimal text, e.g. 7 becomes "7".
        post("mobile/user/changeAvatar", new FormBody.Builder()
                .add("platformUserId", platformUserId)
                .add("avatarId", String.valueOf(avatarId))
                .add("siteAuthToken", siteAuthToken)
                .build(), callBack);
    }

    public void doChangeUsername(String platformUserId, String username, String siteAuthToken, IRestResponse callBack) {
        post("mobile/user/changeUsername", new FormBody.Builder()
                .add("platformUserId", platformUserId)
                .add("username", username)
                .add("siteAuthToken", siteAuthToken)
                .build(), callBack);
    }

    public void checkUsername(String username, String siteAuthToken, IRestResponse callBack) {
        post("mobile/user/checkUsername", new FormBody.Builder()
                .add("username", username)
                .add("siteAuthToken", siteAuthToken)
                .build(), callBack);
    }

    public void forgotPassword(String email, IRestResponse callBack) {
        post("mobile/user/forgotPassword", new FormBody.Builder()
                .add("email", email)
                .build(), callBack);
    }

    /**
     * Cancelling and clearing under one lock means a call that ends at the same moment either was
     * cancelled first and stays silent, or was reported first.
     */
    public void cancelPending() {
        synchronized (pendingCalls) {
            for (Call call : pendingCalls) {
                call.cancel();
            }
            // Later finished calls for these calls remove nothing and return false, because the
            // calls are now cancelled.
            pendingCalls.clear();
        }
    }

    void post(String path, FormBody body, final IRestResponse callBack) {
        Request request = new Request.Builder().url(BuracoItalianoConstants.URL_PREFIX + path).post(body).build();
        Call call = client.newCall(request);
        // Added before enqueue, so a very fast answer cannot run finished before the call is in
        // the set and leave a stale entry behind.
        synchronized (pendingCalls) {
            pendingCalls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (finished(call)) {
                    // Any IOException, including the one a cancel causes, arrives here; only calls
                    // that were not cancelled are reported.
                    callBack.onReceive(false, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the cancel check, so even a cancelled call has its body
                // read on the OkHttp thread.
                String body = response.body() != null ? response.body().string() : null;
                if (finished(call)) {
                    // isSuccessful is true for 200 to 299, e.g. 404 gives false together with the
                    // error body.
                    callBack.onReceive(response.isSuccessful(), body);
                }
            }
        });
    }

    /** Forgets the call; false when it was cancelled. */
    private boolean finished(Call call) {
        synchronized (pendingCalls) {
            pendingCalls.remove(call);
        }
        return !call.isCanceled();
    }
}
