/*
 * Spaces out RecyclerView items evenly by giving each item view the same inset on all four sides,
 * read once in the constructor from the padding_card_view dimension. Because every item gets the
 * gap on each side, two neighbouring items end up twice the inset apart, while the list edges get
 * a single inset. The constructor also loads the theme's listDivider drawable into mDivider.
 */
package com.garvilio.audiotodo.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvilio.audiotodo.R;

public class ItemOffsetDecorationGrid extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mInsets;

    public ItemOffsetDecorationGrid(Context context) {
        // ATTRS holds only listDivider, so index 0 of the styled attributes is that drawable;
        // recycle releases the TypedArray once the drawable has been read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        // Converted to whole pixels.
        mInsets = context.getResources().getDimensionPixelSize(R.dimen.padding_card_view);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        RecyclerView.LayoutParams params;
        if (parent.getChildCount() == 0) return;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin - mInsets;
            final int right = child.getRight() + params.rightMargin + mInsets;
            final int top = child.getBottom() + params.bottomMargin + mInsets;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        RecyclerView.LayoutParams params;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + mInsets;
            final int right = left + mDivider.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin - mInsets;
            final int bottom = child.getBottom() + params.bottomMargin + mInsets;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same rectangle is applied to every item view regardless of its position or the
        // state, e.g. an inset of 8 px leaves 16 px between adjacent cards.
        outRect.set(mInsets, mInsets, mInsets, mInsets);
    }
}
