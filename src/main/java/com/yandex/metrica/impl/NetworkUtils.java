/*
 * Shared by the startup and report tasks: one HTTP call that returns the status code, and the
 * expiry test for the stored last update time.
 */
package com.yandex.metrica.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

class NetworkUtils {
    /**
     * How long a startup stays valid.
     */
    static final long STARTUP_VALIDITY_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * True when there was no update yet (0) or the last one is older than the startup validity.
     */
    static boolean isExpired(long lastUpdateTime) {
        // A time 25 hours old gives 90,000,000 ms, above the 86,400,000 ms of a day, so it is
        // expired. A time in the future gives a negative difference and is not.
        return lastUpdateTime <= 0 || System.currentTimeMillis() - lastUpdateTime > STARTUP_VALIDITY_MS;
    }

    /**
     * Sends the body by POST, or a GET when it is null, and returns the HTTP status code.
     */
    static int send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each, so a stalled server makes the call throw instead of blocking the
            // caller indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            return connection.getResponseCode();
        } finally {
            // Runs on every path, including when getResponseCode throws.
            connection.disconnect();
        }
    }
}
