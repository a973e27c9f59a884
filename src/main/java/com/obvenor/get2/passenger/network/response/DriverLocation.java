/*
 * Wraps one string of driver locations under the key txtb_locations, with a getter and a setter.
 */
package com.obvenor.get2.passenger.network.response;

public final class DriverLocation {
    private String txtb_locations;

    public String getTxtb_locations() {
        return txtb_locations;
    }

    public void setTxtb_locations(String txtb_locations) {
        this.txtb_locations = txtb_locations;
    }
}
