// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (the share stand-in cancels, so nothing reads it).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private ShareLinkContent() {
    }

    public static final class Builder {

        /**
         * Drops the URL; the SDK's builder stores it.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
