// Stand-in for SuperSLiM (sectioned lists with headers), which no registry serves here: a plain
// layout manager for the support RecyclerView that lays the rows out one under another, headers
// included, and scrolls them vertically. Header display bits in LayoutParams: 1 inline, 8 overlay.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends RecyclerView.LayoutManager {
    private int offset;

    public LayoutManager(Context context) {
    }

    public void setSmoothScrollEnabled(boolean enabled) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int top = getPaddingTop() - offset;
        for (int i = 0; i < state.getItemCount() && top < getHeight() - getPaddingBottom(); i++) {
            View row = recycler.getViewForPosition(i);
            addView(row);
            measureChildWithMargins(row, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) row.getLayoutParams();
            int bottom = top + getDecoratedMeasuredHeight(row) + lp.topMargin + lp.bottomMargin;
            if (bottom <= getPaddingTop()) {
                removeAndRecycleView(row, recycler);
            } else {
                layoutDecoratedWithMargins(row, getPaddingLeft(), top, getPaddingLeft()
                        + getDecoratedMeasuredWidth(row) + lp.leftMargin + lp.rightMargin, bottom);
            }
            top = bottom;
        }
        // Scrolled past the last row: scroll back so that it ends at the bottom edge.
        int gap = getHeight() - getPaddingBottom() - top;
        if (gap > 0 && offset > 0) {
            offset = Math.max(0, offset - gap);
            onLayoutChildren(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int old = offset;
        offset = Math.max(0, offset + dy);
        onLayoutChildren(recycler, state);
        return offset - old;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (getDecoratedTop(row) >= getPaddingTop() && getDecoratedBottom(row) <= getHeight() - getPaddingBottom()) {
                return getPosition(row);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int headerDisplay;
        public boolean headerStartMarginIsAuto, headerEndMarginIsAuto;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & 1) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & 8) != 0;
        }

        // Sections do not change the plain layout.
        public void setSlm(int slm) {
        }

        public void setFirstPosition(int firstPosition) {
        }
    }
}
