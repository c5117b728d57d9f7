/*
 * Lazily builds one OkHttpClient, with a 60-second connect timeout and 20-second read and write
 * timeouts, that the API calls in this package share.
 */
package com.lannomex.thermometer.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class HttpClientHolder {
    private static OkHttpClient client;

    public HttpClientHolder() {}

    static OkHttpClient getClient() {
        // The inner null check stops two threads that both passed the outer one from each building
        // a client.
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
