/*
 * Posts the passenger's refusal of a driver's call, identified by email, driver id and request id,
 * and parses the reply into RefuseCall for the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.RefuseCall;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRefuseCall {

	@FormUrlEncoded
	@POST("/webservices/passenger_refuse_driver_call.php")
	void onResponse(@Field("txtb_email") String email,
                    @Field("txtb_did") String driverId, @Field("refference_id") String requestId,
                    Callback<RefuseCall> callback);
}
