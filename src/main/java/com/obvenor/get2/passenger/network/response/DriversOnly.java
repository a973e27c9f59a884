/*
 * Holds a drivers reply with just the total_drivers count, kept as a string, and the all_drivers
 * list of Driver objects.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriversOnly {

    @SerializedName("total_drivers")
    private String total;
    @SerializedName("all_drivers")
    private List<Driver> data;

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
