/*
 * Grid adapter over a caller-owned list of ColorModel entries. Selection is stored in the models
 * rather than the views, so recycled cells redraw correctly on each bind. A tap clears every
 * entry, marks the tapped one and copies its colour into the static AddTextToVideo.textcolor for
 * the text screen to use.
 */
package com.belrotor.videokitnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.AddTextToVideo;
import com.belrotor.videokitnew.model.ColorModel;

import java.util.ArrayList;

/**
 * The colour grid of the text dialog. The selected cell gets a ring in the inverse colour; a tap
 * selects the cell and makes its colour the text colour.
 */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ColorModel> colorList;
    /**
     * WRAP_CONTENT until setLayoutParams supplies a side in pixels.
     */
    private int size = AbsListView.LayoutParams.WRAP_CONTENT;

    public ColorAdapter(Context context, ArrayList<ColorModel> colorList) {
        this.context = context;
        this.colorList = colorList;
    }

    /** Makes every cell a square of the given side in pixels. */
    public void setLayoutParams(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int i) {
        return colorList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        }
        // Set on every bind, recycled views included, so a new size from setLayoutParams reaches
        // all cells after notifyDataSetChanged.
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        final ColorModel colorModel = colorList.get(i);
        view.findViewById(R.id.color_cell).setBackgroundColor(colorModel.getColor());
        // Flipping all bits also flips alpha, so OR-ing 0xFF000000 makes the ring opaque: red
        // 0xFFFF0000 gives 0xFF00FFFF, cyan. Unselected cells get 0, fully transparent.
        view.setBackgroundColor(colorModel.isSelected() ? 0xFF000000 | ~colorModel.getColor() : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ColorModel model : colorList) {
                    model.setSelected(false);
                }
                colorModel.setSelected(true);
                AddTextToVideo.textcolor = colorModel.getColor();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
