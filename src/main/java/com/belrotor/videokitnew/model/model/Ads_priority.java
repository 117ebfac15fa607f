/*
 * Flag entry whose integer value N gives ads a 1-in-N chance in shouldShowAd; a value of zero or
 * less disables them.
 */
package com.belrotor.videokitnew.model.model;

public class Ads_priority {

	private String Summary;

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String Summary) {
		this.Summary = Summary;
	}


	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
