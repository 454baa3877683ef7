/*
 * Supplies Retrofit instances with Gson conversion that share one OkHttp client, built with
 * 60-second read and connect timeouts.
 */
package com.lormeren.billingv2.server.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitShell {

    protected OkHttpClient client;

    public RetrofitShell() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        client = clientBuilder.build();
    }

    /**
     * Builds a new Retrofit on each call; an invalid apiBase makes baseUrl throw.
     */
    public Retrofit instance(String apiBase) {
        return new Retrofit.Builder().baseUrl(apiBase)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
