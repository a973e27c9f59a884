/*
 * Application subclass that turns on multidex and, when the process starts, builds one Retrofit
 * RestAdapter for the app to fetch through getRestAdapter. It also writes 0.0, 0.0 as the previous
 * coordinates.
 */
package com.obvenor.get2.passenger.util;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class MyApplication extends MultiDexApplication{
	private RestAdapter restAdapter;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
	super.onCreate();
	OkHttpClient client = new OkHttpClient();
	// The endpoint comes from the get2.backoffice.url system property, with a fixed default;
	// Retrofit's log lines go to logcat at info level.
	restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("get2.backoffice.url", "https://203.0.113.10/get2_backoffice_new")).setLog(new RestAdapter.Log() {

		@Override
		public void log(String msg) {
			Log.i("Retrofit: ", msg);
		}
	}).setClient(new OkClient(client)).build();

	AppPreferences.setPreviousLatLon(getApplicationContext(), 0.0, 0.0);

}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public RestAdapter getRestAdapter() {
		return restAdapter;
	}
}
