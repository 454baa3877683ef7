package com.galrelio.buracoitaliano;

/**
 * Addresses of the servers the app talks to.
 */
public class BuracoItalianoConstants {
    /** The platform REST server (site pages and the mobile API); ends with "/". */
    public static final String URL_PREFIX = "http://127.0.0.1:8082/";
    /** The version config that AppVersionRequest reads (app identifier, app version). */
    public static final String URL_APP_VERSION = URL_PREFIX + "config-service/mobile/config/MOBILE_VERSIONING/v1/%s?version=%s";
    /** Port of the game server; its host comes from the games info. */
    public static final int GAME_SERVER_PORT = 9933;
}
