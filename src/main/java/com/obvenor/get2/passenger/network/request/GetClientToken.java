/*
 * Declares an asynchronous form POST that asks the getClientToken tag for a token for the given
 * email and parses the reply into a ClientToken.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.ClientToken;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetClientToken {
	
	@FormUrlEncoded
	@POST("/json.php?tag=getClientToken")
	void getToken(@Field("txtb_email") String email,Callback<ClientToken> callback);
}
