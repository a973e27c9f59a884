/*
 * Declares an asynchronous form POST that removes a stored card, chosen by email and cardID,
 * through the deleteUserCards tag and returns a CommonResponse.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DeleteUserCard {
	
	@FormUrlEncoded
	@POST("/json.php?tag=deleteUserCards")
	void deleteCard(@Field("txtb_email") String email, @Field("cardID") String cardID,Callback<CommonResponse> callback);
}
