/*
 * Receives the online count from GalrelioOnlineService as text.
 */
package com.galrelio.onlineservice;

/**
 * Receives the number of players online. It may be called on any thread.
 */
public interface IGalrelioOnlineCallBack {
    void onReceiveTotalOnline(String totalOnline);
}
