/*
 * Uses the same envelope as the single-promo reply, but data holds an ArrayList of
 * AdminPromoModel. getPromos returns that list itself, so changes a caller makes to it also change
 * this object.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.promos.models.AdminPromoModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromosResponse {
    private boolean type;
    private String message;
    @SerializedName("data")
    private ArrayList<AdminPromoModel> promos;

    public ArrayList<AdminPromoModel> getPromos ()
    {
        return promos;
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
