/*
 * Holds the ad configuration that MainApi parses from the server's JSON with Gson and caches, and
 * that other code reads through Constant.adResponse, mainly its Flags. Gson matches JSON keys to
 * these field names as written, so renaming a field changes which key it reads.
 */
package com.belrotor.videokitnew.model.model;

import java.util.ArrayList;

public class AdResponse {
	private App_Details App_Details;
	private Flags Flags;

	public App_Details getApp_Details() {
		return App_Details;
	}

	public void setApp_Details(App_Details app_Details) {
		this.App_Details = app_Details;
	}


	private ArrayList<Popup_Ads> Popup_Ads;

	public ArrayList<Popup_Ads> getPopup_Ads() {
		return Popup_Ads;
	}

	public void setPopup_Ads(ArrayList<Popup_Ads> Popup_Ads) {
		this.Popup_Ads = Popup_Ads;
	}


	private ArrayList<Trending_Apps> Trending_Apps;

	public ArrayList<Trending_Apps> getTrending_Apps() {
		return Trending_Apps;
	}

	public void setTrending_Apps(ArrayList<Trending_Apps> Trending_Apps) {
		this.Trending_Apps = Trending_Apps;
	}

	public Flags getFlags() {
		return Flags;
	}

	public void setFlags(Flags flags) {
		this.Flags = flags;
	}
}
