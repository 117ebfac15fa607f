/*
 * Shows the splash layout, asks MainApi for the ad and flag configuration, and waits for its
 * setData callback to pick the next screen. A get_started flag of "1" opens GetStartedActivity,
 * and any other value opens MainActivity; both finish the splash. A null response leaves the
 * splash showing.
 */
package com.belrotor.videokitnew.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.model.AdResponse;
import com.belrotor.videokitnew.model.model.MainApi;
import com.belrotor.videokitnew.trandinapp.GetStartedActivity;

public class SplashActivity extends BaseActivity implements MainApi.ApiCallback {

    public MainApi mainApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);
        // The activity is passed as both the context and the ApiCallback, so the response comes
        // back through setData.
        mainApi = new MainApi(this);
        mainApi.getApiCall(this);
    }

    @Override
    public void setData(AdResponse adResponse) {
        if (adResponse != null) {
            if (adResponse.getFlags().getGet_started().getValue().equals("1")){
                Intent getStarted = new Intent(SplashActivity.this, GetStartedActivity.class);
                startActivity(getStarted);
                finish();
            }else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
