package com.melletec.newfirstreader.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, so it shows every row at full height inside a
 * scrolling parent (a comment's replies inside its RecyclerView row).
 */
public class StaticListView extends ListView {

	public StaticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 lets ListView measure every row and take
		// their total height; the shift keeps the size within the 30 bits a MeasureSpec holds.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
