/*
 * Animates a page curl that switches the calendar grid one month forward or back. startMove picks
 * the direction from the vertical movement and the curl corner from the half of the view that was
 * touched. On the first drag event startDrag changes the month, hides the grid and shows the
 * effect view, and on later events it only moves the curl point. startAnimator then finishes the
 * turn on a Handler that redraws every 15 ms until a bound is crossed. stopAnimator either keeps
 * the new month or, when the turn is undone, steps the month back, and in both cases restores the
 * grid.
 */
package com.talletia.appwidget.calendar;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

public class PageTurnBehavior implements CalendarAnimationBehavior {
	
	private static final int ANI_STATUS_ANIMATING  = 1;
	private static final int ANI_STATUS_FREE =0;
	private static final int PAGETURN_X_BOUND =10; //the distance from page edge
    private int mCurrX = 0;
    private int mCurrY = 477;
    private boolean isFromRight = true;
    
    //for animation
    private int mEffectType = 1;
    private boolean mMothChageWhenDrag = false;
    private int mIsAniamtionContorStaus = 0;
    private boolean mIsYearChanged = false;
    private boolean mIsShoudBack = false;
    private boolean mIsUp = true;
    private static final int BACK_FLAG_NORMAL= 0;
    private static final int BACK_FLAG_PRELEFT= 1;
    private static final int BACK_FLAG_PRERIGHT= 2;
    private static final int BACK_FLAG_NEXTLEFT= 3;
    private static final int BACK_FLAG_NEXTRIGHT= 4;
    /**
     * Anything other than BACK_FLAG_NORMAL makes each tick take Y from the slope through the
     * stored reference point instead of stepping it freely.
     */
    private int mMoveBackFlag = BACK_FLAG_NORMAL;
    private int mAniTimeStep = 15;
    private int mAniStepPx = 10;
    private float mAniStepPxRatio = 3.5f;
    private float mAniStepTan = 3.5f;
    private static final float ANI_RATIO_PX_UNIT = 3.0f;
    private Handler mAniHandler = null;
    private Runnable mAniRun = null;
    /**
     * startDrag subtracts 126 from the touch Y for the previous month and 63 for the next month.
     */
    private static final int PREV_MONTH_YOFFEST = 126;
    private int mXSign = 1;
    private int mYSign = 1;
    private int currxtemp;
    private int mCurrXRef = 0;
    private int mCurrYRef = 0;
    //Calendar values
    private int PAGETURN_WIDTH = 0;
    private int PAGETURN_HEIGHT = 0;
	private int HALF_VIEW_WIDTH = 0;
	private int TOUCH_THREHOLD = 0;
	private int mPageTurnCount = 0;
	private boolean isNextCalendar = false;
	private TypeBCalendarWidget calendar;
	private TypeBCalendarWidgetDateItemCanvas dateItems;
	private PagetTurnEffectView imageview;
	
	PageTurnBehavior(TypeBCalendarWidget calendar,
			TypeBCalendarWidgetDateItemCanvas dateItems,
			PagetTurnEffectView imageview, int pageTurnWidth,
			int pageTurnHeight, int halfViewWidth, int touchThreshold){
		this.calendar = calendar;
		this.dateItems = dateItems;
		this.imageview = imageview;
		PAGETURN_WIDTH = pageTurnWidth;
		PAGETURN_HEIGHT = pageTurnHeight;
		HALF_VIEW_WIDTH = halfViewWidth;
		TOUCH_THREHOLD = touchThreshold;
	}
	
	@Override
	public void startMove(float x ,float dy){
		// A downward dy above the threshold asks for the previous month, and an upward one asks
		// for the next. Movement within the threshold changes nothing.
		if(dy > TOUCH_THREHOLD){
			calendar.setIsNextCalendar(false);
			setAnimationParam(x, false);
		}else if(dy < -TOUCH_THREHOLD){
			calendar.setIsNextCalendar(true);
			setAnimationParam(x, true);
		}
	}
	
	private void setAnimationParam(float x,boolean nextCalendar){
		dateItems.saveNewCalendar(nextCalendar);
		// For example, with a half width of 240, a touch at x=240 curls from the right corner.
		if (x >= HALF_VIEW_WIDTH) {
			isFromRight = true;
		} else {
			isFromRight = false;
		}
	}
	
	@Override
	public void startDrag(float currx,float curry,float mLastY, 
			boolean nextCalendar,boolean mStartMove ,int count){
		mPageTurnCount = count;
		isNextCalendar = nextCalendar;
		// mIsUp changes only when the last step passes the threshold, and smaller steps keep the
		// earlier direction. startAnimator uses it to decide between completing and undoing the
		// turn.
		if(mLastY - curry >= TOUCH_THREHOLD){
			mIsUp = true;
		}else if(mLastY - curry <= -TOUCH_THREHOLD){
			mIsUp = false;
		}
		mCurrX = (int)currx;
		mCurrY = (int)curry;
		// For example, a touch at y=300 becomes 174 for the previous month and 237 for the next.
		if(!isNextCalendar){
			mCurrY = mCurrY - PREV_MONTH_YOFFEST;
		}else{
			mCurrY = (int)(mCurrY-63.0f);
		}
		// Clamps X to the range from 10 to the width minus 10. With a width of 480, x=475 becomes
		// 470.
		if(mCurrX > PAGETURN_WIDTH - PAGETURN_X_BOUND){
			mCurrX = PAGETURN_WIDTH - PAGETURN_X_BOUND ;
		}else if(mCurrX < PAGETURN_X_BOUND){
			mCurrX = PAGETURN_X_BOUND;
		}
		// On the first event the month and the counter change at once, and the parent is told not
		// to intercept so that the gesture stays with the curl.
		if(!mStartMove){//pageturn begin drag
			calendar.setStartMove(true);
			ViewParent parent = calendar.getParent();
			if(parent != null){
				parent.requestDisallowInterceptTouchEvent(true); 
			}
			if(isNextCalendar){
				calendar.setAnimationCount(mPageTurnCount + 1);
				dateItems.nextMonth();
			}else{
				calendar.setAnimationCount(mPageTurnCount - 1);
				dateItems.preMonth();
			}
			if(isFromRight){
				mEffectType = 2;
			}else{
				mEffectType = 1;
			}
			imageview.setParams(mEffectType, isFromRight, mCurrX, mCurrY);
			imageview.setVisibility(View.VISIBLE);
			imageview.setShadowEnable(true);
			dateItems.setVisibility(View.INVISIBLE);
			mMothChageWhenDrag = false;
		}else{//pageturn during drag
			// Only the previous-month case records this flag; stopAnimator reads it to show the
			// year and month again if the turn is undone.
			if(isNextCalendar){
			}else{
				if(!mMothChageWhenDrag){
					mMothChageWhenDrag = true;
				}
			}
			imageview.setParams(mEffectType, isFromRight, mCurrX, mCurrY);
			imageview.invalidate();
		}

	}

	@Override
	public void startAnimator(boolean nextCalendar,int count){
		mPageTurnCount = count;
		isNextCalendar = nextCalendar;
		mIsAniamtionContorStaus = ANI_STATUS_ANIMATING;//start animation
		mIsYearChanged = false;
		mIsShoudBack = false;
		mMoveBackFlag = BACK_FLAG_NORMAL;
		mAniStepTan = 3.5f;
		mAniStepPxRatio = 3.5f;
		//呼出下个月时
		if(isNextCalendar){
			if(isFromRight){
				if(mIsUp){
					mXSign = -1;
					mYSign = -1;
				}else{
					mIsShoudBack = true;
					setPageTurnFromRightParam();
					mMoveBackFlag = BACK_FLAG_NEXTRIGHT;
				}
				mEffectType = 2;
			}else{
				if(mIsUp){
					mXSign = 1;
					mYSign = -1;
				}else{
					mIsShoudBack = true;
					setPageTurnFromLeftParam();
					mMoveBackFlag = BACK_FLAG_NEXTLEFT;
				}
				mEffectType = 1;
			}
		}else{//呼出上个月时
			if(isFromRight){
				if(!mIsUp){
					setPageTurnFromRightParam();
					mMoveBackFlag = BACK_FLAG_PRERIGHT;
				}else{
					mXSign = -1;
					mYSign = -1;
					mIsShoudBack = true;
				}
				mEffectType = 2;
			}else{
				if(!mIsUp){
					setPageTurnFromLeftParam();
					mMoveBackFlag = BACK_FLAG_PRELEFT;
				}else{
					mXSign = 1;
					mYSign = -1;
					mIsShoudBack = true;
				}
				mEffectType = 1;
			}
		}

		// The Handler and the Runnable are created once and reused by later turns.
		if(mAniHandler == null){
			mAniHandler = new Handler();
		}
		if(mAniRun == null){
			mAniRun = new Runnable(){
				@Override
				public void run(){
					// The ratio grows by 3 on each tick, so the motion speeds up. With a step of
					// 10 and a ratio of 3.5, the first tick uses 6.5: X moves by 32.5, truncated
					// by the int compound assignment, and Y by 3.5·10·6.5 = 227.5.
					mAniStepPxRatio += ANI_RATIO_PX_UNIT;
					mCurrX += mXSign * mAniStepPx * mAniStepPxRatio * 0.5f;
					mCurrY += mYSign * mAniStepTan * mAniStepPx * mAniStepPxRatio;
					currxtemp = mCurrX;
					imageview.setOnlyNextEnable(false);
					imageview.setOnlyMiddleEnable(false);
					// In the slope cases the view gets an X held at the edge bound, while mCurrX
					// keeps moving so the end checks below can still fire.
					if(mMoveBackFlag == BACK_FLAG_PRELEFT || mMoveBackFlag == BACK_FLAG_NEXTLEFT){
						mCurrY = (int) (mCurrYRef + mYSign * mAniStepTan * (mCurrXRef - mCurrX));
					    if(mCurrX <= PAGETURN_X_BOUND ){
							currxtemp = PAGETURN_X_BOUND;
							imageview.setOnlyMiddleEnable(true);
						}
					}else if (mMoveBackFlag == BACK_FLAG_PRERIGHT || mMoveBackFlag == BACK_FLAG_NEXTRIGHT){
						mCurrY = (int) (mCurrYRef + mYSign * mAniStepTan * (mCurrX - mCurrXRef));
						if (mCurrX >= PAGETURN_WIDTH - PAGETURN_X_BOUND){
							currxtemp = PAGETURN_WIDTH - PAGETURN_X_BOUND;
							imageview.setOnlyMiddleEnable(true);
						}
					}
					imageview.setParams(mEffectType, isFromRight, currxtemp, mCurrY);
					if(mCurrY <= -130 ){
						imageview.setShadowEnable(false);
					}else{
						imageview.setShadowEnable(true);
					}
					// Completing a next-month turn stops at Y < -800. Undoing one stops at Y ≥
					// 437. In either case it also stops when X leaves the range from -10 to just
					// below the width, and only completion calls changeYear.
					if(isNextCalendar){
						if(!mIsYearChanged && mCurrY <= -10){
							mIsYearChanged = true;
						}
						if(mIsShoudBack){
							if(mCurrY >= 437 || mCurrX <= -PAGETURN_X_BOUND ||mCurrX >= PAGETURN_WIDTH ){
								stopAnimator();
								return;
							}
						}else{
							if(mCurrY < -800 || mCurrX <= -PAGETURN_X_BOUND ||mCurrX >= PAGETURN_WIDTH ){
								stopAnimator();
								changeYear();
								return;
							}
						}
					}else{
						if(mIsShoudBack){
							if(mCurrY < -800 || mCurrX <= -PAGETURN_X_BOUND ||mCurrX >= PAGETURN_WIDTH ){
								stopAnimator();
								return;
							}
						}else{
							if(!mIsYearChanged && mCurrY > 400){
								mIsYearChanged = true;
							}
							// Slope-driven previous-month turns also end once Y reaches the page
							// height.
							if(mMoveBackFlag == BACK_FLAG_PRELEFT ||mMoveBackFlag == BACK_FLAG_PRERIGHT ||
									mMoveBackFlag == BACK_FLAG_NEXTLEFT ||mMoveBackFlag == BACK_FLAG_NEXTRIGHT){
								if(mCurrY >= PAGETURN_HEIGHT ){
									stopAnimator();
									changeYear();
									return;
								}
							}
							if(mCurrY >= 437 || mCurrX <= -PAGETURN_X_BOUND ||mCurrX >= PAGETURN_WIDTH ){
								stopAnimator();
								changeYear();
								return;
							}
						}
					}
					
					imageview.invalidate();
					// Without an end condition, the next frame is queued after 15 ms.
					mAniHandler.postDelayed(mAniRun, mAniTimeStep);
				}
			};
		}
		mAniHandler.post(mAniRun);
	}
	
	/**
	 * Finds the slope from the curl point to the corner at width and height. X is kept below the
	 * width, so the integer divisor is never zero. The division truncates: (277-477)/(400-480) =
	 * -200/-80 gives 2.
	 */
	private void setPageTurnFromRightParam(){
		mXSign = 1;
		mYSign = 1;
		if(mCurrX >= PAGETURN_WIDTH){
			mCurrX = PAGETURN_WIDTH - 1;
		}
		if(mCurrY == PAGETURN_HEIGHT){
			mCurrY = PAGETURN_HEIGHT + 1;
		}
		mAniStepTan = Math.abs((mCurrY - PAGETURN_HEIGHT)/(mCurrX - PAGETURN_WIDTH));
		mCurrXRef = mCurrX;
		mCurrYRef = mCurrY;
	}
	
	/**
	 * This is the same as the right side, but the slope is measured to the corner at 0 and the
	 * height. X is raised to 1 so the divisor is non-zero, and (100, 277) gives |-200/100| = 2.
	 */
	private void setPageTurnFromLeftParam(){
		mXSign = -1;
		mYSign = 1;
		if(mCurrX <= 0){
			mCurrX = 1;
		}
		if(mCurrY == PAGETURN_HEIGHT){
			mCurrY = PAGETURN_HEIGHT + 1;
		}
		mAniStepTan = Math.abs((mCurrY - PAGETURN_HEIGHT)/(mCurrX - 0));
		mCurrXRef = mCurrX;
		mCurrYRef = mCurrY;
	}
	
	/**
	 * 
	 * @return is under Calendar animation
	 */
	@Override
	public boolean getAnimatorStatus(){
		return mIsAniamtionContorStaus != ANI_STATUS_FREE;
	}
	
	
	/**
	 * stop Calendar Animation
	 */
	private void stopAnimator(){
		// A completed turn saves the new calendar. An undone turn steps the month opposite to the
		// drag and sets the counter one away from the count passed to startAnimator.
		if(!mIsShoudBack){
			dateItems.saveNewCalendar(isNextCalendar);
		}else{
			if(isNextCalendar){
				calendar.setAnimationCount(mPageTurnCount - 1);
				dateItems.preMonth();
			}else{
				calendar.setAnimationCount(mPageTurnCount + 1);
				dateItems.nextMonth();
			}
			if(mMothChageWhenDrag){
				dateItems.showYearMonth();
			}
		}
		dateItems.setVisibility(View.VISIBLE);
		imageview.setVisibility(View.GONE);
		imageview.setShadowEnable(true);
		dateItems.showFocus();
		// Removes the queued tick so that no frame runs after the stop.
		if( mAniHandler != null && mAniRun != null){
			mAniHandler.removeCallbacks(mAniRun);
		}
		mIsAniamtionContorStaus = ANI_STATUS_FREE;
		mAniStepPxRatio = 1.0f;
		calendar.setStartMove(false);
		mIsShoudBack = false;
		imageview.setOnlyNextEnable(false);
		imageview.setOnlyMiddleEnable(false);
	}
		
	
	/**
	 * Refreshes the year and month header and then stores the old calendar.
	 */
	private void changeYear(){
		dateItems.showYearMonth();
		dateItems.saveOldCalendar(true);
	}
}
