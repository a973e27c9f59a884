/*
 * Holds one nearby driver's details: identity, contact, image, vehicle, position, service area,
 * distances, travel time, services, rating and address. Every field is a String with only a
 * getter.
 */
package com.obvenor.get2.passenger.models;

/**
 * There are no setters or constructors with arguments, so these values cannot be changed through
 * the class once set.
 */
public class NearByDriverInfo {

	private String txtb_id;
	private String driver_radius;
	private String txtb_name;
	private String txtb_email;
	/**
	 * Latitude and longitude are kept as text, so a caller must parse them before using them as
	 * coordinates.
	 */
	private String txtb_latit;
	private String txtb_longi;
	private String txtb_contactno;
	private String txtb_image;
	private String txtb_vehType;
	private String txtb_vehModel;
	private String txtb_vehYear;
	private String txtb_vehRegNo;
	/**
	 * Straight-line and road distance are held as two separate fields, and both are text.
	 */
	private String air_distence;
	private String services;
	/**
	 * Rating and travel time are also strings, and must be converted before any comparison or
	 * arithmetic.
	 */
	private String rating;
	private String travel_time;
	private String road_distance;
	private String vehical;
	private String txtb_address;
	
	
	public String getTxtb_id() {
		return txtb_id;
	}
	public String getDriver_radius() {
		return driver_radius;
	}
	public String getTxtb_name() {
		return txtb_name;
	}
	public String getTxtb_email() {
		return txtb_email;
	}
	public String getTxtb_latit() {
		return txtb_latit;
	}
	public String getTxtb_longi() {
		return txtb_longi;
	}
	public String getTxtb_contactno() {
		return txtb_contactno;
	}
	public String getTxtb_image() {
		return txtb_image;
	}
	public String getTxtb_vehType() {
		return txtb_vehType;
	}
	public String getTxtb_vehModel() {
		return txtb_vehModel;
	}
	public String getTxtb_vehYear() {
		return txtb_vehYear;
	}
	public String getTxtb_vehRegNo() {
		return txtb_vehRegNo;
	}
	public String getAir_distence() {
		return air_distence;
	}
	public String getServices() {
		return services;
	}
	public String getRating() {
		return rating;
	}
	public String getTravel_time() {
		return travel_time;
	}
	public String getRoad_distance() {
		return road_distance;
	}
	public String getVehical() {
		return vehical;
	}
	public String getTxtb_address() {
		return txtb_address;
	}
	
}
