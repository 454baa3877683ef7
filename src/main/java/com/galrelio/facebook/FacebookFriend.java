/*
 * Holds one friend's Facebook user id, fixed at construction and never changed.
 */
package com.galrelio.facebook;

/**
 * A Facebook friend, known by its Facebook user id.
 */
public class FacebookFriend {
    private final String id;

    public FacebookFriend(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
