package com.obvenor.get2.passenger.activities;

import com.google.gson.annotations.SerializedName;

/**
 * One stored card as the card list returns it. The card itself is the encrypted JSON text the app
 * sent; screens replace it with its decrypted form before showing it.
 */
public class CardData {
    @SerializedName("cardID")
    private String cardId;
    @SerializedName("userID")
    private String userId;
    @SerializedName("txtb_card")
    private String cardNo;
    @SerializedName("default")
    private String isDefault;

    public String getCardId() {
        return cardId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public boolean isDefault() {
        return "1".equals(isDefault);
    }
}
