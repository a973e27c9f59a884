/*
 * Declares an asynchronous form POST that sends a phone number and the code entered for it to the
 * verifyPhoneCode tag, with a CommonResponse as the result.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CodeVerification {
	@FormUrlEncoded
	@POST("/json.php?tag=verifyPhoneCode")
	void verify(@Field("phoneNumber") String phoneNumber, @Field("phoneCode") String phoneCode, Callback<CommonResponse> callback);
}
