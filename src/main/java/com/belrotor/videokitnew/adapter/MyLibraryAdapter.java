// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class MyLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MyLibraryAdapter(android.content.Context c, java.util.ArrayList<com.belrotor.videokitnew.model.AudioInfo> list) {
    }

    public void setItemClickCallback(com.belrotor.videokitnew.listener.SingleCallback<Boolean, com.belrotor.videokitnew.model.AudioInfo, Integer> callback) {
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
