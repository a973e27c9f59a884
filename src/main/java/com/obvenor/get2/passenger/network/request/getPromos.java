/*
 * Retrieves the user's promotions by posting their email to the getUsersPromo tag and parsing the
 * reply into PromosResponse for the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.PromosResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface getPromos {
    @FormUrlEncoded
    @POST("/json.php?tag=getUsersPromo")
    void promosRequest(@Field("email") String email, Callback<PromosResponse> callback);

}
