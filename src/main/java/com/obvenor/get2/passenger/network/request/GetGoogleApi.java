/*
 * Declares two asynchronous GETs that share the relative path /json, so which service answers
 * depends on the endpoint of the adapter that builds the interface.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetGoogleApi {

	/**
	 * Sends sensor as the text "true" or "false", together with radius, location and key.
	 */
	@GET("/json")
	void getList(@Query("sensor") boolean sensor,
				 @Query("radius") String radius,
				 @Query("location") String location,
				 @Query("key") String key,
				 Callback<Response> googleLocaitonObject);
	
	/**
	 * Sends origins, destinations, key and language as query parameters.
	 */
	@GET("/json")
	void getDistance(@Query("origins") String origins,
					 @Query("destinations") String destinations,
					 @Query("key") String key,
					 @Query("language") String language,
					 Callback<Response> googleLocaitonObject);
}
