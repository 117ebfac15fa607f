// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class EffectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public EffectListAdapter(android.app.Activity a, java.util.ArrayList<Integer> images, String videoPath) {
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new android.view.View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
