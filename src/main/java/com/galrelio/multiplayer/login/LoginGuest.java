/*
 * Runs the platform login as soon as the screen is created, then either moves on to the Lobby
 * screen or shows an error alert. onCreate calls login(), which subclasses override to choose the
 * login method. Every method ends in the callback built by loginCallback, which on success loads
 * the profile, stores the web auth token and login type, starts Lobby and closes this screen.
 * Answers that arrive after the screen began finishing are ignored.
 */
package com.galrelio.multiplayer.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.security.CachedUserCredentials;
import com.galrelio.server.ServerRequestService;
import com.galrelio.server.model.LoginResponse;
import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogCallBack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in to the platform as the device's guest, then opens the connecting lobby. A failed login
 * shows an alert whose button goes back.
 */
public class LoginGuest extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_game_selection);
        // Started from onCreate, so a recreated activity, for example after a rotation, sends the
        // request again.
        login();
    }

    protected void login() {
        // The guest key is created and stored on first use, so later guest logins on this device
        // send the same key.
        new ServerRequestService(this).loginGuest(LoginSavedManager.INSTANCE.getGuestKey(this), loginCallback(false));
    }

    /**
     * A successful login fills the profile, keeps the login and the web auth token, and opens
     * the connecting lobby in place of this screen.
     */
    protected Callback<LoginResponse> loginCallback(final boolean facebook) {
        return new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // The screen may already be closing when the answer arrives; starting Lobby or
                // showing a dialog is then skipped.
                if (isFinishing()) {
                    return;
                }
                LoginResponse login = response.body();
                // Success needs an HTTP success, a body, and the body's own success flag. A body
                // carrying an error message shows that message, and anything else shows the
                // generic text.
                if (response.isSuccessful() && login != null && login.isSuccess()) {
                    PlayerProfile.INSTANCE.loadFromLogin(getApplicationContext(), login);
                    // The profile, token and login type are all stored before Lobby starts, so the
                    // next screen finds them in place.
                    new CachedUserCredentials(getApplicationContext()).setWebAuthToken(login.getWebAuthToken());
                    LoginSavedManager.INSTANCE.saveLogin(getApplicationContext(), facebook);
                    startActivity(new Intent(getApplicationContext(), Lobby.class));
                    finish();
                } else if (login != null && login.getErrorMessage() != null) {
                    showLoginError(login.getErrorMessage());
                } else {
                    showLoginError(getString(R.string.could_not_login));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failures show the cannot-communicate alert, unless the
                // screen is already closing.
                if (!isFinishing()) {
                    showLoginError(getString(R.string.cant_communicate_server));
                }
            }
        };
    }

    private void showLoginError(String message) {
        DialogAlert dialogAlert = DialogAlert.Companion.newInstance(getString(R.string.error), message, true);
        dialogAlert.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                // Confirming the alert closes the login screen; the negative button does nothing.
                finish();
            }

            @Override
            public void onNegativeButton() {

            }
        });
        dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
    }
}
