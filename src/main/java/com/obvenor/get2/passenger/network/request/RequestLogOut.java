/*
 * Logs the user out by posting their email as a form field to the logout tag and delivers the
 * parsed CommonResponse through the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogOut {
    @FormUrlEncoded
    @POST("/json.php?tag=logout")
    void logOut(@Field("email") String email,
              Callback<CommonResponse> callback);
}
