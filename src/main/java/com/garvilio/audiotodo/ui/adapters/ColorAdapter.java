package com.garvilio.audiotodo.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

import java.util.List;

/**
 * Shows one colour swatch per title; mColors is indexed by the same position, so it needs at least
 * as many entries as mListTitleTabs.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private int[] mColors;
    private List<String> mListTitleTabs;
    private Activity mContext;
    private OnOrderClickListener mListener;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        View vAppColor;
        ImageView iv_background_pro;

        private ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.img_pager_item);
            vAppColor = itemView.findViewById(R.id.vAppColor);
            iv_background_pro = itemView.findViewById(R.id.iv_background_pro);
        }
    }

    public ColorAdapter(Activity context, int[] colors, List<String> listTitleTabs, OnOrderClickListener listener) {
        mColors = colors;
        mListTitleTabs = listTitleTabs;
        mContext = context;
        mListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_color, parent, false);

        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Read on every bind, so a change to the pro flag shows up once items are rebound.
        final boolean isGetPro = PrefsHelper.getPrefsHelper().getPref("at_get_pro", false);

        holder.tvTitle.setText(getItem(position));

        ((GradientDrawable) holder.vAppColor.getBackground()).setColor(mColors[position]);

        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not it
        // shows.
        if (position < 4) {
            holder.iv_background_pro.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_background_pro.setVisibility(isGetPro ? View.INVISIBLE : View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (position < 4) {
                    mListener.onOrderClick(position);
                } else {
                    // A locked colour reports -1 instead of its position, so the listener can tell
                    // a blocked pick from a real one.
                    mListener.onOrderClick(isGetPro ? position : -1);
                }
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return getDataItemCount();
    }

    private int getDataItemCount() {
        // The count comes from the titles alone; the colour array is never checked against it.
        return mListTitleTabs.size();
    }

    private String getItem(int position) {
        return mListTitleTabs.get(position);
    }

    public interface OnOrderClickListener {
        void onOrderClick(int position);
    }

}
