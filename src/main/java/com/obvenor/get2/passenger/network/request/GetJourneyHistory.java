/*
 * Declares an asynchronous form POST that sends an email and two paging fields to
 * journey_history.php.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.JourneyHistory;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Each page is delivered to the callback already parsed into a JourneyHistory.
 */
public interface GetJourneyHistory {
	/**
	 * Paged request where page_no and page_rd select the page.
	 */
	@FormUrlEncoded
	@POST("/webservices/journey_history.php")
	void getHistory(@Field("txtb_email") String email,
					@Field("page_no") String page_no,
					@Field("page_rd") String page_rd,
					Callback<JourneyHistory> response);
}
