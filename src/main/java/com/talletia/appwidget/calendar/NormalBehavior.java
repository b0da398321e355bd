/*
 * Switches the calendar month without a page-turn effect. A vertical move past the touch threshold
 * sets the direction on the widget and marks the move as started. The animator call then steps the
 * widget's animation count and the date grid's month together, and shows the new year and month.
 * Dragging does nothing, and the animator always reports as not running.
 */
package com.talletia.appwidget.calendar;

public class NormalBehavior implements CalendarAnimationBehavior {

	private TypeBCalendarWidget calendar;
	private TypeBCalendarWidgetDateItemCanvas dateItems;
	private PagetTurnEffectView imageview;

	private int PAGETURN_WIDTH = 0;
	private int PAGETURN_HEIGHT = 0;
	private int HALF_VIEW_WIDTH = 0;
	private int TOUCH_THREHOLD = 0;

	NormalBehavior(TypeBCalendarWidget calendarWidget,
			TypeBCalendarWidgetDateItemCanvas dateItemCanvas,
			PagetTurnEffectView imageView, int pageTurnWidth,
			int pageTurnHeight, int halfViewWidth, int touchThreshold) {
		calendar = calendarWidget;
		dateItems = dateItemCanvas;
		imageview = imageView;
		PAGETURN_WIDTH = pageTurnWidth;
		PAGETURN_HEIGHT = pageTurnHeight;
		HALF_VIEW_WIDTH = halfViewWidth;
		TOUCH_THREHOLD = touchThreshold;
	}

	@Override
	public void startDrag(float currx, float curry, float mLastY,
			boolean nextCalendar, boolean startMove, int pageTurnCount) {
	}

	@Override
	public void startMove(float x, float dy) {
		// A downward move, such as dy 15 with threshold 10, goes to the previous month. A move
		// within plus or minus the threshold leaves the widget's state unchanged.
		if (dy > TOUCH_THREHOLD) {
			calendar.setIsNextCalendar(false);
			calendar.setStartMove(true);
		} else if (dy < -TOUCH_THREHOLD) {
			calendar.setIsNextCalendar(true);
			calendar.setStartMove(true);
		}
	}

	@Override
	public void startAnimator(boolean isNextCalendar, int mPageTurnCount) {
		if (isNextCalendar == true) {
			calendar.setAnimationCount(mPageTurnCount + 1);
			dateItems.nextMonth();
		} else {
			calendar.setAnimationCount(mPageTurnCount - 1);
			dateItems.preMonth();
		}
		dateItems.showYearMonth();
	}

	@Override
	public boolean getAnimatorStatus() {
		return false;
	}

}
