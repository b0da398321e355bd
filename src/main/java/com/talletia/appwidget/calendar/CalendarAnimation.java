/*
 * Forwards a calendar widget's touch-driven month changes to one of three interchangeable
 * behaviours, which configAnimation picks from NORMAL, PAGETURN or SCROLL. Each behaviour is built
 * from the same widget, date grid, effect view and size values stored at construction.
 * configAnimation must run before startMove, startDrag, startAnimatorAfterDrag or
 * getAnimatorStatus, because each of them calls through the behaviour field, which starts out
 * null.
 */
package com.talletia.appwidget.calendar;

public class CalendarAnimation {
	
	public static final int NORMAL = 0;
	public static final int PAGETURN = 1;
	public static final int SCROLL = 2;
	private CalendarAnimationBehavior mBehavior;
	private TypeBCalendarWidget calendar;
	private TypeBCalendarWidgetDateItemCanvas dateItems;
	private PagetTurnEffectView imageview;
	/**
	 * The sizes and the touch threshold are held here only so that each behaviour made in
	 * configAnimation receives the same values.
	 */
	private int PAGETURN_WIDTH = 0;
	private int PAGETURN_HEIGHT = 0;
	private int HALF_VIEW_WIDTH = 0;
	private int TOUCH_THREHOLD = 0;
	
	public CalendarAnimation(TypeBCalendarWidget calendar,
			TypeBCalendarWidgetDateItemCanvas dateItems,
			PagetTurnEffectView imageview, int pageTurnWidth,
			int pageTurnHeight, int halfViewWidth, int touchThreshold) {
		super();
		this.calendar = calendar;
		this.dateItems = dateItems;
		this.imageview = imageview;
		PAGETURN_WIDTH = pageTurnWidth;
		PAGETURN_HEIGHT = pageTurnHeight;
		HALF_VIEW_WIDTH = halfViewWidth;
		TOUCH_THREHOLD = touchThreshold;
	}

	public void startMove(float x ,float dy){
		mBehavior.startMove(x, dy);
	}
	
	public void startDrag(float currx,float curry, float lastY,
			boolean isNextCalendar,boolean mStartMove ,int mPageTurnCount) {
		mBehavior.startDrag(currx, curry, lastY, isNextCalendar,mStartMove ,mPageTurnCount);
	}

	/**
	 * Direction and page counter come from the caller after the finger lifts, not from any state
	 * kept here.
	 */
	public void startAnimatorAfterDrag(boolean isNextCalendar ,int mPageTurnCount ) {
		mBehavior.startAnimator(isNextCalendar,mPageTurnCount);
	}
	
	public boolean getAnimatorStatus(){
		return mBehavior.getAnimatorStatus();
	}
	
	/**
	 * Replaces any earlier behaviour, and an unknown type falls back to NORMAL, so a behaviour is
	 * always set after this call.
	 */
	public void configAnimation(int mType){
		switch(mType){
			case NORMAL:
				mBehavior = new NormalBehavior(calendar, dateItems, imageview, 
					PAGETURN_WIDTH, PAGETURN_HEIGHT, HALF_VIEW_WIDTH, TOUCH_THREHOLD);
				break;
			case PAGETURN:
				mBehavior = new PageTurnBehavior(calendar, dateItems, imageview, 
						PAGETURN_WIDTH, PAGETURN_HEIGHT, HALF_VIEW_WIDTH, TOUCH_THREHOLD);
				break;
			case SCROLL:
				mBehavior = new ScrollBehavior(calendar, dateItems, imageview, 
						PAGETURN_WIDTH, PAGETURN_HEIGHT, HALF_VIEW_WIDTH, TOUCH_THREHOLD);
				break;
			default : 	mBehavior = new NormalBehavior(calendar, dateItems, imageview, 
					PAGETURN_WIDTH, PAGETURN_HEIGHT, HALF_VIEW_WIDTH, TOUCH_THREHOLD);
					break;
		}
	}
	
	
	
	

}
