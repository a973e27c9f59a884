/*
 * Declares an asynchronous form POST to the same get_passenger.php endpoint as GetPassenger.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * It returns the raw Response instead of a parsed Passenger.
 */
public interface IPassengerProfile {
	@FormUrlEncoded
	@POST("/webservices/get_passenger.php")
	void request(@Field("txtb_pid") String email, Callback<Response> passengerProfileCallback);
}
