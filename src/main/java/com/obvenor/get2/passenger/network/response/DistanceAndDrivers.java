/*
 * Models a route-and-drivers reply: the count and ids of drivers, the full Driver list, start and
 * end addresses and points, air and road distance, travel time, price and a reference id. Every
 * value stays as the raw string or list that deserialization fills in. Only total and did have
 * setters, so the other fields are read-only once parsed.
 */
package com.obvenor.get2.passenger.network.response;

import com.obvenor.get2.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistanceAndDrivers {

    @SerializedName("total_drivers")
    private String total;
    private String did;
    /**
     * The annotation keys, including air_distence and refference_id, must match the JSON spelling
     * exactly, or the field stays null.
     */
    @SerializedName("air_distence")
    private String airDistance;
    @SerializedName("start_address")
    private String startAddress;
    @SerializedName("end_address")
    private String endAddress;
    @SerializedName("refference_id")
    private String refID;
    @SerializedName("road_distance")
    private String roadDistance;
    @SerializedName("price")
    private String price;
    @SerializedName("end_points")
    private String endPoints;
    @SerializedName("drivers_ids")
    private String driverIDS;
    @SerializedName("travel_time")
    private String travelTime;
    @SerializedName("start_points")
    private String startPoints;
    @SerializedName("all_drivers")
    private List<Driver> data;

    public void setTotal(String total){
        this.total = total;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getRefID() {
        return refID;
    }

    public String getRoadDistance() {
        return roadDistance;
    }

    public String getPrice() {
        return price;
    }

    public String getEndPoints() {
        return endPoints;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getAirDistance() {
        return airDistance;
    }

    public String getDriverIDS() {
        // Each call also writes the id string to standard output.
        System.out.println("distance dids:"+driverIDS);
        return driverIDS;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getStartPoints() {
        return startPoints;
    }

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
