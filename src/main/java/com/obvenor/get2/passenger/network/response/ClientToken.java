/*
 * Carries a reply with a success flag, a message and a client token string, exposed only through
 * getters.
 */
package com.obvenor.get2.passenger.network.response;

public class ClientToken {
    private boolean type;

    private String message;

    private String clientToken;

    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }

    public String getClientToken() {
        return clientToken;
    }
}
