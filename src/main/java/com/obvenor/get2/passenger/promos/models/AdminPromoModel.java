package com.obvenor.get2.passenger.promos.models;

/**
 * One promo as the promo calls return it; all values arrive as text.
 */
public class AdminPromoModel {
    private String price;
    private String expire_date;
    private String rides;

    public String getPrice() {
        return price;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getRides() {
        return rides;
    }
}
