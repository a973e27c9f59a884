/*
 * Stores and reads the app's persisted settings, login state, trip progress, fare values and
 * cached job data as key/value pairs in the app's default SharedPreferences. Every accessor takes
 * a Context, opens the same default preferences file and either reads a key with a fixed fallback
 * or writes through an Editor and commit(). Because all methods share one file, a key written by
 * one setter is what the matching getter reads, so key spellings and value types must stay
 * identical on both sides. A few setters write several related keys in one commit so that they
 * change together.
 */
package com.obvenor.get2.passenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds no fields; all state lives in the preferences file, so values survive process restarts and
 * every caller sees the same data.
 */
public class AppPreferences {

	/**
	 * Generic string reader: returns "" when the key is absent, so callers cannot tell a missing
	 * key from a stored empty string.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString(key, "");
	}

	/**
	 * The value comes before the key in the parameter list, the reverse of Editor.putString;
	 * swapping them stores the key name under the value as the key.
	 */
	public static void putString(Context context, String val, String key) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(key, val);
		// commit() writes synchronously on the calling thread and its boolean result is ignored
		// here, as in the other setters.
		ed.commit();
	}

	/**
	 * Stored as text, so whatever string the caller passes is kept unchanged, formatting included.
	 */
	public static void setPromoTotalCredit(Context context, String val) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("promo_credit", val);
		ed.commit();

	}
	
	/**
	 * Falls back to "0.0" rather than "", so a caller parsing the result as a number gets zero
	 * before any credit has been saved.
	 */
	public static String getPromoTotal(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("promo_credit", "0.0");

	}

	/**
	 * Reads false until setFirst has stored a value.
	 */
	public static boolean getFirst(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("first", false);
	}

	public static void setFirst(Context context, boolean first) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("first", first);
		ed.commit();
	}

	/**
	 * Returns "" when nothing is stored; the value is kept as one opaque string under the key
	 * written by setRoadDistance.
	 */
	public static String getRoadDistance(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("road_distance_singleton", "");
	}

	/**
	 * The whole path is stored as a single string value, replacing any earlier one.
	 */
	public static void setRoadDistance(Context context, String snappedDirectionPath) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("road_distance_singleton", snappedDirectionPath);
		ed.commit();

	}

	/**
	 * Boolean flag defaulting to false; it stays set until a caller clears it with the setter
	 * below.
	 */
	public static boolean isRefreshPassenger(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("refresh_passenger", false);
	}

	public static void setRefreshPassenger(Context context, boolean refreshPassenger) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("refresh_passenger", refreshPassenger);
		ed.commit();
	}

	/**
	 * Reads the boarding resume flag; false when never written.
	 */
	public static boolean isResumeLastTrip(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("resume_last_trip_boarding", false);
	}

	public static void setResumeLastTrip(Context context, boolean resumeLastTrip) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("resume_last_trip_boarding", resumeLastTrip);
		ed.commit();
	}

	/**
	 * Kept under its own key, separate from the boarding resume flag, so the two can be set
	 * independently.
	 */
	public static boolean isResumeLastTripEnd(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("resume_last_trip_end_of_ride", false);
	}

	public static void setResumeLastTripEnd(Context context, boolean resumeLastTrip) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("resume_last_trip_end_of_ride", resumeLastTrip);
		ed.commit();
	}

	/**
	 * Defaults to false like the other trip flags in this group.
	 */
	public static boolean isResumeStartTrip(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("resume_start_trip", false);
	}

	public static void setResumeStartTrip(Context context, boolean resumeStartTrip) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("resume_start_trip", resumeStartTrip);
		ed.commit();
	}

	/**
	 * Independent of resume_start_trip; the two keys are read and written separately.
	 */
	public static boolean isStartTrip(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("start_trip", false);
	}

	public static void setStartTrip(Context context, boolean startTrip) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("start_trip", startTrip);
		ed.commit();
	}

	/**
	 * Reads the key written by setDriverBoarding, false when absent.
	 */
	public static boolean isDriverBoarded(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("driver_boarding", false);
	}

	/**
	 * Besides the flag, a true value also resets the stored previous position and the accumulated
	 * distance.
	 */
	public static void setDriverBoarding(Context context, boolean driverBoarding) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putBoolean("driver_boarding", driverBoarding);
		// Only on true: the last point becomes "0.0"/"0.0" and total_distance becomes 0, and all
		// four edits go out in the same commit, so a later addDistanceMeters starts counting from
		// zero.
		if (driverBoarding) {
			ed.putString("previous_lat", "0.0");
			ed.putString("previous_lon", "0.0");
			ed.putFloat("total_distance", 0);
		}
		ed.commit();
	}

	/**
	 * False until setLoggedIn(true) has been committed.
	 */
	public static boolean isLoggedIn(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getBoolean("login_status", false);
	}

	public static void setLoggedIn(Context context, boolean loginStatus) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putBoolean("login_status", loginStatus);
		ed.commit();
	}

	/**
	 * Separate flag from login_status; setting one does not change the other.
	 */
	public static boolean isFacebookLoggedIn(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getBoolean("fb_login", false);
	}

	public static void setFacebookLoggedIn(Context context, boolean fbStatus) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putBoolean("fb_login", fbStatus);
		ed.commit();
	}

	/**
	 * Returns 0 when no start time was saved, so callers cannot tell "unset" from a stored 0.
	 */
	public static long getStartTripTime(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getLong("start_time", 0);
	}

	/**
	 * The long is stored as given; no unit or conversion is applied here.
	 */
	public static void setStartTripTime(Context context, long currentTime) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putLong("start_time", currentTime);
		ed.commit();
	}

	/**
	 * Like the start time, 0 doubles as the not-yet-set value.
	 */
	public static long getEndTripTime(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getLong("end_time", 0);
	}

	public static void setEndTripTime(Context context, long endTripTime) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putLong("end_time", endTripTime);
		ed.commit();
	}

	/**
	 * Coordinates are kept as text because SharedPreferences has no double type and a float would
	 * lose precision; Double.parseDouble throws NumberFormatException if the stored text is not a
	 * number.
	 */
	public static double getPreviousLat(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.parseDouble((mPreferences.getString("previous_lat", "0.0")));
	}

	/**
	 * Same parsing as getPreviousLat; the "0.0" default and the reset in setDriverBoarding both
	 * yield 0.0.
	 */
	public static double getPreviousLon(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.parseDouble((mPreferences.getString("previous_lon", "0.0")));
	}

	/**
	 * String.valueOf keeps the full double, e.g. 51.5072 is stored as "51.5072" and parsed back to
	 * the same value; both coordinates land in one commit.
	 */
	public static void setPreviousLatLon(Context context, double lat, double longitude) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("previous_lat", String.valueOf(lat));
		ed.putString("previous_lon", String.valueOf(longitude));
		ed.commit();
	}

	/**
	 * Stored as a float; reading this key with getString or writing it with putString elsewhere
	 * would make this getFloat throw ClassCastException.
	 */
	public static float getTotalDistanceMeters(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getFloat("total_distance", 0);
	}

	/**
	 * Accumulates a running total: the new segment is added to whatever total was last committed.
	 */
	public static void addDistanceMeters(Context context, float currentDistance) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		// The current total is read before this commit, e.g. a stored 120.5 plus currentDistance
		// 30.0 writes 150.5; with nothing stored it starts from 0.
		ed.putFloat("total_distance", getTotalDistanceMeters(context) + currentDistance);
		ed.commit();
	}

	/**
	 * Unlike total_distance, this value is kept as a string and parsed, with "0" as the fallback,
	 * so it yields 0.0 when unset.
	 */
	public static double getTotalMilesCovered(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.parseDouble(mPreferences.getString("total_miles_covered", "0"));
	}

	/**
	 * "" + currentDistance renders the double as text, e.g. 3.25 becomes "3.25", which
	 * getTotalMilesCovered parses back.
	 */
	public static void setTotalMilesCovered(Context context, double currentDistance) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("total_miles_covered", "" + currentDistance);
		ed.commit();
	}

	/**
	 * Resets only total_distance; the previous lat/lon and total_miles_covered keys are left as
	 * they were.
	 */
	public static void clearDistance(Context context) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putFloat("total_distance", 0);
		ed.commit();
	}

	/**
	 * Writes the four profile strings in one commit; note the argument order (username, email, id,
	 * photo_url) differs from the key order below.
	 */
	public static void setUserData(Context context, String username, String email, String id, String photo_url) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("username", username);
		ed.putString("user_id", id);
		ed.putString("user_email", email);
		ed.putString("user_photo_url", photo_url);
		ed.commit();
	}

	/**
	 * Overwrites just user_email, the same key setUserData writes.
	 */
	public static void setUserEmail(Context context, String email) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("user_email", email);
		ed.commit();
	}

	/**
	 * Returns "" when no email has been stored.
	 */
	public static String getUserEmail(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("user_email", "");
	}

	/**
	 * Reads the key shared by setUserData and setUsername.
	 */
	public static String getUsername(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("username", "");
	}

	/**
	 * Replaces only the username, leaving the other profile keys untouched.
	 */
	public static void setUsername(Context context, String username) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("username", username);
		ed.commit();
	}

	/**
	 * Stored under driver_id, a separate key from user_id.
	 */
	public static void setDriverId(Context context, String id) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("driver_id", id);
		ed.commit();
	}

	/**
	 * Returns "" when no driver id has been stored.
	 */
	public static String getDriverId(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("driver_id", "");
	}

	/**
	 * Reads driver_email with "" as the fallback.
	 */
	public static String getDriverEmail(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("driver_email", "");
	}

	/**
	 * Currency falls back to "", while tax and fee below fall back to "0.00", so these getters
	 * differ in their defaults.
	 */
	public static String getCurrency(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("currency", "");
	}

	/**
	 * Tax is kept as text; callers parsing it get 0 when the key is absent.
	 */
	public static String getTax(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("tax", "0.00");
	}

	/**
	 * Same string storage and "0.00" fallback as getTax.
	 */
	public static String getFee(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("fee", "0.00");
	}

	/**
	 * The three values are written together so the currency always matches the tax and fee saved
	 * with it.
	 */
	public static void setCurrencyAndTax(Context context, String currency, String tax, String fee) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putString("currency", currency);
		ed.putString("tax", tax);
		ed.putString("fee", fee);
		ed.commit();
	}

	/**
	 * One call both records the choice and updates the stored credentials accordingly.
	 */
	public static void setRememberEmailPassword(Context context, String email, String pass,
			boolean isChecked) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		// When isChecked is false both stored strings are overwritten with "", so turning the
		// option off also drops any previously saved values.
		ed.putString("pass_email", isChecked ? email : "");
		ed.putString("pass_password", isChecked ? pass : "");
		ed.putBoolean("remember_me", isChecked);
		ed.commit();
	}

	/**
	 * Reflects the last isChecked passed to setRememberEmailPassword, false if never called.
	 */
	public static boolean isRemember(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("remember_me", false);
	}

	/**
	 * Returns "" both when nothing was saved and after the option was turned off.
	 */
	public static String getRememberEmail(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("pass_email", "");
	}

	/**
	 * Same behaviour as getRememberEmail for the password key.
	 */
	public static String getRememberPassword(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("pass_password", "");
	}

	/**
	 * The fare values in this group are plain floats defaulting to 0 when unset.
	 */
	public static void setBaseFare(Context context, float value) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("BASEFARE", value);
		ed.commit();
	}

	public static float getBaseFare(Context context) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("BASEFARE", 0);
	}

	/**
	 * Stored under its own key, independent of BASEFARE.
	 */
	public static void setMoreBaseFare(Context context, float value) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("MORE_BASEFARE", value);
		ed.commit();
	}

	public static float getMoreBaseFare(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("MORE_BASEFARE", 0);
	}

	/**
	 * Price per mile, kept as a float like the other fare settings.
	 */
	public static void setPerMilePrice(Context context, float price) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("PER_MILE_PRICE", price);
		ed.commit();
	}

	public static float getPerMilePrice(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("PER_MILE_PRICE", 0);
	}

	/**
	 * Note the key is "PER_MINT_PRICE"; the getter below uses the same spelling, and both must
	 * stay in step.
	 */
	public static void setPerMinPrice(Context context, float price) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("PER_MINT_PRICE", price);
		ed.commit();
	}

	public static float getPerMinPrice(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("PER_MINT_PRICE", 0);
	}

	/**
	 * Stored under "MIN_PER"; getMinPrice reads the same key and returns 0 when unset.
	 */
	public static void setMinPrice(Context context, float price) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("MIN_PER", price);
		ed.commit();

	}

	public static float getMinPrice(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("MIN_PER", 0);

	}

	/**
	 * Kept under "ADMIN_FEE" even though the method names speak of a percentage; the stored float
	 * is whatever the caller passes.
	 */
	public static void setAdminPercentage(Context context, float value) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("ADMIN_FEE", value);
		ed.commit();

	}

	public static float getAdminPercentage(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("ADMIN_FEE", 0);

	}

	/**
	 * Same float storage pattern under its own key, defaulting to 0.
	 */
	public static void setBraintreePercentage(Context context, float value) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("BRAINTREE_FEE", value);
		ed.commit();

	}

	public static float getBraintreePercentage(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("BRAINTREE_FEE", 0);

	}

	/**
	 * Stored under TAX_FEE, a different key from the string-valued "tax" written by
	 * setCurrencyAndTax, so the two do not affect each other.
	 */
	public static void setTaxPercentage(Context context, float value) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("TAX_FEE", value);
		ed.commit();

	}

	public static float getTaxPercentage(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("TAX_FEE", 0);

	}

	/**
	 * Float fee under EXTRA_PASS_FEE, read back with a 0 default.
	 */
	public static void setExtraPassFee(Context context, float value) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putFloat("EXTRA_PASS_FEE", value);
		ed.commit();

	}

	public static float getExtraPassFee(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getFloat("EXTRA_PASS_FEE", 0);

	}

	/**
	 * Writes the passenger count and the boolean flag in one commit so the two always change
	 * together.
	 */
	public static void setPassCountCheck(Context context, boolean value, int PassCount) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		ed.putInt("PASS_COUNT", PassCount);
		ed.putBoolean("PASS_COUNT_BASEFARE", value);
		ed.commit();

	}

	/**
	 * Returns 0 until setPassCountCheck has run.
	 */
	public static int getPassCount(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getInt("PASS_COUNT", 0);

	}

	/**
	 * Reads the flag saved alongside PASS_COUNT, false when absent.
	 */
	public static boolean isPassCountBaseFare(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getBoolean("PASS_COUNT_BASEFARE", false);

	}

	/**
	 * Tips are stored per vehicle type by appending the type to each key name.
	 */
	public static void setTips(Context context, String vehicleType, String tip1, String tip2,
			String tip3, String tip4) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();
		// For vehicleType "Sedan" the keys become "TIP1Sedan" to "TIP4Sedan"; a null vehicleType
		// is concatenated as "null", giving "TIP1null".
		ed.putString("TIP1" + vehicleType, tip1);
		ed.putString("TIP2" + vehicleType, tip2);
		ed.putString("TIP3" + vehicleType, tip3);
		ed.putString("TIP4" + vehicleType, tip4);
		ed.commit();

	}

	/**
	 * Must be called with the same vehicleType string used in setTips, otherwise the key differs
	 * and "0" is returned.
	 */
	public static String getTip1(Context context, String vehicleType) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("TIP1" + vehicleType, "0");

	}

	public static String getTip2(Context context, String vehicleType) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("TIP2" + vehicleType, "0");

	}

	public static String getTip3(Context context, String vehicleType) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("TIP3" + vehicleType, "0");

	}

	public static String getTip4(Context context, String vehicleType) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("TIP4" + vehicleType, "0");

	}

	/**
	 * Stores the selected type under VEHICLE_TYPE_SELECTED, replacing any previous selection.
	 */
	public static void setVehicleSelected(Context context, String vehicleType) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putString("VEHICLE_TYPE_SELECTED", vehicleType);
		ed.commit();

	}

	/**
	 * Returns "" when no vehicle type has been selected.
	 */
	public static String getVehicleSelected(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("VEHICLE_TYPE_SELECTED", "");

	}

	/**
	 * Both coordinates are turned into text with "" + value and written in one commit.
	 */
	public static void setRecentLocation(Context context, double latitude, double longitude) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putString("RECENT_LATITUDE", "" + latitude);
		ed.putString("RECENT_LONGITUDE", "" + longitude);
		ed.commit();

	}

	/**
	 * Parses the stored text back to a double, giving 0.0 when unset; a non-numeric stored value
	 * throws NumberFormatException.
	 */
	public static double getRecentLat(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.parseDouble(mPrefs.getString("RECENT_LATITUDE", "0.0"));
	}

	/**
	 * Mirrors getRecentLat for the longitude key.
	 */
	public static double getRecentLng(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Double.parseDouble(mPrefs.getString("RECENT_LONGITUDE", "0.0"));
	}

	/**
	 * Returns 0 when no accepted time was stored.
	 */
	public static long getAcceptedTime(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getLong("ACCEPTED_TIME", 0);
	}

	/**
	 * Stores the long as given, with no unit conversion.
	 */
	public static void setAcceptedTime(Context context, long time) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putLong("ACCEPTED_TIME", time);
		ed.commit();

	}

	/**
	 * Replaces the stored job type with the given string.
	 */
	public static void setJobType(Context context, String jobType) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putString("JOB_TYPE", jobType);
		ed.commit();

	}

	/**
	 * Unlike most string getters here, the fallback is "Normal", not "".
	 */
	public static String getJobType(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("JOB_TYPE", "Normal");
	}

	/**
	 * Stored under NEW_JOB_ID, replacing any earlier id.
	 */
	public static void setJobId(Context context, String iD) {

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putString("NEW_JOB_ID", iD);
		ed.commit();

	}

	/**
	 * Returns "" when no job id has been saved.
	 */
	public static String getJobId(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return mPrefs.getString("NEW_JOB_ID", "");
	}

	/**
	 * Stores the caller's JSON text as is; nothing here checks that it parses.
	 */
	public static void setAdvanceJobData(Context context, String jobsJson) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor ed = mPrefs.edit();

		ed.putString("Advance_job_data", jobsJson);
		ed.commit();

	}

	/**
	 * The fallback is built with Gson on every call, even when the key exists, because Java
	 * evaluates the argument before getString runs.
	 */
	public static String getAdvanceJobData(Context context) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to an empty JSON array
		return mPrefs.getString("Advance_job_data", new Gson().toJson(new ArrayList()));
	}

	/**
	 * Toll amount saved as a float under toll_fee.
	 */
	public static void setTollAmount(Context context, float amount) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putFloat("toll_fee", amount);
		editor.commit();

	}

	/**
	 * Returns 0 when no toll amount has been stored.
	 */
	public static float getTollAmount(Context context) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		return preferences.getFloat("toll_fee", 0);

	}

}
