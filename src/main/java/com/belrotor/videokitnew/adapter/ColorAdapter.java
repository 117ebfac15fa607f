// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.adapter;

public class ColorAdapter extends android.widget.BaseAdapter {

    public ColorAdapter(android.content.Context c, java.util.ArrayList<com.belrotor.videokitnew.model.ColorModel> list) {
    }

    public void setLayoutParams(int size) {
    }

    public int getCount() { return 0; }

    public Object getItem(int i) { return null; }

    public long getItemId(int i) { return i; }

    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup p) { return v; }
}
