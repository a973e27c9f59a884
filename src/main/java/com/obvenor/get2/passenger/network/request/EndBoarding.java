/*
 * Declares an asynchronous form POST that ends a boarding by sending the passenger, driver,
 * booking reference and job type.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface EndBoarding {
	/**
	 * As in the cancel call, userEmail is sent as txtb_pid and the raw Response is handed back
	 * unparsed.
	 */
	@FormUrlEncoded
	@POST("/webservices/end_boarding_by_passenger.php")
	void onResponse(@Field("txtb_pid") String userEmail,@Field("txtb_did") String driverId,
					@Field("refference_id") String bookingId,
					@Field("type") String jobType,Callback<Response> callback);
}
