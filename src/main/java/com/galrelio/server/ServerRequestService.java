/*
 * Builds the Retrofit interface for the platform REST server and sends the login and profile image
 * requests through it. Gson turns the JSON answers into the model classes, and every callback is
 * moved onto the main thread by a posting Executor. Only the latest profile image upload call is
 * kept, so cancelPendingUploadProfileImageRequest reaches just that one.
 */
package com.galrelio.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.galrelio.server.model.LoginResponse;
import com.galrelio.server.model.UploadProfileImageResponse;
import com.galrelio.server.model.UploadProfileImageServiceParams;

import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit requests to the platform REST server. Callbacks run on the main thread. The pending
 * profile image upload is kept so it can be cancelled; its callback then fails with "Canceled".
 */
public class ServerRequestService {
    /**
     * Media types for the text parts and for the image file.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final IServerAPI api;
    /**
     * The latest upload call; a new upload replaces it without cancelling the earlier one.
     */
    private Call<UploadProfileImageResponse> uploadProfileImageCall;

    public ServerRequestService(Context context) {
        // Bound to the main looper, so the Executor below always runs callbacks there.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(BuracoItalianoConstants.URL_PREFIX)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Retrofit hands each onResponse or onFailure to this Executor, so
                        // callbacks run on the main thread.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(IServerAPI.class);
    }

    public void loginGuest(String guestKey, Callback<LoginResponse> callback) {
        api.loginGuest(guestKey).enqueue(callback);
    }

    public void loginFacebook(String facebookUser, Callback<LoginResponse> callback) {
        api.loginFacebook(facebookUser).enqueue(callback);
    }

    public void uploadProfileImage(UploadProfileImageServiceParams params, Callback<UploadProfileImageResponse> callback) {
        // The image part is named "image" and keeps the file's own name; the file is read when the
        // request is sent.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", params.getImageFile().getName(),
                RequestBody.create(IMAGE, params.getImageFile()));
        uploadProfileImageCall = api.uploadProfileImage(
                text(params.getAppName()),
                text(params.getWebAuthToken()),
                text(params.getLanguage()),
                image);
        // Enqueued asynchronously; the answer comes back through the main-thread Executor.
        uploadProfileImageCall.enqueue(callback);
    }

    /** A null value leaves its part out. */
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(TEXT, value);
    }

    public void cancelPendingUploadProfileImageRequest() {
        if (uploadProfileImageCall != null) {
            uploadProfileImageCall.cancel();
            // Set to null so a second call cancels nothing.
            uploadProfileImageCall = null;
        }
    }
}
