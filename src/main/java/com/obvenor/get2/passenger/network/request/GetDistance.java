/*
 * Declares an asynchronous form POST that sends a trip's start and end fields, addresses, circle,
 * vehicle type and estimated amount to get_distence_and_drivers.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDistance {

	/**
	 * estAmount is a double and travels as its text form, for example 12.5 becomes "12.5"; the
	 * reply comes back as a raw Response.
	 */
	@FormUrlEncoded
	@POST("/webservices/get_distence_and_drivers.php")
	void getDistance(@Field("txtb_email") String email,
					 @Field("origins") String origins,
					 @Field("origine") String origine,
					 @Field("destinations") String destinations,
					 @Field("destinatione") String destinatione,
					 @Field("start_address") String start_address,
					 @Field("end_address") String end_address,
					 @Field("circle") String circle,
					 @Field("txtb_vehType") String vehicleType,
					 @Field("estAmount") double estAmount,
						Callback<Response> value);
	
	
}
