/*
 * Defines two multipart registration calls to the same endpoint. They are identical except that
 * one also uploads a profile file under the part name "file". Each result arrives as a parsed
 * CommonResponse through the callback.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RegisterUser {
   /**
    * Use this call when a picture is chosen. Every text value must be wrapped in a TypedString and
    * the image in a TypedFile, which also carries its MIME type.
    */
   @Multipart
    @POST("/json.php?tag=pass_register")
	void request(@Part("login") TypedString tag, @Part("txtb_name") TypedString name, @Part("txtb_password") TypedString password,
				  @Part("txtb_email") TypedString email, @Part("txtb_contactno") TypedString phone, @Part("txtb_gender") TypedString gender,
                  @Part("txtb_disability") TypedString disability, @Part("regId") TypedString regId, @Part("platform") TypedString deviceType, @Part("login") TypedString login, @Part("file") TypedFile typedFile, Callback<CommonResponse> response);

   /**
    * Same parts as request but without the file part, for sign-ups that have no picture.
    */
   @Multipart
    @POST("/json.php?tag=pass_register")
    void signUpRequestNoImage(@Part("login") TypedString tag, @Part("txtb_name") TypedString name, @Part("txtb_password") TypedString password,
                 @Part("txtb_email") TypedString email, @Part("txtb_contactno") TypedString phone, @Part("txtb_gender") TypedString gender,
                 @Part("txtb_disability") TypedString disability, @Part("regId") TypedString regId, @Part("platform") TypedString deviceType, @Part("login") TypedString login, Callback<CommonResponse> response);


}
