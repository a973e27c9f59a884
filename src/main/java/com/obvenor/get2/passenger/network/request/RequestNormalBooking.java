/*
 * Books a ride with a chosen driver by posting email, driver id, request id, booking type, note
 * and passenger count. The result is parsed into NormalBooking.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.NormalBooking;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestNormalBooking {
	/**
	 * The passenger count is sent as a string under "passcount", so callers convert the number
	 * first.
	 */
	@FormUrlEncoded
	@POST("/webservices/call_driver_booking.php")
	void booking(@Field("txtb_email") String email, @Field("txtb_did") String did,
                 @Field("refference_id") String requestId, @Field("booking_type") String type,
                 @Field("txtb_note") String note, @Field("passcount") String participants,
                 Callback<NormalBooking> callback);
}
