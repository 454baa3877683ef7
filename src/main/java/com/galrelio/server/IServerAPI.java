/*
 * Retrofit interface for the platform REST server, built by ServerRequestService, which adds the
 * base URL and Gson conversion. The two logins post a form field and answer with LoginResponse;
 * the image upload posts multipart parts.
 */
package com.galrelio.server;

import com.galrelio.server.model.LoginResponse;
import com.galrelio.server.model.UploadProfileImageResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The platform REST server's login and profile image requests.
 */
public interface IServerAPI {

    /**
     * The field travels as an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("mobile/login/guest")
    Call<LoginResponse> loginGuest(@Field("guestKey") String guestKey);

    @FormUrlEncoded
    @POST("mobile/login/facebook")
    Call<LoginResponse> loginFacebook(@Field("facebookUser") String facebookUser);

    @Multipart
    @POST("mobile/user/uploadProfileImage")
    Call<UploadProfileImageResponse> uploadProfileImage(@Part("appName") RequestBody appName,
                                                        @Part("webAuthToken") RequestBody webAuthToken,
                                                        @Part("language") RequestBody language,
                                                        @Part MultipartBody.Part image);
}
