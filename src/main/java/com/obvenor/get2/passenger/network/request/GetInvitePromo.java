/*
 * Declares an asynchronous form POST that asks the getUserPromoCode tag for an email's invite
 * promo code and returns the raw Response.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetInvitePromo {
	
	@FormUrlEncoded
	@POST("/json.php?tag=getUserPromoCode")
	void getInvitePromo(@Field("email") String email,Callback<Response> response);
}
