/*
 * Shows colour gradients as swatch tiles, one per group, using ItemAdapter's tile sizing, click
 * and selection handling. Each bind parses the group's colour strings into ints and paints a
 * left-to-right GradientDrawable as the tile background. A yellow outline is added when the base
 * class reports the tile as selected. Taps reach the caller as group positions.
 */
package com.ixrevik.elf2yourself2018.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ixrevik.elf2yourself2018.model.GradientColorData;

import java.util.List;

/**
 * One gradient swatch per group. With keepSelection the last tapped swatch is outlined.
 */
public class GradientColorAdapter extends ItemAdapter {
    private List<GradientColorData.Group> groups;

    public interface OnGradientSelectedListener {
        void onGradientSelected(int pos);
    }

    public GradientColorAdapter(Activity activity, List<GradientColorData.Group> groups, boolean keepSelection) {
        super(activity, groups, keepSelection);
        this.groups = groups;
    }

    public void setOnGradientSelectedListener(final OnGradientSelectedListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                listener.onGradientSelected(pos);
            }
        });
    }

    @Override
    protected View createItemView() {
        return new View(activity);
    }

    @Override
    protected void bindItemView(View view, int position, boolean isSelected) {
        // The colour list is parsed again on every bind, so edits to a group show the next time
        // its tile is bound.
        List<String> colors = groups.get(position).getColors();
        int[] swatch = new int[colors.size()];
        for (int i = 0; i < swatch.length; i++) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
            // every entry must be a colour such as "#RRGGBB".
            swatch[i] = Color.parseColor(colors.get(i));
        }
        // With no positions given, the colours are spread evenly across the width; for example,
        // three colours sit at 0, 0.5 and 1.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, swatch);
        if (isSelected) {
            // The 6 px outline goes only on the remembered tile, and the other tiles lose theirs
            // on the full rebind that a tap triggers.
            drawable.setStroke(6, Color.YELLOW);
        }
        view.setBackground(drawable);
    }
}
