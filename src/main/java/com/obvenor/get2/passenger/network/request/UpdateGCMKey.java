/*
 * Posts a new push registration id for the account identified by email to update_regid.php and
 * parses the reply into ResponseWithInt for the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.ResponseWithInt;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateGCMKey {

	@FormUrlEncoded
	@POST("/webservices/update_regid.php")
	void onResponse(@Field("txtb_email") String email,
                    @Field("regId") String regId,
                    Callback<ResponseWithInt> callback);
}
