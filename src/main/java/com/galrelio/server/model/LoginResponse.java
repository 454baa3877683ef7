/*
 * Answer of a platform login, filled from the JSON by Gson.
 */
package com.galrelio.server.model;

/**
 * Answer of a platform login: {"success":…,"errorMessage":…,"platformUserId":…,"siteAuthToken":…,
 * "webAuthToken":…,"username":…,"avatar":…,"email":…}.
 */
public class LoginResponse {
    /**
     * The success flag; on failure errorMessage carries the server's text.
     */
    private boolean success;
    private String errorMessage;
    private String platformUserId;
    /**
     * The token PlayerProfile keeps and that the REST form posts send.
     */
    private String siteAuthToken;
    /**
     * PlayerProfile.loadFromLogin does not copy this token.
     */
    private String webAuthToken;
    private String username;
    private String avatar;
    /**
     * Saved on the device with the player by PlayerProfile.loadFromLogin.
     */
    private String email;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getSiteAuthToken() {
        return siteAuthToken;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }
}
