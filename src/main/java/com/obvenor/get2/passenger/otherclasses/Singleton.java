/*
 * Keeps booking state shared across the app in one process-wide instance, which is created when
 * the class is initialised and reached through getInstance. Screens store and read pickup and
 * drop-off addresses, names and coordinates, selection flags, a payment price, a timer, the
 * caller's email, a registration id and two JSON objects. Nothing here resets these values except
 * the setters, so they persist until they are overwritten. The fields are plain and
 * unsynchronised, so threads must coordinate their own access.
 */
package com.obvenor.get2.passenger.otherclasses;

import android.util.Log;

import com.obvenor.get2.passenger.util.AppConstants;

import org.json.JSONObject;

public class Singleton {
	
	/**
	 * Eager initialisation lets class loading create the instance, so getInstance needs no null
	 * check or lock.
	 */
	private static Singleton singleton = new Singleton();
	private String _callerEmail;
	private String _email;
	/**
	 * The address and name fields start at the tap-to-select constants and keep them until a
	 * setter replaces them.
	 */
	private String _toAddress = AppConstants.CONST_TAP_TO_SELECT_DROPOFF;
	private String _fromAddress = AppConstants.CONST_TAP_TO_SELECT_PICKUP;
	/**
	 * Both JSON objects start empty rather than null. Their setters store the passed reference, so
	 * later changes to that object show through the getters, and passing null makes the getter
	 * return null.
	 */
	private JSONObject _jsonObject = new JSONObject();
	private JSONObject _getDriverJson = new JSONObject();
	private boolean _checkFrom;
	private boolean _checkTo;
	private String regId;
	private int timer;
	private String paymentPrice;
	private String _FromName = AppConstants.CONST_TAP_TO_SELECT_PICKUP;
	private String _toNAme = AppConstants.CONST_TAP_TO_SELECT_DROPOFF;
	public static String CURRENCY = "currency";
	public static String CASH = "cash";
	public static String CARD = "card";
	private boolean driverboarding;
	/**
	 * The coordinates read 0.0 until they are set.
	 */
	private double fromlat,fromLong;
	private double toLat,toLong;

	public String getPaymentPrice() {
		return paymentPrice;
	}

	public void setPaymentPrice(String paymentPrice) {
		this.paymentPrice = paymentPrice;
	}
	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}
	
	public boolean isDriverboarding() {
		return driverboarding;
	}

	public void setDriverboarding(boolean driverboarding) {
		this.driverboarding = driverboarding;
	}
	
	public double getFromlat() {
		return fromlat;
	}

	public void setFromlat(double fromlat) {
		this.fromlat = fromlat;
	}

	public double getFromLong() {
		return fromLong;
	}

	public void setFromLong(double fromLong) {
		this.fromLong = fromLong;
	}

	public double getToLat() {
		return toLat;
	}

	public void setToLat(double toLat) {
		this.toLat = toLat;
	}

	public double getToLong() {
		return toLong;
	}

	public void setToLong(double toLong) {
		this.toLong = toLong;
	}
	
	public String get_FromName() {
		return _FromName;
	}

	public void set_FromName(String _FromName) {
		this._FromName = _FromName;
	}

	public String get_toNAme() {
		return _toNAme;
	}

	public void set_toNAme(String _toNAme) {
		this._toNAme = _toNAme;
	}
	
	/**
	 * The constructor is private, so the static field holds the only instance.
	 */
	private Singleton() {		
	}
	
	public static Singleton getInstance() {
		return singleton;
	}
	
	public void setCallerEmail(String callerEmail) {
		this._callerEmail = callerEmail;
	}
	
	public String getCallerEmail() {
		return this._callerEmail;
	}
	
	public void setDistanceAndDriversJson(JSONObject jsonObject) {
		this._jsonObject = jsonObject;
	}
	
	public JSONObject getDistanceAndDriversJson() {
		return this._jsonObject;
	}
	
	public void SetEmail(String email) {
		this._email = email;
		Log.e("Singleton data recvd", this._email);
	}
	
	public String getEmail() {
		return this._email;
	}
	
	public void setToAddress(String address) {
		this._toAddress = address;
	}
	
	public String getToAddress(){
		return this._toAddress;
	}

	public void setFromAddress(String address) {
		this._fromAddress = address;
	}
	
	public String getFromAddress(){
		return this._fromAddress;
	}
	
	public void setCheckFrom(boolean flag){
		this._checkFrom = flag;
	}
	
	public boolean getCheckFrom() {
		return this._checkFrom;
	}
	
	public void setCheckTo(boolean flag){
		this._checkTo = flag;
	}
	
	public boolean getCheckTo() {
		return this._checkTo;
	}
	
	public void setRegId(String regId){
		this.regId = regId;
	}
	
	public String getRegId(){
		return this.regId;
	}

	public JSONObject get_getDriverJson() {
		return _getDriverJson;
	}

	public void set_getDriverJson(JSONObject _getDriverJson) {
		this._getDriverJson = _getDriverJson;
	}
}
