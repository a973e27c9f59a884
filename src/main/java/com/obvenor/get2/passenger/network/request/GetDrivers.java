/*
 * Declares an asynchronous form POST to near_by_drivers that sends the email, both origin fields,
 * the vehicle type and circle.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.DriversOnly;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDrivers {
	
	/**
	 * Unlike GetDistance, this call sends no destination fields, and its reply is parsed into
	 * DriversOnly.
	 */
	@FormUrlEncoded
	@POST("/webservices/near_by_drivers.php")
	void getNearbyDrivers(@Field("txtb_email") String email,
					 @Field("origins") String origins,
					 @Field("origine") String origine,
					 @Field("txtb_vehType") String vehicleType,
					 @Field("circle") String circle,
					Callback<DriversOnly> value);

}
