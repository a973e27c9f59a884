/*
 * Declares an asynchronous form POST that checks a promo code for an email against the
 * getPromoCode tag.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.PromoObjectResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CheckPromoCode {
	/**
	 * The result arrives at the callback already parsed into a PromoObjectResponse.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=getPromoCode")
	void checkCode(@Field("email") String email, @Field("promocode") String promoCode,Callback<PromoObjectResponse> callback);
}
