/*
 * Updates a saved card for the user by posting email, card id, card number and a default flag as
 * form fields, and returns a parsed CommonResponse.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateUserCard {
	@FormUrlEncoded
	@POST("/json.php?tag=updateUserCard")
	void updateCard(@Field("txtb_email") String email,
					@Field("cardID") String cardID,
                    @Field("txtb_card") String cardNumber,
                    @Field("default") String cardStatus, Callback<CommonResponse> callback);
}
