// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class CropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CropAdapter(android.content.Context c, java.util.ArrayList<String> names, java.util.ArrayList<Integer> images) {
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
