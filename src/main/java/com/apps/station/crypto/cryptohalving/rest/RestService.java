/*
 * Retrofit endpoints resolved against the base URL in RestInstance: one requests "last", the other
 * puts the given block number into the path.
 */
package com.apps.station.crypto.cryptohalving.rest;

import com.apps.station.crypto.cryptohalving.dto.BlockBitApsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RestService {
    @GET("last")
    Call<BlockBitApsResponse> getLatestBlockA();

    @GET("{customBlock}")
    Call<BlockBitApsResponse> getCustomBlockA(@Path("customBlock") int customBlock);
}
