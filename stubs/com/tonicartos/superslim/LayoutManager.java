// Stand-in for SuperSLiM (sectioned lists with headers), which no registry serves here: a plain
// layout manager for the support RecyclerView that lays the rows out one under another, a grid
// section's cells numColumns to a line under its header, and scrolls them vertically. Header
// display bits in LayoutParams: 1 inline, 8 overlay.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * scrollToPosition and smoothScrollToPosition are not overridden, so RecyclerView's calls to them
 * move nothing here, unlike SuperSLiM, which scrolls to the given position.
 */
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

    /**
     * The header display bits and auto margins are never read while laying out. A header here is
     * always a full-width row that scrolls away with its section; SuperSLiM can keep headers stuck
     * at the top and can place them beside or over their section.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int top = getPaddingTop() - offset;
        int i = 0;
        View row = null;
        while (i < state.getItemCount() && top < getHeight() - getPaddingBottom()) {
            // One line: a full-width row, or up to numColumns cells of the same grid section.
            List<View> line = new ArrayList<View>();
            line.add(row != null ? row : recycler.getViewForPosition(i));
            row = null;
            int columns = columns(line.get(0), i);
            while (++i < state.getItemCount() && line.size() < columns) {
                row = recycler.getViewForPosition(i);
                if (columns(row, i) != columns || firstPosition(row) != firstPosition(line.get(0))) {
                    break;
                }
                line.add(row);
                row = null;
            }
            int width = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
            int height = 0;
            for (View cell : line) {
                addView(cell);
                measureChildWithMargins(cell, width * (columns - 1), 0);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) cell.getLayoutParams();
                height = Math.max(height, getDecoratedMeasuredHeight(cell) + lp.topMargin + lp.bottomMargin);
            }
            int bottom = top + height;
            for (int column = 0; column < line.size(); column++) {
                View cell = line.get(column);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) cell.getLayoutParams();
                int left = getPaddingLeft() + width * column;
                if (bottom <= getPaddingTop()) {
                    removeAndRecycleView(cell, recycler);
                } else {
                    layoutDecoratedWithMargins(cell, left, top,
                            left + getDecoratedMeasuredWidth(cell) + lp.leftMargin + lp.rightMargin,
                            top + getDecoratedMeasuredHeight(cell) + lp.topMargin + lp.bottomMargin);
                }
            }
            top = bottom;
        }
        if (row != null) {
            recycler.recycleView(row);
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

    // The rows of a grid section after its header (the row at its first position) are its cells.
    private static int columns(View row, int position) {
        if (row.getLayoutParams() instanceof GridSLM.LayoutParams) {
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) row.getLayoutParams();
            if (lp.slm == GridSLM.ID && position != lp.firstPosition) {
                return lp.numColumns;
            }
        }
        return 1;
    }

    private static int firstPosition(View row) {
        return row.getLayoutParams() instanceof LayoutParams
                ? ((LayoutParams) row.getLayoutParams()).firstPosition : -1;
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
        public int headerDisplay, slm, firstPosition;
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

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
