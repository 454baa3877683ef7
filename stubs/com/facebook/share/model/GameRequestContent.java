// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent {

    private final String message;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Keeps only the message; the SDK's builder has more fields.
     */
    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
