/*
 * Declares an asynchronous form POST that schedules a job from the user's email, start time, start
 * and end points, note, job type, passenger count, addresses and estimated fare.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AdvanceBooking {

	/**
	 * Every value, including the count and the fare, is passed as a String, so callers format the
	 * numbers themselves, and the CommonResponse result goes to the callback.
	 */
	@FormUrlEncoded
	@POST("/webservices/get_advanced_booking.php")
	void scheduleJob(@Field("user_email") String userEmail,@Field("job_start_time") String startTime,
			@Field("start_late") String start_late,
			@Field("start_longe") String start_longe,
			@Field("end_late") String end_late,
			@Field("end_longe") String end_longe,
			@Field("note") String note,
			@Field("job_type") String job_type,
			@Field("passcount") String passcount,
			@Field("start_address") String start_address,
			@Field("end_address") String end_address,
			@Field("estimated_fare") String estimated_fare,
			Callback<CommonResponse> callback);
}
