package com.ixrevik.elf2yourself2018.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The fonts under assets/Font, each shown in its own face.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {
    private Activity activity;
    private List<String> fonts;
    private OnFontSelectedListener listener;

    public interface OnFontSelectedListener {
        void onFontSelected(int pos);
    }

    public FontAdapter(Activity activity, List<String> fonts) {
        this.activity = activity;
        this.fonts = fonts;
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setText("Aa");
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Font/" + fonts.get(position)));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFontSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
