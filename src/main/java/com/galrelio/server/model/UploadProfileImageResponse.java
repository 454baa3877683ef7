/*
 * Answer of a profile image upload, filled from the JSON by Gson, with a helper that joins the
 * validation messages.
 */
package com.galrelio.server.model;

import java.util.List;

/**
 * Answer of a profile image upload, also sent as the error body:
 * {"success":…,"avatarURL":…,"errorMessage":…,"validationMessages":[…]}.
 */
public class UploadProfileImageResponse {
    private boolean success;
    /**
     * The uploaded image's URL, which can become the avatar through PlayerProfile.setImageProfile.
     */
    private String avatarURL;
    private String errorMessage;
    private List<String> validationMessages;

    public boolean getSuccess() {
        return success;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The validation messages, one a line. */
    public String getFormattedValidationMessages() {
        // e.g. ["too big", "bad type"] gives "too big\nbad type"; a missing list gives "" and an
        // empty one gives "" too.
        return validationMessages == null ? "" : String.join("\n", validationMessages);
    }
}
