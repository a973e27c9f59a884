/*
 * Holds a code-verification reply: a boolean success flag, a message, and the phone code and phone
 * number returned with it.
 */
package com.obvenor.get2.passenger.network.response;

public class ResCodeVerification {
    private boolean type;

    private String message;

    private String phoneCode;

    private String phoneNumber;

    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }

    public String getPhoneNumber ()
    {
        return phoneNumber;
    }

    public String getPhoneCode ()
    {
        return phoneCode;
    }


}
