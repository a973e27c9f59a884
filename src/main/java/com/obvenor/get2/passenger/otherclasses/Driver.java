/*
 * Holds one driver record that Gson fills from JSON, with each annotated field taking the value
 * under its @SerializedName key. The class exposes only getters, so its values come from
 * deserialization or stay at their defaults: null for strings and 0 for numbers.
 */
package com.obvenor.get2.passenger.otherclasses;

import com.google.gson.annotations.SerializedName;

public class Driver {

	@SerializedName("txtb_id")
	private String id;
	@SerializedName("txtb_name")
	private String name;
	@SerializedName("txtb_email")
	private String mail;
	@SerializedName("txtb_latit")
	private double lat;
	@SerializedName("txtb_longi")
	private double lng;
	@SerializedName("txtb_contactno")
	private String contact;
	@SerializedName("txtb_image")
	private String image;

	/**
	 * The JSON key for this field is "vehical" and must match the payload exactly, or the field
	 * stays null.
	 */
	@SerializedName("vehical")
	private String vehicle;
	@SerializedName("txtb_vehType")
	private String type;
	@SerializedName("txtb_vehModel")
	private String model;
	@SerializedName("txtb_vehYear")
	private String year;
	@SerializedName("txtb_vehRegNo")
	private String regNo;

	/**
	 * Distance and travel time are kept as strings, so callers must parse them before doing any
	 * arithmetic.
	 */
	@SerializedName("air_distence")
	private String airDistance;
	@SerializedName("travel_time")
	private String travelTime;

	@SerializedName("txtb_address")
	private String address;

	@SerializedName("services")
	private String services;
	@SerializedName("languages")
	private String languages;

	private int ratingCount;
	private float rating;
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMail() {
		return mail;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getContact() {
		return contact;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public String getModel() {
		return model;
	}

	public String getYear() {
		return year;
	}

	public String getRegNo() {
		return regNo;
	}

	public String getAirDistance() {
		return airDistance;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getAddress() {
		return address;
	}

	public String getServices() {
		return services;
	}

	public String getLanguages() {
		return languages;
	}

	public float getRating() {
		return rating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

}
