/*
 * Declares a Retrofit GET on tv.php whose id and page query parameters come from the two string
 * arguments.
 */
package com.pribenia.tvonlineindonesia.rest;

import com.pribenia.tvonlineindonesia.model.MovieResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("tv.php")
    Call<MovieResponse> getChannel(@Query("id") String id,
                                   @Query("page") String category);

}
