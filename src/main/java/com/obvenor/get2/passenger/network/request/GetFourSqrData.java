/*
 * Declares an asynchronous GET on /search in which every argument, the client id and secret
 * included, becomes a URL query parameter.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFourSqrData {
	
	/**
	 * The reply comes back as a raw Response, which the caller parses.
	 */
	@GET("/search")
	void getList(@Query("client_id") String client_id,
				 @Query("client_secret") String client_secret,
				 @Query("v") String v_date,
				 @Query("intent") String Intent,
				 @Query("locale") String locale,
				 @Query("ll") String latlong,
				 @Query("query") String query,
	Callback<Response> fourSqrResponse);
}
