/*
 * Posts to the same get_driver.php endpoint as the driver-data call but adds a location string
 * under "jr_loc". The raw response goes to the callback.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverLocation {

	@FormUrlEncoded
	@POST("/webservices/get_driver.php")
	void onResponse(@Field("txtb_did") String did, @Field("jr_loc") String latlan,
                    Callback<Response> response);
}
