/*
 * Groups the named flag entries of the ad response, each a Summary text plus a value. In the shown
 * code only ads_priority, the 1-in-N chance used by shouldShowAd, and ads_sequence, the network
 * order read by getNextLoadAds, are consumed. Entries missing from the JSON stay null, so readers
 * check for null first.
 */
package com.belrotor.videokitnew.model.model;

public class Flags {

	private Get_started get_started;

	private Ads_priority ads_priority;

	private Ads_type ads_type;

	private Ads_sequence ads_sequence;
	private Is_unity_fail is_unity_fail;

	public Get_started getGet_started() {
		return get_started;
	}

	public void setGet_started(Get_started get_started) {
		this.get_started = get_started;
	}

	public Ads_priority getAds_priority() {
		return ads_priority;
	}

	public void setAds_priority(Ads_priority ads_priority) {
		this.ads_priority = ads_priority;
	}

	public Ads_type getAds_type() {
		return ads_type;
	}

	public void setAds_type(Ads_type ads_type) {
		this.ads_type = ads_type;
	}

	public Ads_sequence getAds_sequence() {
		return ads_sequence;
	}

	public void setAds_sequence(Ads_sequence ads_sequence) {
		this.ads_sequence = ads_sequence;
	}

	public Is_unity_fail getIs_unity_fail() {
		return is_unity_fail;
	}

	public void setIs_unity_fail(Is_unity_fail is_unity_fail) {
		this.is_unity_fail = is_unity_fail;
	}

	private Show_rate show_rate;

	public Show_rate getShow_rate() {
		return show_rate;
	}

	public void setShow_rate(Show_rate show_rate) {
		this.show_rate = show_rate;
	}
}
