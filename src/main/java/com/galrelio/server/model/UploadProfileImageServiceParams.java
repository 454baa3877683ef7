/*
 * Mutable holder for the values of one profile image upload, filled through setters and read back
 * through getters; nothing here checks that the values agree with each other.
 */
package com.galrelio.server.model;

import android.net.Uri;

import java.io.File;

/**
 * What a profile image upload sends: the image file (saved from the gallery image at imageUri),
 * the app, the player's web auth token and the language.
 */
public class UploadProfileImageServiceParams {
    private String appName;
    private String webAuthToken;
    /**
     * Null until set; the class does not check that the file exists or that it was made from
     * imageUri.
     */
    private File imageFile;
    private Uri imageUri;
    private String language;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWebAuthToken() {
        return webAuthToken;
    }

    public void setWebAuthToken(String webAuthToken) {
        this.webAuthToken = webAuthToken;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
