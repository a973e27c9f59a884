/*
 * Fetches one driver's data by driver id with a form post to get_driver.php and returns the raw
 * HTTP response through the callback.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverData {

	@FormUrlEncoded
	@POST("/webservices/get_driver.php")
	void onResponse(@Field("txtb_did") String did,
                    Callback<Response> response);
}
