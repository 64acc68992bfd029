package com.apps.station.crypto.cryptohalving.rest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestInstance {

    private static Retrofit retrofit;
    private static final String URL_BTC_COM_GET_BLOCK_API = "https://api.bitaps.com/btc/v1/blockchain/block/";
    /**
     * Retrofit requires a base URL ending in "/", so the relative paths in RestService resolve
     * under block/. The system property blockApiUrl points it at another server.
     */
    private static final String BASE_URL = System.getProperty("blockApiUrl", URL_BTC_COM_GET_BLOCK_API);

    /**
     * Builds the Retrofit instance lazily on the first call. Later calls return that same instance
     * and ignore the new builder.
     */
    public static Retrofit getRetrofitInstance() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }
}
