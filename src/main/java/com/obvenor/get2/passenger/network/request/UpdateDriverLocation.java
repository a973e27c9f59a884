/*
 * Fetches a driver's location with a GET to get_driver.php. It puts the driver id and location in
 * the query string instead of a form body, and the reply is parsed into DriverLocation.
 */
package com.obvenor.get2.passenger.network.request;

import com.obvenor.get2.passenger.network.response.DriverLocation;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface UpdateDriverLocation {
	@GET("/webservices/get_driver.php")
	void getDriverLocation(@Query("txtb_did") String driverId,
                           @Query("jr_loc") String latlan, 
                           Callback<DriverLocation> callback);   
}
