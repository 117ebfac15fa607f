/*
 * Recycler adapter over a caller-owned list of AudioInfo tracks. The click callback is optional
 * and may be set after construction or replaced at any time, since the listener reads the field on
 * each tap. Its Boolean argument is always true.
 */
package com.belrotor.videokitnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.listener.SingleCallback;
import com.belrotor.videokitnew.model.AudioInfo;

import java.util.ArrayList;

/**
 * One row per library track showing its name. A tap hands the row's AudioInfo and position to
 * the item click callback.
 */
public class MyLibraryAdapter extends RecyclerView.Adapter<MyLibraryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AudioInfo> audioList;
    /**
     * Null until setItemClickCallback runs; taps are dropped while it is null.
     */
    private SingleCallback<Boolean, AudioInfo, Integer> itemClickCallback;

    public MyLibraryAdapter(Context context, ArrayList<AudioInfo> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    public void setItemClickCallback(SingleCallback<Boolean, AudioInfo, Integer> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.audioName.setText(audioList.get(position).getAudioName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the callback receives the row's current index.
                int pos = holder.getAdapterPosition();
                // NO_POSITION (-1) appears while a row is being removed or before layout; skipping
                // it avoids audioList.get(-1) throwing.
                if (itemClickCallback != null && pos != RecyclerView.NO_POSITION) {
                    itemClickCallback.onSingleCallback(true, audioList.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView audioName;

        ViewHolder(View itemView) {
            super(itemView);
            audioName = itemView.findViewById(R.id.audio_name);
        }
    }
}
