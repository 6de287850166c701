/*
 * Lists font files from the assets Font folder as sample text tiles, each drawn in its own
 * typeface. It reuses ItemAdapter's tile sizing and click handling but swaps the image view for a
 * TextView. It passes false for keepSelection, so no tile is ever marked selected, and taps reach
 * the caller as list positions.
 */
package com.ixrevik.elf2yourself2018.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The fonts under assets/Font, each shown in its own face.
 */
public class FontAdapter extends ItemAdapter {
    /**
     * This is the same list handed to the base class, holding file names relative to Font/ and
     * indexed by adapter position.
     */
    private List<String> fonts;

    public interface OnFontSelectedListener {
        void onFontSelected(int pos);
    }

    public FontAdapter(Activity activity, List<String> fonts) {
        super(activity, fonts, false);
        this.fonts = fonts;
    }

    /**
     * Wraps the listener so the base adapter's click position reaches it unchanged, replacing any
     * listener set earlier.
     */
    public void setOnFontSelectedListener(final OnFontSelectedListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                listener.onFontSelected(pos);
            }
        });
    }

    @Override
    protected View createItemView() {
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setText("Aa");
        return textView;
    }

    /**
     * Creates the typeface from the asset path "Font/" plus the file name each time the tile is
     * bound.
     */
    @Override
    protected void bindItemView(View view, int position, boolean isSelected) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(activity.getAssets(), "Font/" + fonts.get(position)));
    }
}
