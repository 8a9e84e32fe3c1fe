package com.garvilio.audiotodo.ui.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.utils.UiUtil;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

/**
 * Shows one image per entry of a TypedArray of drawable resources; the first four entries are free
 * and the rest need the "at_get_pro" preference.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    private TypedArray mItems;
    private Activity mContext;
    private OnOrderClickListener mListener;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView iv_background_pro;

        private ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.img_pager_item);
            iv_background_pro = itemView.findViewById(R.id.iv_background_pro);
        }
    }

    public BackgroundAdapter(Activity context, TypedArray items, OnOrderClickListener listener) {
        mItems = items;
        mContext = context;
        mListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BackgroundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_background, parent, false);

        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Read on every bind, so a change to the pro flag shows up once items are rebound, without
        // rebuilding the adapter.
        final boolean isGetPro = PrefsHelper.getPrefsHelper().getPref("at_get_pro", false);

        holder.ivImage.setImageResource(getItem(position));
        // Positions 0 to 3 are always free, so their pro badge is hidden whatever the flag says.
        if (position < 4) {
            holder.iv_background_pro.setVisibility(View.GONE);
        } else {
            holder.iv_background_pro.setVisibility(isGetPro ? View.GONE : View.VISIBLE);
        }
        // Each image is a third of the screen width tall, e.g. 360 px for a 1080 px wide screen.
        holder.ivImage.getLayoutParams().height = UiUtil.getScreenWidth(mContext) / 3;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (position < 4) {
                    mListener.onOrderClick(position);
                } else {
                    // A locked item reports -1 instead of its position, so the listener can tell a
                    // blocked pick from a real one.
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
        return mItems.length();
    }

    private int getItem(int position) {
        // Returns -1 when the entry is not a resource; setImageResource is then given -1.
        return mItems.getResourceId(position, -1);
    }

    public interface OnOrderClickListener {
        void onOrderClick(int position);
    }

}
