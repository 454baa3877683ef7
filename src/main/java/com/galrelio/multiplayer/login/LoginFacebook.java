/*
 * Replaces LoginGuest's guest login with a Facebook one, reusing its screen, its callback and its
 * error alert. Facebook's user data is sent to loginFacebook in its string form. The shared
 * callback is built with facebook set to true, so a successful login saves the Facebook login
 * type.
 */
package com.galrelio.multiplayer.login;

import android.content.Intent;
import android.widget.Toast;

import com.galrelio.buracoitaliano.R;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.server.ServerRequestService;

/**
 * Logs in to Facebook, then to the platform with the Facebook user, then opens the connecting
 * lobby. When Facebook answers with an error (for example a cancelled login) it goes back.
 */
public class LoginFacebook extends LoginGuest {

    @Override
    protected void login() {
        FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
            @Override
            public void onUserData(Object userData) {
                new ServerRequestService(LoginFacebook.this).loginFacebook(String.valueOf(userData), loginCallback(true));
            }

            @Override
            public void onError(String error) {
                // Any Facebook error closes this screen after the toast, and no platform login is
                // tried.
                Toast.makeText(getApplicationContext(), getString(R.string.facebook_not_connected), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login started in login() returns through this activity, so every result is
        // handed on to FacebookManager after the base handling.
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
    }
}
