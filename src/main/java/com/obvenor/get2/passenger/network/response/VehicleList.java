/*
 * Holds a vehicle-list reply: a success flag, a message and the data list of Vehicles.
 */
package com.obvenor.get2.passenger.network.response;

import java.util.List;

public class VehicleList {
    private boolean type;

    private String message;

    private List<Vehicles> data;

    public boolean isType ()
    {
        return type;
    }

    public String getMessage ()
    {
        return message;
    }

    public List<Vehicles> getData ()
    {
        return data;
    }


}
