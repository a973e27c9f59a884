/*
 * Declares an asynchronous form POST to the PaymentByNounce tag that sends a card id, payment
 * nonce, email, amount, booking reference, promo code and promo price, tip and type.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PaymentByNounce {
	
	/**
	 * All of these are Strings, so the amounts and the tip must be formatted before the call, and
	 * the result is a CommonResponse.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=PaymentByNounce")
	void requestPayByNounce(@Field("cardID") String cardID,@Field("paymentNonce") String nonce,
	@Field("txtb_email") String email,@Field("paymentAmount") String paymentAmount,
	@Field("refference_id") String refrence_id,
	@Field("promo_code") String promo_code,
	@Field("promo_price") String promo_price,
	@Field("tip") String tip,
	@Field("type") String type,
	Callback<CommonResponse> response);

		
	
}
