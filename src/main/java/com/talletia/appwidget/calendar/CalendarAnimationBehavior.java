/*
 * Declares the hooks a calendar page change passes through: move detection, dragging, running the
 * animator, and reporting animator status.
 */
package com.talletia.appwidget.calendar;

public interface CalendarAnimationBehavior{
	public void startMove(float mLastX, float dy);
	public void startDrag(float currx, float curry, float mLastY,
			boolean nextCalendar, boolean startMove, int pageTurnCount);
	public void startAnimator(boolean isNextCalendar, int mPageTurnCount);
	public boolean getAnimatorStatus();
}
