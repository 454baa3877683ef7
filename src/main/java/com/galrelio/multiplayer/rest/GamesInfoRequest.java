/*
 * Asks the platform REST server which game server to use, posting the platform user id and auth
 * token as a form.
 */
package com.galrelio.multiplayer.rest;

import okhttp3.FormBody;

/**
 * Asks the platform REST server for the game server to connect to; the body is a
 * {@link com.galrelio.multiplayer.rest.response.GamesInfoResponseData}.
 */
public class GamesInfoRequest {

    public static void getGamesInfos(String platformUserId, String siteAuthToken, IRestResponse callBack) {
        // Goes through RestRequestsManager.post, so cancelPending also silences this request.
        RestRequestsManager.INSTANCE.post("mobile/games/info", new FormBody.Builder()
                .add("platformUserId", platformUserId)
                .add("siteAuthToken", siteAuthToken)
                .build(), callBack);
    }
}
