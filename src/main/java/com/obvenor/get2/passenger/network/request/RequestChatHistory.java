/*
 * Holds two chat calls: a paged history listing keyed by email, and a fetch of one chat by its id.
 * Both return raw responses for the caller to parse.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestChatHistory {

    /**
     * The paging values and the conversation id list go as plain strings, so the caller formats
     * them before calling.
     */
    @FormUrlEncoded
    @POST("/webservices/chat_history.php")
    void request(@Field("txtb_email") String email,
                 @Field("page_no") String page_no, @Field("page_rd") String page_rd,
                     @Field("conver_ids") String converIdArr,
                     Callback<Response> response);

    @FormUrlEncoded
    @POST("/webservices/get_chat.php")
    void requestGetChat(@Field("chat_id") String chatId,
                        Callback<Response> response);
}
