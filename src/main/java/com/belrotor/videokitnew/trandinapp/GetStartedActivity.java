/*
 * Entry screen whose single button opens MainActivity and then finishes this activity, removing it
 * from the back stack so back from the home screen does not come here. The content view is passed
 * to setMyFont first.
 */
package com.belrotor.videokitnew.trandinapp;

import android.content.Intent;
import android.os.Bundle;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.BaseActivity;
import com.belrotor.videokitnew.activity.MainActivity;

public class GetStartedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_started_activity);
        setMyFont(findViewById(android.R.id.content));
        findViewById(R.id.btn_get_started).setOnClickListener(v -> {
            startActivity(new Intent(GetStartedActivity.this, MainActivity.class));
            finish();
        });
    }
}
