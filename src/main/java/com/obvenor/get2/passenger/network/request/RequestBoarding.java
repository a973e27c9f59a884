/*
 * Tells the server that the trip is starting by sending passenger id, driver id, request id and
 * job type as form fields. The unparsed HTTP response comes back through the callback.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestBoarding {
	/**
	 * The job type is sent under the form name "type".
	 */
	@FormUrlEncoded
	@POST("/webservices/passenger_start_trip.php")
	void onResponse(@Field("txtb_pid") String pid,
                    @Field("txtb_did") String did, @Field("refference_id") String requestId,
                    @Field("type") String jobType,
                    Callback<Response> callback);
}
