package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.AddMusicActivity;
import com.belrotor.videokitnew.activity.AddTextToVideo;
import com.belrotor.videokitnew.activity.VideoBrightnessActivity;
import com.belrotor.videokitnew.activity.VideoCropActivity;
import com.belrotor.videokitnew.activity.VideoReverseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor's effect icons. A tap opens the screen for that position on the same video; trim,
 * motion, filter, rotate and emoji have no screen, so a tap on them does nothing.
 */
public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Integer> images;
    private String videoPath;

    public EffectListAdapter(Activity activity, ArrayList<Integer> images, String videoPath) {
        this.activity = activity;
        this.images = images;
        this.videoPath = videoPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.effectImage.setImageResource(images.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEffect(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /*-----Positions follow the editor's effImage list-----*/

    private void openEffect(int position) {
        Intent intent;
        switch (position) {
            case 2:
                intent = new Intent(activity, AddMusicActivity.class);
                break;
            case 4:
                intent = new Intent(activity, VideoBrightnessActivity.class);
                break;
            case 6:
                intent = new Intent(activity, VideoCropActivity.class);
                break;
            case 8:
                intent = new Intent(activity, AddTextToVideo.class);
                intent.putExtra("defaulttext", activity.getString(R.string.default_text));
                break;
            case 9:
                intent = new Intent(activity, VideoReverseActivity.class);
                break;
            case 10:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                activity.startActivity(Intent.createChooser(share, "Share Video"));
                return;
            default:
                return;
        }
        intent.putExtra("VideoPath", videoPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView effectImage;

        public ViewHolder(View itemView) {
            super(itemView);
            effectImage = itemView.findViewById(R.id.effect_image);
        }
    }
}
