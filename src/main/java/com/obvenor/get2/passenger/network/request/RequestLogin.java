/*
 * Sends login credentials as a form post and returns the parsed CommonResponse through the
 * callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogin {

	/**
	 * The push registration id and the device type are posted in the same form body as email and
	 * password.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=login")
	void login(@Field("tag_type") String tag_type,
			@Field("login") String login,
			@Field("txtb_email") String username,
			@Field("txtb_password") String password, @Field("regId") String regId, @Field("device_type") String deviceType,
			Callback<CommonResponse> callback);
}
