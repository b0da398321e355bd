/*
 * Plays a one-shot keyframed flip of a given view around its X axis, where nine keyframes set
 * rotationX at fractions of the run and one ObjectAnimator plays them.
 */
package zte.lib.calendar;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtils {
	/**
	 * Holds the animator from the most recent widgetInAnimation call; each call overwrites it.
	 */
	private ObjectAnimator animator;

	/**
	 * 桌面Widget切换到桌面后的动画效果
	 * 采用关键帧做动画
	 */
	public void widgetInAnimation(View v) {
		// Fractions are of the 1000 ms run, so kf1 reaches -30 degrees at 100 ms and kf5 reaches
		// 30 degrees at 500 ms.
		Keyframe kf0 = Keyframe.ofFloat(0f, 0f);			// 0
		Keyframe kf1 = Keyframe.ofFloat(.1f, -30f);			// 1
		Keyframe kf2 = Keyframe.ofFloat(.2f, 0f);			// 2
		Keyframe kf3 = Keyframe.ofFloat(.3f, 10f);			// 3
		Keyframe kf4 = Keyframe.ofFloat(.4f, 20f);			// 4
		Keyframe kf5 = Keyframe.ofFloat(.5f, 30f);			// 5
		Keyframe kf6 = Keyframe.ofFloat(.8f, 0f);			// 6
		Keyframe kf7 = Keyframe.ofFloat(.9f, -20f);			// 7
		Keyframe kf8 = Keyframe.ofFloat(1f, 0f);			// 8
		PropertyValuesHolder ppVH=PropertyValuesHolder.ofKeyframe("rotationX",//X轴翻转坐标
				kf0,kf1,kf2,kf3,kf4,kf5,kf6,kf7,kf8);
		animator = ObjectAnimator.ofPropertyValuesHolder(v, ppVH);			//对动画组合
		animator.setDuration(1000);											//定义动画时间
		animator.setRepeatCount(0);											//定义动画重复次数
		// With this delay the flip finishes 1600 ms after start() is called.
		animator.setStartDelay(600);
		animator.start();													//开始动画
	}

}
