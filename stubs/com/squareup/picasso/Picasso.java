// Stand-in for com.squareup.picasso.Picasso (2.71828 API: Picasso.get()).
package com.squareup.picasso;

public class Picasso {

    private static final Picasso SINGLETON = new Picasso();

    public static Picasso get() {
        return SINGLETON;
    }

    /**
     * No empty-path check here, unlike Picasso, which throws.
     */
    public RequestCreator load(String path) {
        return new RequestCreator(path, 0);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(null, resourceId);
    }
}
