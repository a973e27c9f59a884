/*
 * Posts a rejection of a driver's call to the reject endpoint, keyed by email rather than
 * passenger id, plus driver id, request id and call type. The raw response goes back unparsed.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRejectCall {

	@FormUrlEncoded
	@POST("/webservices/passenger_response_to_driver_call_reject.php")
	void onResponse(@Field("txtb_email") String email,
                    @Field("txtb_did") String driverId, @Field("refference_id") String requestId,
                    @Field("Call_Type") String Call_Type,
                    Callback<Response> callback);
}
