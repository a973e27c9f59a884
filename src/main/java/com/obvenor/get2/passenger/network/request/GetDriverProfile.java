/*
 * Declares an asynchronous form POST that fetches a driver by txtb_did from get_driver.php and
 * returns the raw Response unparsed.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDriverProfile {
	@FormUrlEncoded
	@POST("/webservices/get_driver.php")
	void request(@Field("txtb_did") String did, Callback<Response> driverProfileCallback);

}
