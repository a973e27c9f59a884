/*
 * Models trip history, using one type for both the page wrapper and each trip. The wrapper carries
 * Total_trips, Next_page and the journies list, and the trip objects inside that list carry
 * driver, time, address, status and payment values. Any key missing from a given JSON object
 * leaves its field null, so which getters return data depends on which level the instance came
 * from.
 */
package com.obvenor.get2.passenger.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JourneyHistory {

    @SerializedName("txtb_starttime")
    private String startTime;
    @SerializedName("txtb_endtime")
    private String endTime;
    /**
     * The fbid key lands in the field named image, and getImage returns it.
     */
    @SerializedName("fbid")
    private String image;
    @SerializedName("txtb_contactno")
    private String contactNo;
    @SerializedName("txtb_did")
    private String driverId;
    @SerializedName("txtb_name")
    private String driverName;
    @SerializedName("txtb_email")
    private String driverEmail;
    @SerializedName("Next_page")
    private String nextPage;
    @SerializedName("txtb_status")
    private String jobStatus;
    @SerializedName("tripID")
    private String tripId;
    @SerializedName("txtb_id")
    private String id;
    @SerializedName("end_address")
    private String endAddress;
    @SerializedName("start_address")
    private String startAddress;
    @SerializedName("paymentFee")
    private String paymentFee;
    @SerializedName("paymentAmount")
    private String paymentAmount;
    @SerializedName("paymentType")
    private String paymentType;

    /**
     * This getter sits above its field, but Gson binds through the field's annotation, so the
     * order has no effect on parsing.
     */
    public String getTotalTrip() {
        return totalTrip;
    }

    @SerializedName("Total_trips")
    private String totalTrip;
    @SerializedName("currency")
    private String currency;
    /**
     * Each element of this nested list is parsed with this same mapping.
     */
    @SerializedName("journies") private ArrayList<JourneyHistory> journeyHistories;


    public String getPaymentFee() {
        return paymentFee;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getImage() {
        return image;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getTripId() {
        return tripId;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the Next_page value as the raw string received, without parsing it.
     */
    public String getNextPage() {
        return nextPage;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public ArrayList<JourneyHistory> getJourneyHistory() {
        return journeyHistories;
    }
}
