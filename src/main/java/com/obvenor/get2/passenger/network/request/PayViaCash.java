/*
 * Declares an asynchronous form POST that records a cash payment by sending email, amount and
 * booking reference to the PaymentByCash tag.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PayViaCash {
	/**
	 * The amount is a String, so the caller formats it, and the result is a CommonResponse.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=PaymentByCash")
	void onResponse(@Field("txtb_email") String userEmail,@Field("paymentAmount") String paymentAmount,
				    @Field("refference_id") String bookingId,Callback<CommonResponse> callback);
}
