/*
 * Updates the user's profile with a multipart post to update_user_info. There are two forms, which
 * differ only in whether an image file is attached, and both return the raw response.
 */
package com.obvenor.get2.passenger.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RequestEditProfile {

    /**
     * Includes the new image as the "file" part. Email, name, phone, disability and password must
     * each be TypedString values.
     */
    @Multipart
    @POST("/json.php?tag=update_user_info")
    void request(@Part("txtb_email") TypedString email, @Part("txtb_name") TypedString name,
                 @Part("txtb_contactno") TypedString phone, @Part("txtb_disability") TypedString disability,
                 @Part("txtb_password") TypedString password, @Part("file") TypedFile file, Callback<Response> response);

    /**
     * Use this call when no new picture is picked; the "file" part is left out entirely.
     */
    @Multipart
    @POST("/json.php?tag=update_user_info")
    void saveProfileWithoutImage(@Part("txtb_email") TypedString email, @Part("txtb_name") TypedString name,
                 @Part("txtb_contactno") TypedString phone, @Part("txtb_disability") TypedString disability,
                 @Part("txtb_password") TypedString password, Callback<Response> response);

}
