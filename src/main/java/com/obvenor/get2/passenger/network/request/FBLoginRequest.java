/*
 * Declares two asynchronous form POSTs that go to the same script with different tag values, and
 * each returns a CommonResponse.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FBLoginRequest {

	/**
	 * Registers a passenger through the pass_register tag with login type, email, name, contact,
	 * disability, gender, profile image and the device registration fields regId, device_type and
	 * platform.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=pass_register")
	void onRegister( @Field("login") String type,
			 		@Field("txtb_email") String email,
					@Field("txtb_name") String name,
					@Field("txtb_contactno") String contact,
					@Field("txtb_disability") String disability,
					@Field("txtb_gender") String gender,
					@Field("file") String profile_image,
					@Field("regId") String regId,
					@Field("device_type") String deviceType,
					@Field("platform") String platform,
					Callback<CommonResponse> fbLoginResponseCallback);

	/**
	 * Logs in through the login tag; it sends tag_type besides login type, email and the same
	 * three device fields as registration.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=login")
	void onLogin( @Field("tag_type") String tagType,
				  @Field("login") String type,
				  @Field("txtb_email") String email,
				  @Field("regId") String regId,
				  @Field("device_type") String deviceType,
				  @Field("platform") String Platform,
				 Callback<CommonResponse> commonResponse);

}
