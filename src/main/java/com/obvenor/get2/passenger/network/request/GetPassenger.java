/*
 * Declares an asynchronous form POST that sends txtb_pid to get_passenger.php and parses the reply
 * into a Passenger.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.Passenger;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetPassenger {

	@FormUrlEncoded
	@POST("/webservices/get_passenger.php")
	void getPassenger(@Field("txtb_pid") String email, Callback<Passenger> response);
}
