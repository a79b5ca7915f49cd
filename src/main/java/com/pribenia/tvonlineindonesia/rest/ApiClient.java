/*
 * Builds a Retrofit client that converts JSON with Gson and runs its callbacks on the main thread.
 */
package com.pribenia.tvonlineindonesia.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /** The channel server; the system property tv.api.url overrides it. */
    public static final String BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Each call builds a new client, so a change to the property between calls takes effect; a URL
     * with a path must end in a slash, or baseUrl throws.
     */
    public static Retrofit getClient() {
        // Callbacks are posted to the main thread, as Retrofit does on a phone.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("tv.api.url", BASE_URL))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
