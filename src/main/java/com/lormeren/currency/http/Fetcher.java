/*
 * fetch starts a new thread per call, opens the URL, checks the status, reads the whole body into
 * memory and posts the result to mainHandler. The connection is released in finally whatever
 * happens, and listeners therefore always run on the main thread.
 */
package com.lormeren.currency.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET on a background thread; the listener is called on the main thread.
 */
public class Fetcher {

    public interface FetcherListener {
        void onFetchResponse(String response);

        void onFetchFailed(HttpStatusCode code);
    }

    public enum HttpStatusCode {
        CONNECTION_FAILED
    }

    /**
     * Bound to the main looper at construction, so a Fetcher can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A 2xx answer gives its body; no answer or any other status gives CONNECTION_FAILED.
     */
    public void fetch(final String url, final FetcherListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    int status = connection.getResponseCode();
                    // Example: 200 and 299 pass; 199, 304 and 404 fail here without reading a
                    // body.
                    if (status < 200 || status >= 300) {
                        postFailed(listener);
                        return;
                    }
                    // The body is read in full before posting, so the listener gets a finished
                    // String, not a stream.
                    final String body = readAll(connection.getInputStream());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetchResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Connect and read errors end here too, so the listener sees the same
                    // CONNECTION_FAILED as for a bad status.
                    postFailed(listener);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void postFailed(final FetcherListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFetchFailed(HttpStatusCode.CONNECTION_FAILED);
            }
        });
    }

    private static String readAll(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Bytes are decoded only after all have arrived, so a UTF-8 character split across two
            // reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
