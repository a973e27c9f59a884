/*
 * Declares an asynchronous Retrofit call that posts an email, card value and default flag as form
 * fields to the AddUserCard tag and returns a CommonResponse.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AddUserCard {
	
	/**
	 * The nounce argument is sent under the form field txtb_card.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=AddUserCard")
	void addCardRequest(@Field("txtb_email") String email, @Field("txtb_card") String nounce, @Field("default") String defaults,Callback<CommonResponse> callback);
}
