/*
 * Answer of the platform user requests, with the success flag and the server's error message.
 */
package com.galrelio.multiplayer.rest.response;

/**
 * Answer of the platform user requests (avatar, username, password): {"successful":…,"errorMessage":…}.
 */
public class DefaultResponse {
    private boolean successful;
    private String errorMessage;

    public boolean isSuccessful() {
        return successful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
