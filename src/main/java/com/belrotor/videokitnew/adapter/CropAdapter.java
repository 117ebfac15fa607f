/*
 * Recycler adapter over two parallel lists matched by position: preset keys and icon drawable ids.
 * The count comes from the key list, so the icon list needs at least as many entries. A tap reads
 * the key at the row's current position and changes the ratio of the static
 * VideoCropActivity.cropVideoView, which must be set before taps arrive. Keys not listed in the
 * switch do nothing.
 */
package com.belrotor.videokitnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.VideoCropActivity;
import com.belrotor.videokitnew.cropvideo.CropVideoView;

import java.util.ArrayList;

/**
 * The crop presets; a tap sets the ratio of VideoCropActivity.cropVideoView.
 */
public class CropAdapter extends RecyclerView.Adapter<CropAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> cropName;
    private ArrayList<Integer> cropImage;

    public CropAdapter(Context context, ArrayList<String> cropName, ArrayList<Integer> cropImage) {
        this.context = context;
        this.cropName = cropName;
        this.cropImage = cropImage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crop, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.cropImage.setImageResource(cropImage.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropVideoView cropView = VideoCropActivity.cropVideoView;
                // Uses the position at tap time rather than the bind-time one, so rows moved since
                // binding still map to their own key.
                switch (cropName.get(holder.getAdapterPosition())) {
                    case "custom":
                        // Unfixing keeps the current rectangle where it is and only lets later
                        // drags resize it freely.
                        cropView.setFixedAspectRatio(false);
                        break;
                    case "orignal":
                        // The crop view shows the picture turned for 90/270 rotation.
                        String rotation = VideoCropActivity.videoRotation;
                        // The rotation arrives as a string. For a 1920x1080 stream tagged "90" the
                        // ratio becomes 1080:1920, matching the upright picture.
                        if (rotation.equals("90") || rotation.equals("270")) {
                            cropView.setAspectRatio(VideoCropActivity.yResolution, VideoCropActivity.xResolution);
                        } else {
                            cropView.setAspectRatio(VideoCropActivity.xResolution, VideoCropActivity.yResolution);
                        }
                        break;
                    case "portrait":
                        // Each fixed preset resets the rectangle to the largest centred one of
                        // that ratio: on a 1920x1080 bitmap, 3:4 gives 810x1080 starting at x 555.
                        cropView.setAspectRatio(3, 4);
                        break;
                    case "landscape":
                        cropView.setAspectRatio(4, 3);
                        break;
                    case "three2":
                        cropView.setAspectRatio(3, 2);
                        break;
                    case "five4":
                        cropView.setAspectRatio(5, 4);
                        break;
                    case "sevan8":
                        cropView.setAspectRatio(7, 8);
                        break;
                    case "sixtin9":
                        cropView.setAspectRatio(16, 9);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cropName.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cropImage;

        public ViewHolder(View itemView) {
            super(itemView);
            cropImage = itemView.findViewById(R.id.crop_image);
        }
    }
}
