/*
 * Models a passenger profile: ids, contact details, account and login status, rating, trip and job
 * counts, distance, travel time, and a curr_tax_fee object with currency, tax and fee. Every
 * profile field has a getter and a setter. The fee values are read through getters that fall back
 * to defaults when the nested object or one of its values is null.
 */
package com.obvenor.get2.passenger.network.response;

import com.google.gson.annotations.SerializedName;

public class Passenger {
    @SerializedName("txtb_id")
    private long userID;
    @SerializedName("txtb_name")
    private String name;
    @SerializedName("txtb_email")
    private String mail;
    @SerializedName("txtb_contactno")
    private String contactNo;
    @SerializedName("txtb_gender")
    private String gendar;
    @SerializedName("txtb_typeofuser")
    private String typeOfUser;
    @SerializedName("fbid")
    private String fBId;
    @SerializedName("accountStatus")
    private String accountStatus;
    @SerializedName("type")
    private boolean type;
    @SerializedName("loginStatus")
    private String loginStatus;
    @SerializedName("rating")
    private float rating;
    @SerializedName("ratingCount")
    private int ratingCount;
    @SerializedName("trips")
    private int trips;
    @SerializedName("jobs")
    private int jobs;

    @SerializedName("pass_distence")
    private String distance;
    @SerializedName("travel_time")
    private String travelTime;
    @SerializedName("curr_tax_fee")
    private Fee mfee = new Fee();

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getGendar() {
        return gendar;
    }

    public void setGendar(String gendar) {
        this.gendar = gendar;
    }

    public String getTypeOfUser() {
        return typeOfUser;
    }

    public void setTypeOfUser(String typeOfUser) {
        this.typeOfUser = typeOfUser;
    }

    public String getfBId() {
        return fBId;
    }

    public void setfBId(String fBId) {
        this.fBId = fBId;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Takes an int, so a value set here is a whole number widened to float, e.g. 4 becomes 4.0f;
     * fractional ratings arrive only through deserialization.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getTrips() {
        return trips;
    }

    public void setTrips(int trips) {
        this.trips = trips;
    }

    public int getJobs() {
        return jobs;
    }

    public void setJobs(int jobs) {
        this.jobs = jobs;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    /**
     * Reports only the type flag, e.g. "type:true".
     */
    public String print() {
        return "type:" + type;
    }
    public String getCurrency() {
        return mfee!=null?mfee.currency==null?"":mfee.currency:"";
    }

    public String getTax() {
        // Falls back to "0.00" only when mfee or tax is null. With the default Fee, tax is "" and
        // comes back unchanged, so a caller can get an empty string instead of "0.00".
        return mfee!=null?mfee.tax==null?"0.00":mfee.tax:"0.00";
    }

    public String getFee() {
        return mfee!=null?mfee.fee==null?"0.00":mfee.fee:"0.00";
    }
    public static class Fee
    {
        private String currency = "";
        private String tax = "";
        private String fee = "";

        public Fee(){
            currency = "";
            tax = "";
            fee = "";
        }
    }

}
