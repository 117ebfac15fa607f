/*
 * Flag entry pairing a Summary text with a string value, filled by Gson from the is_unity_fail
 * key.
 */
package com.belrotor.videokitnew.model.model;

public class Is_unity_fail {

	private String Summary;

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String Summary) {
		this.Summary = Summary;
	}


	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
