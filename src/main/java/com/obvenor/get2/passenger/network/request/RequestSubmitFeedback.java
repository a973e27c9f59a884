/*
 * Submits a rating and comments for a request, along with passenger and driver ids, as a form
 * post, and returns the raw response.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestSubmitFeedback {

	/**
	 * Stars and the txtb_issuccessfull flag are posted as strings; "txtb_ratedby" and "type" are
	 * passed through as given.
	 */
	@FormUrlEncoded
	@POST("/webservices/response_feedback.php")
	void request(@Field("refference_id") String requestId, @Field("txtb_pid") String passengerId,
				  @Field("txtb_did") String driverId, @Field("txtb_comments") String message,
				  @Field("txtb_stars") String star, @Field("txtb_issuccessfull") String ontime,
                 @Field("txtb_ratedby") String txtb_ratedby, @Field("type") String type,
				  Callback<Response> response);
}
