/*
 * Retrofit 1 service with one asynchronous call: it posts the user's email as a form field and
 * delivers the parsed TotalPromoCredit to the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.TotalPromoCredit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PromoCredit {
	/**
	 * Fields are form-encoded, and the tag is fixed in the path's query string.
	 */
	@FormUrlEncoded
	@POST("/json.php?tag=getTotalUserCredit")
	void getTotalCredit(@Field("email") String email,
                        Callback<TotalPromoCredit> callback);
}
