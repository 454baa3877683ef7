// Stand-in for the Facebook SDK's com.facebook.R: library ids share the app's values, as in a merged build.
package com.facebook;

public final class R {

    public static final class id {
        public static final int title = com.galrelio.buracoitaliano.R.id.title;
        public static final int message = com.galrelio.buracoitaliano.R.id.message;
    }
}
