package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melletec.newfirstreader.R;

/**
 * Stateless holder of static helpers. Each loads a fresh Animation from resources and starts it on
 * the given view, replacing any animation already running there.
 */
public class AnimaUtils {

	/**
	 * Has no state to set up, so creating an instance adds nothing over calling the static
	 * methods.
	 */
	public AnimaUtils() {
	}

	/**
	 * 水平移动动画
	 * @param context 上下文
	 * @param v 动画view
	 */
	public static void doShake4Translate(Context context, View v) {
		// Load the animation like this
		Animation animation = AnimationUtils
				.loadAnimation(context, R.anim.anim_shake_translate);
		// Then you can use the animation
		v.startAnimation(animation);
	}

	/**
	 * 左下角旋转
	 * @param context
	 * @param v
	 */
	public static void doShake4Rotate(Context context, View v) {
		// Load the animation like this
		Animation animation = AnimationUtils
				.loadAnimation(context, R.anim.anim_shake_rotate);
		// Then you can use the animation
		v.startAnimation(animation);
	}
	
	/**
	 * 中心关键点旋转
	 */
	public static void doShake4CenterRotate(Context context, View v) {
		// Load the animation like this
		Animation animation = AnimationUtils
				.loadAnimation(context, R.anim.anim_center_shake_rotate);
		// Then you can use the animation
		v.startAnimation(animation);
	}
	/**
	 * 循环360°旋转动画
	 * */
	public static void doCycle4Rotate(Context context, View v) {
		// Load the animation like this
		Animation animation = AnimationUtils
				.loadAnimation(context, R.anim.anim_cycle_rotate);
		// Then you can use the animation
		v.startAnimation(animation);
	}
}
