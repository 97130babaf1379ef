/*
 * Reports the vertical drag direction to an optional listener and leaves touch handling to
 * RelativeLayout. onInterceptTouchEvent keeps the Y of the last ACTION_DOWN. On each ACTION_MOVE
 * it compares the current Y with that value and calls the listener once for that move event.
 */
package com.melletec.newfirstreader.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class YSRelativeLayout extends RelativeLayout{

	private OnScrollListener mScrollRL;
	
	public OnScrollListener getmScrollRL() {
		return mScrollRL;
	}
	public void setmScrollRL(OnScrollListener mScrollRL) {
		this.mScrollRL = mScrollRL;
	}
	public YSRelativeLayout(Context context) {
		super(context);
	}
	public YSRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public YSRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public interface OnScrollListener{
		void onScrollDown();//向下滑
		void onScrollUP();//向上滑
	}
	private float y = 0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				y = ev.getY();
				System.out.println("down "+" y="+y);
				break;
			case MotionEvent.ACTION_MOVE:
				System.out.println("move "+" y="+ev.getY());
				float ny = ev.getY();
				// Screen Y grows downward, so a larger Y means the finger moved down. If the press
				// was at 300, a move at 320 calls onScrollDown, while a move at 290 or at exactly
				// 300 calls onScrollUP.
				if(ny > y){//向下滑
					if(mScrollRL != null){
						mScrollRL.onScrollDown();
					}
				}else{//向上滑
					if(mScrollRL != null){
						mScrollRL.onScrollUP();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("up  old_y="+y+",new_y="+ev.getY());
				break;
			default:
				break;
		}
		// The layout never intercepts on its own; it returns whatever RelativeLayout decides.
		return super.onInterceptTouchEvent(ev);
	}
	
}
