/*
 * Reads a generic reply whose type flag arrives as text, plus a curr_tax_fee object carrying
 * currency, tax and fee, and substitutes "" or "0.00" when one of those values is null.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.util.Utils;
import com.google.gson.annotations.SerializedName;

public class CommonResponse {
    private String type;
    private String message;

    @SerializedName("curr_tax_fee")
    private Fee mfee;
    /**
     * Compares ignoring case, so "true" or "TRUE" give true, while "1" or "yes" give false.
     */
    public boolean isType()
    {
        return type.equalsIgnoreCase("true");
    }
    public String getMessage() {
        return message;
    }

    public String getCurrency() {
        return mfee.currency==null?"":mfee.currency;
    }

    public String getTax() {
        return mfee.tax==null?"0.00":mfee.tax;
    }

    public String getFee() {
        return mfee.fee==null?"0.00":mfee.fee;
    }
    public void ObjectToString()
    {
        Utils.print("CommonResponse: type["+type+"], Message["+message+"]");
    }

    public static class Fee
    {
        private String currency;
        private String tax;
        private String fee;
    }

}
