/*
 * Wraps the Facebook SDK for login, link sharing and game requests behind a lazily made singleton.
 * login and postToWall register their callbacks on the one shared CallbackManager and then start
 * the SDK flow; the answer reaches those callbacks only when the host activity passes its results
 * to onActivityResult. Both flows report success to the caller's callback and fold cancel and SDK
 * errors into onError.
 */
package com.galrelio.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/**
 * Facebook login, wall post and friend request over the Facebook SDK. The SDK answers through
 * onActivityResult, which the host activities forward here.
 */
public class FacebookManager {

    public interface FBMLoginCallback {
        void onUserData(Object user);

        void onError(String error);
    }

    public interface FBMPostToWallCallback {
        void onPostSuccess();

        void onError(String error);
    }

    private static FacebookManager instance;

    /**
     * One CallbackManager for every flow, so a single onActivityResult forwarding reaches both
     * login and share callbacks.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * synchronized keeps two threads from making two instances on first use.
     */
    public static synchronized FacebookManager instance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public boolean isValidSession() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * A cancelled login ends in onError like a failed one; a successful one passes the LoginResult.
     */
    public void login(Activity activity, final FBMLoginCallback callback) {
        // Registered before the login starts, since the result can arrive only through
        // callbackManager once onActivityResult is forwarded.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onUserData(result);
            }

            @Override
            public void onCancel() {
                // Callers can tell a cancel from an SDK failure only by this fixed string.
                callback.onError("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                // getMessage may be null, so onError can receive null.
                callback.onError(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void openRequestDialog(Activity activity, String message) {
        // No callback here: the dialog's outcome is not reported back to the caller.
        new GameRequestDialog(activity).show(new GameRequestContent.Builder().setMessage(message).build());
    }

    /**
     * Shares the link with the caption as quote; the SDK builds the preview (name, picture) from the
     * linked page.
     */
    public void postToWall(Activity activity, String name, String caption, String description, String link,
                           String pictureUrl, final FBMPostToWallCallback callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onPostSuccess();
            }

            @Override
            public void onCancel() {
                // Same cancel string as login, so one check serves both flows.
                callback.onError("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error.getMessage());
            }
        });
        // The registration above must come before show, since the share result comes back through
        // callbackManager.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).setQuote(caption).build());
    }
}
