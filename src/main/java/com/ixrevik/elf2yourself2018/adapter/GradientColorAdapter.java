package com.ixrevik.elf2yourself2018.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrevik.elf2yourself2018.model.GradientColorData;

import java.util.List;

/**
 * One gradient swatch per group. With keepSelection the last tapped swatch is outlined.
 */
public class GradientColorAdapter extends RecyclerView.Adapter<GradientColorAdapter.Holder> {
    private Activity activity;
    private List<GradientColorData.Group> groups;
    private boolean keepSelection;
    private int selected = -1;
    private OnGradientSelectedListener listener;

    public interface OnGradientSelectedListener {
        void onGradientSelected(int pos);
    }

    public GradientColorAdapter(Activity activity, List<GradientColorData.Group> groups, boolean keepSelection) {
        this.activity = activity;
        this.groups = groups;
        this.keepSelection = keepSelection;
    }

    public void setOnGradientSelectedListener(OnGradientSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        View view = new View(activity);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(lp);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        List<String> colors = groups.get(position).getColors();
        int[] swatch = new int[colors.size()];
        for (int i = 0; i < swatch.length; i++) {
            swatch[i] = Color.parseColor(colors.get(i));
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, swatch);
        if (keepSelection && position == selected) {
            drawable.setStroke(6, Color.YELLOW);
        }
        holder.itemView.setBackground(drawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (keepSelection) {
                    selected = pos;
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onGradientSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
