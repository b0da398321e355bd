package zte.lib.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

/**
 * widget 动画基类
 * 包含widget各种基本动画设置
 * 抖动动画
 */

public class ZTEWidget2DBase extends RelativeLayout implements Animation.AnimationListener {

	protected Activity mActivity = null;
	protected boolean isAnimating=false;
	protected boolean secondPhaseDone=false;
	private Animation firstAnimation,secondAnimation,thirdAnimation;
	private WidgetDeleteNotifier deleteNotifier;
	
	public ZTEWidget2DBase(Context c) {
		super(c);
		initialAnimation();
		init(c);
	}

	public ZTEWidget2DBase(Context c, AttributeSet attrs) {
		super(c, attrs);
		initialAnimation();
		init(c);
	}
	
	public ZTEWidget2DBase(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		initialAnimation();
		init(c);
	}
	
 	public void init(Context c) {
		// mActivity stays null unless the context is an Activity or setActivity is called later.
		if(c instanceof Activity) {
			this.mActivity = (Activity)c;
		}
	}
	
	/**
	 * 开始抖动动画（动画进行中时不重复启动）
	 */
	public void startSrollAnimation() {
		// This guard stops a repeat call from restarting the swing midway. Only onAnimationEnd()
		// clears isAnimating, and only after secondPhaseDone is set.
		if(!isAnimating) {
			startAnimation(firstAnimation);
			isAnimating=true;
		}

	}

 	protected void initialAnimation(){
		// The pivot is the horizontal centre, 10% down from the top. The angles chain -20→20,
		// 20→-10, -10→0 at 400 ms each, 1200 ms in all, and end upright.
		firstAnimation = new RotateAnimation(-20f,20f,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.1f);
		firstAnimation.setDuration(400);
		secondAnimation = new RotateAnimation(20f,-10f,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		secondAnimation.setDuration(400);
		thirdAnimation = new RotateAnimation(-10f,0f,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.1f);
		thirdAnimation.setDuration(400);

		// One listener serves all three animations. onAnimationEnd(Animation) tells them apart by
		// comparing against these fields.
		firstAnimation.setAnimationListener(this);
		secondAnimation.setAnimationListener(this);
		thirdAnimation.setAnimationListener(this);
	}

	@Override
	protected void onAnimationEnd() {
		// isAnimating is reset only once the second rotation has handed over to the third; the
		// flag is cleared with it, so the next run is guarded through all three swings too.
		if(secondPhaseDone){
			isAnimating=false;
			secondPhaseDone=false;
		}
	}

	/**
	 * 依次衔接三段旋转动画
	 * @param animation 刚结束的动画
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation.equals(firstAnimation)) {
			startAnimation(secondAnimation);
		} else if (animation.equals(secondAnimation)) {
			startAnimation(thirdAnimation);
			secondPhaseDone=true;
		} else if (animation.equals(thirdAnimation)){}
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) {}

	@Override
	public void onAnimationStart(Animation arg0) {}

	 
	 /**
	  * 暂停状态所需自起动函数
	  */
	 public void onPause() {
	 }
	 
	 /**
	  * 恢复状态所需自起动函数
	  */
	 public void onResume() {
	 }

	 
	/**
	 * 删除一张Widget时,所需自起动函数
	 */
	 public void onDelete() {
		 Log.i("ZTEWidget2DBase", "onDelete Widget");
		 // deleteNotifier may be null, so release runs only when it is set.
		 if(deleteNotifier != null) {
			 deleteNotifier.release();
		 }
	 }

	/**
	 * 长按 所需自起动函数
	 * @param v 被长按的View
	 * @return performLongClick的结果
	 */
	public boolean onLongClick(View v) {
				return performLongClick();
	}

	/**
	 * The host hands in the callback that onDelete tells.
	 * @param callback 删除widget时回调
	 */
	public void setWidgetDeleteCallback(WidgetDeleteCallback callback) {
		deleteNotifier = new WidgetDeleteNotifier(callback);
	}

	/**
	 * 设置当前Activity
	 * @param a 当前Activity变量
	 */
	public void setActivity(Activity a){
		mActivity = a;
	}
}
