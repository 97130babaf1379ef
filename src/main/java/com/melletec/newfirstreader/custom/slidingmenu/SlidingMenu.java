package com.melletec.newfirstreader.custom.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A content view above one or two menu views. Showing a menu moves the content aside by the
 * menu's width and shows the menu behind it; showing the content moves it back and hides the menus.
 * The menu (setMenu) is on the left in LEFT mode, on the right in RIGHT mode; in LEFT_RIGHT mode a
 * secondary menu (setSecondaryMenu) is on the right. A horizontal swipe opens and closes the menus:
 * from anywhere (TOUCHMODE_FULLSCREEN) or from within the margin threshold of the edge
 * (TOUCHMODE_MARGIN); a tap on the moved content closes them. No slide animation.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	/** the menu now shown, or null */
	private View mShowing;

	private int mMode = LEFT;
	/**
	 * Width of content left visible beside a shown menu; a menu's width is the view width less
	 * this.
	 */
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mMarginThreshold;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSelectorDrawable;
	private boolean mSelectorEnabled;
	private View mSelectedView;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 dp by default: at density 2 a margin-mode swipe must start within 96 px of the edge.
		mMarginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		// Added after the menus, which replaceMenu puts at index 0, so the content draws over them
		// and gets touches first.
		addView(view);
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View view) {
		mMenu = replaceMenu(mMenu, view);
	}

	public View getMenu() {
		return mMenu;
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = replaceMenu(mSecondaryMenu, view);
	}

	private View replaceMenu(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		// view must not be null; menus start hidden and only show makes one visible.
		view.setVisibility(View.INVISIBLE);
		// menus stay below the content
		addView(view, 0);
		return view;
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** The menu's width: the offset becomes the screen width less this. */
	public void setBehindWidth(int width) {
		// Uses the display width, so the menu has this width only when this view spans the screen.
		// Example: 1080 − 720 gives offset 360.
		setBehindOffset(getResources().getDisplayMetrics().widthPixels - width);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId, null);
		invalidate();
	}

	/** How far the menu darkens while partly covered; with no slide animation it never is. */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Touches on the shown menu always go to the menu; a tap on the content closes it. */
	public void setTouchModeBehind(int mode) {
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		mMarginThreshold = threshold;
	}

	public void setSelectorDrawable(int resId) {
		mSelectorDrawable = getResources().getDrawable(resId, null);
		invalidate();
	}

	public void setSelectorEnabled(boolean enabled) {
		mSelectorEnabled = enabled;
		invalidate();
	}

	/** The view the selector points at, beside the content's edge, while the menu shows. */
	public void setSelectedView(View view) {
		mSelectedView = view;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing != null;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		// Outside LEFT_RIGHT there is a single menu, so this shows it.
		show(mMode == LEFT_RIGHT ? mSecondaryMenu : mMenu);
	}

	public void showContent() {
		if (mShowing == null) {
			return;
		}
		mShowing.setVisibility(View.INVISIBLE);
		mShowing = null;
		requestLayout();
		invalidate();
		// Fires only when a menu was actually shown.
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	private void show(View menu) {
		// Showing the menu already shown does nothing and fires no open event; switching menus
		// hides the old one without a close event.
		if (menu == null || menu == mShowing) {
			return;
		}
		if (mShowing != null) {
			mShowing.setVisibility(View.INVISIBLE);
		}
		mShowing = menu;
		menu.setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	private boolean isOnRight(View menu) {
		// The secondary menu is always on the right; the main menu only in RIGHT mode.
		return menu == mSecondaryMenu || mMode == RIGHT;
	}

	private int menuWidth() {
		// Example: width 1080, offset 360 gives 720; an offset wider than the view gives 0.
		return Math.max(0, getMeasuredWidth() - mBehindOffset);
	}

	/** The content's left edge: moved right by a left menu, left by a right one. */
	private int contentLeft() {
		if (mShowing == null) {
			return 0;
		}
		return isOnRight(mShowing) ? -menuWidth() : menuWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Menus get menuWidth, the content the full width; every child gets the full height.
			int w = child == mContent ? width : menuWidth();
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Menus stay at their side; only the content moves, by contentLeft.
			int left = child == mContent ? contentLeft() : isOnRight(child) ? width - menuWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing == null || mContent == null) {
			return;
		}
		boolean right = isOnRight(mShowing);
		// The content edge next to the shown menu.
		int edge = right ? mContent.getRight() : mContent.getLeft();
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow lies over the menu, just outside the content edge.
			int left = right ? edge : edge - mShadowWidth;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
		if (mSelectorEnabled && mSelectorDrawable != null && mSelectedView != null) {
			int[] mine = new int[2];
			int[] selected = new int[2];
			getLocationInWindow(mine);
			mSelectedView.getLocationInWindow(selected);
			// Centres the selector on mSelectedView, turning its window position into this view's
			// coordinates.
			int top = selected[1] - mine[1] + (mSelectedView.getHeight() - mSelectorDrawable.getIntrinsicHeight()) / 2;
			int w = mSelectorDrawable.getIntrinsicWidth();
			// The selector sits inside the content, against its edge.
			int left = right ? edge - w : edge;
			mSelectorDrawable.setBounds(left, top, left + w, top + mSelectorDrawable.getIntrinsicHeight());
			mSelectorDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// a touch on the moved content closes the menu
			return isMenuShowing() && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			return isSwipe(ev);
		default:
			return false;
		}
	}

	/** Whether the touch has become a horizontal swipe that opens or closes a menu. */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// Horizontal only when dx passes the touch slop and is more than twice dy: dx 40, dy 15
		// counts; dx 40, dy 25 does not.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY) && swipeTarget(dx) != null) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Moves reach here when ACTION_DOWN was intercepted or no child took the touch, so the
			// swipe is still judged here.
			isSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			View target = mDragging ? swipeTarget(dx) : null;
			// A swipe back toward the content, or a release without a drag while a menu shows,
			// closes the menu.
			if (target == mContent || (!mDragging && isMenuShowing())) {
				showContent();
			} else if (target != null) {
				show(target);
			}
			mDragging = false;
			return true;
		default:
			// Returning true for ACTION_DOWN keeps the rest of the gesture coming here.
			return true;
		}
	}

	private boolean onContent(float x) {
		return mContent != null && x >= mContent.getLeft() && x < mContent.getRight();
	}

	/** What a swipe by dx shows: a menu, the content (closing the shown menu), or null (nothing). */
	private View swipeTarget(float dx) {
		if (mShowing != null) {
			// With a menu shown, only a swipe toward its side closes it: leftward for a left menu,
			// rightward for a right one.
			return (dx < 0) != isOnRight(mShowing) ? mContent : null;
		}
		// TOUCHMODE_NONE only stops swipes from opening a menu; closing still works above.
		if (mTouchModeAbove == TOUCHMODE_NONE) {
			return null;
		}
		View left = mMode == RIGHT ? null : mMenu;
		View right = mMode == RIGHT ? mMenu : mMode == LEFT_RIGHT ? mSecondaryMenu : null;
		View target = dx > 0 ? left : right;
		if (target != null && mTouchModeAbove == TOUCHMODE_MARGIN) {
			// The swipe must start within the threshold of the edge it pulls from: a right swipe
			// at the left edge, a left swipe at the right edge.
			boolean nearEdge = dx > 0 ? mDownX <= mMarginThreshold : mDownX >= getWidth() - mMarginThreshold;
			return nearEdge ? target : null;
		}
		return target;
	}
}
