/*
 * Callback for the platform REST form posts that RestRequestsManager makes.
 */
package com.galrelio.multiplayer.rest;

/**
 * Answer of a platform REST request: success is true when the server answered with a 2xx status,
 * and response is then its JSON body. It may be called on any thread.
 */
public interface IRestResponse {
    /**
     * On a network failure success is false and response is null.
     */
    void onReceive(boolean success, String response);
}
