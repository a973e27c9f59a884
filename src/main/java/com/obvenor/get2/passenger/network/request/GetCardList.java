/*
 * Declares an asynchronous form POST that fetches the cards stored for an email through the
 * getUserCards tag.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CardList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetCardList {
	
	/**
	 * The response is parsed into a CardList before it reaches the callback.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=getUserCards")
	void getList(@Field("txtb_email") String email,Callback<CardList> callback);
}
