/*
 * Posts the passenger's acceptance of a driver's call, identified by passenger, driver and request
 * ids plus a call type, and hands back the raw HTTP response.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestAcceptCall {

	/**
	 * The callback receives retrofit.client.Response, so the caller reads and parses the body
	 * itself.
	 */
	@FormUrlEncoded
	@POST("/webservices/passenger_response_to_driver_call_accept.php")
	void onResponse(@Field("txtb_pid") String passengerId,
                    @Field("txtb_did") String driverId, @Field("refference_id") String requestId,
                    @Field("Call_Type") String callType,
                    Callback<Response> callback);
}
