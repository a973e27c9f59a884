/*
 * Declares an asynchronous form POST that asks the sendPhoneCode tag to send a code to a phone
 * number.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.ResCodeVerification;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PhoneVerification {
	/**
	 * The reply is parsed into a ResCodeVerification, and CodeVerification later sends the code
	 * back for checking.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=sendPhoneCode")
	void verify(@Field("phoneNumber") String phoneNumber, Callback<ResCodeVerification> callback);
}
