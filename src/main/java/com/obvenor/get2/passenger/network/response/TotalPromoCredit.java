/*
 * Holds a promo-credit reply: a success flag, a message, a total kept as a string, and a
 * promo_code.
 */
package com.obvenor.get2.passenger.network.response;

public class TotalPromoCredit {

    private boolean type;

    private String message;

    private String total;

    private String promo_code;

    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }

    public String getTotal() {
        return total;
    }

    public String getPromo_code() {
        return promo_code;
    }

}
