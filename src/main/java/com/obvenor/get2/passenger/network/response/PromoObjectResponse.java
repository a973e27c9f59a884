/*
 * Holds a reply with one AdminPromoModel under the data key, plus a boolean type flag and a
 * message; getPromos returns that single object.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.promos.models.AdminPromoModel;
import com.google.gson.annotations.SerializedName;

public class PromoObjectResponse {
   private boolean type;
    private String message;
    @SerializedName("data")
    private AdminPromoModel promo;

    public AdminPromoModel getPromos ()
    {
        return promo;
    }


    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }


}
