/*
 * Holds one toll total read from total_etc_value_USA, which stays 0.0 when that key is absent.
 */
package com.obvenor.get2.passenger.network.response;

public class TollSmartRoute {
    private double total_etc_value_USA;

    public double getTotal_etc_value_USA() {
        return total_etc_value_USA;
    }

    public void setTotal_etc_value_USA(double total_etc_value_USA) {
        this.total_etc_value_USA = total_etc_value_USA;
    }
}
