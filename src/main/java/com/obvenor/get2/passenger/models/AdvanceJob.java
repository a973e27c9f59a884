/*
 * Models one scheduled job by its id, start time, assigned driver and toll fee, and keeps the list
 * of such jobs as a single JSON array string in app preferences. Each static helper reads that
 * string and parses it with Gson into AdvanceJob[]. The add and remove helpers then write the
 * whole list back, so the preference string is the only shared state and every change rewrites it
 * in full.
 */
package com.obvenor.get2.passenger.models;

import android.content.Context;

import com.obvenor.get2.passenger.util.AppPreferences;
import com.google.gson.Gson;
import com.ubertesters.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvanceJob {

	/**
	 * Both getmJobId/setmJobId and getJobId/setJobId read and write this one field, and Gson names
	 * the stored JSON key after the field, mJobId.
	 */
	private String mJobId;
	private String startJobTime;
	private String asignedDriver;
	private float tollFee; 
	
	

	public float getTollFee() {
		return tollFee;
	}

	public void setTollFee(float tollFee) {
		this.tollFee = tollFee;
	}

	public String getmJobId() {
		return mJobId;
	}

	public void setmJobId(String mJobId) {
		this.mJobId = mJobId;
	}

	
	
	public String getAsignedDriver() {
		return asignedDriver;
	}
	
	public void setAsignedDriver(String asignedDriver) {
		this.asignedDriver = asignedDriver;
	}

	public String getStartJobTime() {
		return startJobTime;
	}

	public void setStartJobTime(String startJobTime) {
		this.startJobTime = startJobTime;
	}

	

	public String getJobId() {
		return mJobId;
	}

	public void setJobId(String jobId) {
		this.mJobId = jobId;
	}

	public static List<AdvanceJob> getAdvanceJobs(Context context){
	
		Gson gson = new Gson();
		// Arrays.asList returns a fixed-size list backed by the parsed array, so callers cannot
		// add to it or remove from it.
		List<AdvanceJob> advancedJobs = Arrays.asList(gson.fromJson(AppPreferences.getAdvanceJobData(context),AdvanceJob[].class));
		return advancedJobs;
		
	}
	
	public static void addAdvancedJob(Context context,AdvanceJob advancedJob){
		Gson gson = new Gson();
		List<AdvanceJob> advancedJobs ;
		// Missing or empty stored data starts a fresh list holding just the new job, so the first
		// add needs no existing JSON.
		if(!StringUtils.isNullOrEmpty(AppPreferences.getAdvanceJobData(context))){
			 // The result is copied into an ArrayList because the list from Arrays.asList is
			 // fixed-size and would reject add.
			 advancedJobs = new ArrayList<AdvanceJob>(Arrays.asList(gson.fromJson(AppPreferences.getAdvanceJobData(context),AdvanceJob[].class)));
			 advancedJobs.add(advancedJob);
			 AppPreferences.setAdvanceJobData(context, gson.toJson(advancedJobs));
			}else{
				 advancedJobs = new ArrayList<AdvanceJob>();
				 advancedJobs.add(advancedJob);
				 AppPreferences.setAdvanceJobData(context, gson.toJson(advancedJobs));
			}
		
		
	}
	
	public static void removeAdvancedJob(Context context,String jobId){
		Gson gson = new Gson();
		List<AdvanceJob> advancedJobs = new ArrayList<AdvanceJob>(Arrays.asList(gson.fromJson(AppPreferences.getAdvanceJobData(context),AdvanceJob[].class)));
		for (int i = 0; i <advancedJobs.size(); i++) {
			AdvanceJob advancedJob = advancedJobs.get(i);
			// Only the first job with a matching id is removed, and the loop stops there, so
			// duplicate ids leave later copies stored.
			if(advancedJob.getJobId().equals(jobId)){
				advancedJobs.remove(i);
				break;
			}
		}
		// The list is written back even when no id matched, in which case the stored JSON keeps
		// the same jobs.
		AppPreferences.setAdvanceJobData(context, gson.toJson(advancedJobs));
	}
	
	
	public static AdvanceJob getAdvanceJobData(Context context,String jobId){
		AdvanceJob advancedJob ;
		Gson gson = new Gson();
		List<AdvanceJob> advancedJobs = new ArrayList<AdvanceJob>(Arrays.asList(gson.fromJson(AppPreferences.getAdvanceJobData(context),AdvanceJob[].class)));
		int jobIndex=-1;
		for (int i = 0; i < advancedJobs.size(); i++) {
			advancedJob = advancedJobs.get(i);
			if(advancedJob.getJobId().equals(jobId)){
				jobIndex = i;
				break;
			}
		}
		
		// Returns the first job whose id matches, or null when the loop never set jobIndex.
		return jobIndex < 0 ? null : advancedJobs.get(jobIndex);
	}
}
