/*
 * Draws a centred row of circles, one per page of the attached ViewPager's adapter, and fills the
 * circle of the current page. Setting the pager makes this view the pager's page-change listener.
 * Each callback is passed on to the listener given through setOnPageChangeListener, and a page
 * selection also moves the filled circle and redraws. The color and width setters change the three
 * paints and call invalidate, so the next draw uses the new value.
 */
package com.melletec.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页实心；接管 ViewPager 的翻页回调并转给自己的监听器。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius = 3;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the outline paint is switched to STROKE. The page and fill paints keep the default
		// fill style, so each page gets a filled disc with a ring drawn over it.
		mPaintStroke.setStyle(Paint.Style.STROKE);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot. Callers that need page events register
		// through setOnPageChangeListener here and get them forwarded.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setCurrentItem(int item) {
		// Needs setViewPager first, because the pager is called directly. The page is also stored
		// here so the filled circle moves at once.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached, because the page count comes
		// from the adapter.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float step = mRadius * 3;
		// Centres the row, with circle centres three radii apart. With width 100, radius 3 and
		// five pages, step is 9 and x is (100 - 36) / 2 = 32, giving centres 32, 41, 50, 59 and 68
		// around the middle at 50.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + step * i, y, mRadius, mPaintPage);
			canvas.drawCircle(x + step * i, y, mRadius, mPaintStroke);
		}
		// Drawn after the loop so the current page's fill covers its disc and ring.
		canvas.drawCircle(x + step * mCurrentPage, y, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
