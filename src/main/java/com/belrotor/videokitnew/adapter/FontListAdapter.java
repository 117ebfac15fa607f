/*
 * Recycler adapter over font file names inside assets/inputfont. Each bind builds a Typeface from
 * the asset and shows the row in it. A tap writes that typeface and name into static members of
 * AddTextToVideo: defaultFont, font_Name_check, and the typeface of its etName field, which must
 * already exist.
 */
package com.belrotor.videokitnew.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.AddTextToVideo;

import java.util.ArrayList;

/**
 * The fonts of assets/inputfont, each shown in its own typeface. A tap makes it the text font.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<String> fontNames;

    // The screen passes an empty list of font resources; the fonts come from the assets by name.
    public FontListAdapter(Context context, ArrayList<String> fontNames, ArrayList<Integer> fonts) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String name = fontNames.get(position);
        // Created again on every bind, including rebinds of recycled rows; a name without a
        // matching asset makes createFromAsset throw.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "inputfont/" + name);
        holder.fontName.setTypeface(typeface);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the typeface built at bind time, so a tap needs no second asset load.
                AddTextToVideo.defaultFont = typeface;
                AddTextToVideo.etName.setTypeface(typeface);
                AddTextToVideo.font_Name_check = name;
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView fontName;

        public ViewHolder(View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.font_name);
        }
    }
}
