/*
 * Declares an asynchronous GET on /search with intent, client credentials, v and ll as query
 * parameters.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFourSqrVenues {
	
	/**
	 * Compared with GetFourSqrData, it sends no locale or query, and it returns a raw Response.
	 */
	@GET("/search")
	void getList(@Query("intent") String Intent,
				 @Query("client_id") String client_id,
				 @Query("client_secret") String client_secret,
				 @Query("v") String v_date,
				 @Query("ll") String latlong,
	Callback<Response> fourSqrResponse);
}
