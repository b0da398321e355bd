/*
 * Implements CalendarAnimationBehavior by holding the calendar widget, its date-item canvas, the
 * page-turn view and four size and threshold values. None of the stored values is read here. The
 * move, drag and animator callbacks have empty bodies, so calls to them change nothing, and the
 * status query returns false.
 */
package com.talletia.appwidget.calendar;

public class ScrollBehavior implements CalendarAnimationBehavior
{
    private TypeBCalendarWidget calendar;
    private TypeBCalendarWidgetDateItemCanvas dateItems;
    private PagetTurnEffectView imageview;

    private int PAGETURN_WIDTH = 0;
    private int PAGETURN_HEIGHT = 0;
    private int HALF_VIEW_WIDTH = 0;
    private int TOUCH_THREHOLD = 0;

    /**
     * Stores each argument as passed; no width, height or threshold value is checked or adjusted.
     */
    ScrollBehavior(TypeBCalendarWidget calendar,
            TypeBCalendarWidgetDateItemCanvas dateItems,
            PagetTurnEffectView imageview, int PAGETURN_WIDTH, int PAGETURN_HEIGHT,
            int HALF_VIEW_WIDTH, int TOUCH_THREHOLD) {
        super();
        this.calendar = calendar;
        this.dateItems = dateItems;
        this.imageview = imageview;
        this.PAGETURN_WIDTH = PAGETURN_WIDTH;
        this.PAGETURN_HEIGHT = PAGETURN_HEIGHT;
        this.HALF_VIEW_WIDTH = HALF_VIEW_WIDTH;
        this.TOUCH_THREHOLD = TOUCH_THREHOLD;
    }

    @Override
    public void startMove(float x, float dy){

    }

    @Override
    public void startDrag(float currx,float curry,float mLastY,boolean isNextCalendar, boolean mStartMove,
            int mPageTurnCount){

    }

    @Override
    public void startAnimator(boolean isNextCalendar, int mPageTurnCount){

    }

    @Override
    public boolean getAnimatorStatus(){
        // Always false, so a caller that checks this status never sees an animation running.
        return false;
    }
}
