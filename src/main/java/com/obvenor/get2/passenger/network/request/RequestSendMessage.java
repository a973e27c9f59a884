/*
 * Sends chat messages as multipart posts to one endpoint. A text variant and a voice variant share
 * the sender, receiver and chat type parts.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RequestSendMessage {
    /**
     * In the text variant, the message body goes as a TypedString in "txtb_msg".
     */
    @Multipart
    @POST("/webservices/send_chat.php")
	void requestForMsg(@Part("txtb_sid") TypedString sender_id, @Part("txtb_rid") TypedString receiver_id,
                  @Part("chat_type") TypedString chat_type, @Part("txtb_msg") TypedString msg,
                  Callback<Response> callback);

	/**
	 * In the voice variant, the same "txtb_msg" part carries a TypedFile, so a file is uploaded in
	 * place of text.
	 */
	@Multipart
    @POST("/webservices/send_chat.php")
	void requestForVoiceMsg(@Part("txtb_sid") TypedString sender_id, @Part("txtb_rid") TypedString receiver_id,
                            @Part("chat_type") TypedString chat_type, @Part("txtb_msg") TypedFile msg,
                            Callback<Response> callback);
}
