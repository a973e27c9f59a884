/*
 * Starts password recovery by posting the account email and a user type under "userType", and
 * returns the parsed CommonResponse to the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLostPassWord {
	@FormUrlEncoded
	@POST("/json.php?tag=forgotPassword")
	void lost(@Field("email") String email, @Field("userType") String type,
              Callback<CommonResponse> callback);
}
