/*
 * Declares an asynchronous form POST that requests one page of conversations for an email, chosen
 * by page_no and page_rd.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The page comes back as a raw Response for the caller to parse.
 */
public interface GetPassengerConversation {
	@FormUrlEncoded
	@POST("/webservices/conversation_list.php")
	void request(@Field("txtb_email") String email,
				@Field("page_no") String page_no,
				@Field("page_rd") String page_rd,
				Callback<Response> response);
}
