/*
 * Holds a card-list reply: a boolean type flag, a message and the list of CardData entries, filled
 * by deserialization and read through getters.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.activities.CardData;

import java.util.List;

public class CardList {
    private boolean type;

    private String message;

    private List<CardData> data;

    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }

    public List<CardData> getData ()
    {
        return data;
    }
}
