/*
 * Turns an integer type into a boolean, and only the value 1 counts as success.
 */
package com.obvenor.get2.passenger.network.response;

public class ResponseWithInt
{
    private int type;
    private String message;

    public boolean isType ()
    {
        return type == 1;
    }

    public String getMessage ()
    {
        return message;
    }
}
