/*
 * Item decoration that leaves a gap under each row of a vertical RecyclerView and paints the
 * drawable in it. getItemOffsets reserves the drawable's intrinsic height below every item, and
 * onDraw then fills exactly that band for each attached child.
 */
package com.zenrolia.mediktor.mediktorui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable divider;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom offset is set, so a divider 2 px high adds 2 px under each row and
        // nothing at the sides or top.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Runs over the attached children only, so rows scrolled off screen get no divider drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The band starts at the child's bottom edge and spans the list's width inside its
            // left and right padding. With a child bottom of 100 and a 2 px divider, it covers y
            // 100 to 102.
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
