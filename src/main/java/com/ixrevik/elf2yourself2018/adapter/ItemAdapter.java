/*
 * Backs picker lists with square tiles 64dp on a side. onCreateViewHolder sizes a view from
 * createItemView, and onBindViewHolder fills it through bindItemView and attaches the tap handler.
 * Subclasses override those two hooks to show text or colour instead of an image. When
 * keepSelection is set, a tap records the position and rebinds every tile so only that one draws
 * as selected, and then the listener hears the position.
 */
package com.ixrevik.elf2yourself2018.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One image per item, loaded from prefix + item (the item alone when prefix is null). With
 * keepSelection the last tapped item is shown as selected.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    protected Activity activity;
    private List<?> items;
    private String prefix;
    private boolean keepSelection;
    /**
     * -1 means nothing is selected yet. Only taps change it, and it is read only when
     * keepSelection is true.
     */
    private int selected = -1;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public ItemAdapter(Activity activity, List<String> items, String prefix, boolean keepSelection) {
        this(activity, items, keepSelection);
        this.prefix = prefix;
    }

    // For the lists that show their items in views of their own
    protected ItemAdapter(Activity activity, List<?> items, boolean keepSelection) {
        this.activity = activity;
        this.items = items;
        this.keepSelection = keepSelection;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected View createItemView() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(6, 6, 6, 6);
        return imageView;
    }

    protected void bindItemView(View view, int position, boolean isSelected) {
        // The cast assumes the String list from the public constructor. The protected constructor
        // takes any list, so subclasses that use it must override this method.
        String item = (String) items.get(position);
        ImageLoader.getInstance().displayImage(prefix == null ? item : prefix + item, (ImageView) view);
        // The background is set on every bind because recycled views keep the colour from their
        // previous position.
        view.setBackgroundColor(isSelected ? Color.YELLOW : Color.TRANSPARENT);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 64dp to pixels; for example, density 2 gives 128 px.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        View view = createItemView();
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // A tile draws as selected only when selection is kept and its position matches the last
        // tap.
        bindItemView(holder.itemView, position, keepSelection && position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time rather than the bound position, which
                // can be stale after the list changes.
                int pos = holder.getAdapterPosition();
                if (keepSelection) {
                    selected = pos;
                    // Rebinds all tiles so the old selection is cleared as well as the new one
                    // drawn.
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
