/*
 * Declares an asynchronous form POST to /json.php that sends the tag as a form field rather than
 * in the URL.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.VehicleList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetVehicles {
	/**
	 * Because the caller supplies the tag, it selects the server action, and the reply is parsed
	 * into a VehicleList.
	 */
	@FormUrlEncoded
	@POST("/json.php")
	void getVehiclesList(@Field("tag") String tag,Callback<VehicleList> carsList);
	
}
