/*
 * Models a booking reply with an integer type code, a Message text, the driver email, totals of
 * drivers and calls, and the drivers_ids string.
 */
package com.obvenor.get2.passenger.network.response;

import com.google.gson.annotations.SerializedName;

public class NormalBooking {
    @SerializedName("total_drivers") private String totalDrivers;
    @SerializedName("drivers_ids") private String driversIds;
    @SerializedName("driver_email") private String driverEmail;
    @SerializedName("Total_Calls") private String totalCalls;
    /**
     * The key is Message with a capital M, so a lowercase message key would leave this field null.
     */
    @SerializedName("Message") private String message;
    private int type;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getTotalCalls() {
        return totalCalls;
    }

    public String getTotalDrivers() {
        return totalDrivers;
    }

    public String getDriversIds() {
        return driversIds;
    }

    @Override
    public String toString() {
        System.out.println("normal type:"+type+" total d:"+totalDrivers+" drivers_ids:"+driversIds);
        return super.toString();
    }
}
