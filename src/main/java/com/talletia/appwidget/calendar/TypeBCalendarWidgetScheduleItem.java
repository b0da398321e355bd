/*
 * Loads the start times of calendar events in one month through an asynchronous content query.
 * Each start time becomes a zero-based cell index in a month grid whose first cell is the Sunday
 * on or before the 1st. getMonthSchedule builds the month's time range and selection, query starts
 * it on the QueryHandler, and onQueryComplete fills eventTimes and then calls setDates on the date
 * view. init creates the handler and registers an observer that repeats the query for the stored
 * year and month whenever events change; unregisterContentObserver undoes that registration. The
 * date view must be set through setSDateItemView before any query completes.
 */
package com.talletia.appwidget.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.LinkedList;

public class TypeBCalendarWidgetScheduleItem extends LinearLayout {

    protected static final int QUERY_TOKEN = 0;

    private static final String[] CALENDAR_PROJECTION = new String[] {
        Events.DTSTART, Events.DTEND };

    private static final int DTSTART_COLOUM = 0;

    private static final int DTEND_COLOUM = 1;

    protected QueryHandler mQueryHandler;

    private int year;

    private int month;

    /**
     * Holds one entry per event in ascending start-time order, so a day with several events
     * appears several times. It is cleared and rebuilt on every completed query.
     */
    private LinkedList<Integer> eventTimes = new LinkedList<Integer>() {
    };

    private boolean mRegisterObserver = false;

    private static final String TAG = "TypeBCalendarWidgetScheduleItem";

    /**
     * The Handler binds to the looper of the thread that creates this view, so onChange runs there
     * and reloads with the last requested year and month.
     */
    private ContentObserver mCalendarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            getMonthSchedule(year, month);
        }
    };

    private TypeBCalendarWidgetDateItemCanvas mDateItemView;

    public TypeBCalendarWidgetScheduleItem(Context context, int y, int m) {
        super(context);
        this.year = y;
        this.month = m;
        init(context);
    }

    /**
     * Leaves year, month and the query handler unset, so init must run before getMonthSchedule.
     */
    public TypeBCalendarWidgetScheduleItem(Context context) {
        super(context);
    }

    public void init(Context context) {
        if (mQueryHandler == null)
        {
            mQueryHandler = new QueryHandler(context.getContentResolver());            
        }
        
        // The flag keeps repeated init calls from registering the same observer twice. Passing
        // true for descendants means a change under any event URI triggers a reload.
        if (!mRegisterObserver) {
            context.getContentResolver().registerContentObserver(
                resolveUri(), true, mCalendarObserver);
            mRegisterObserver = true;
        }
    }

    /**
     * month is zero-based, as in Calendar.MONTH. The range runs from midnight on the 1st to
     * midnight on the last day plus 86400000 ms. For a 30-day month, that is the 1st of this month
     * up to the 1st of the next.
     */
    public void getMonthSchedule(int y, int m) {
        year = y;
        month = m;

        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month);
        // The day is set to 1 along with the other fields before any time is computed. Without it,
        // a current day such as 31 would roll a shorter month over into the next one.
        ca.set(Calendar.DATE, 1);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        long startTime = ca.getTimeInMillis();

        int endDay = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
        ca.set(Calendar.DATE, endDay);
        long endTime = ca.getTimeInMillis();

        final long MILLION_SECONDS_OF_DATE = 86400000;
        long oneday = MILLION_SECONDS_OF_DATE; // one day ms

        endTime = endTime + oneday;
        String selection = getSelection(startTime, endTime);

        query(selection);
    }

    /**
     * Matches events by start time only, in a half-open range: the start is included and the end
     * excluded. An event that begins before the 1st but runs into the month is not returned.
     */
    private String getSelection(long start, long end) {
        StringBuilder selection = new StringBuilder();

        selection.append(CalendarContract.Events.DTSTART).append(">=").append(
            start);
        selection.append(" AND ");
        selection.append(CalendarContract.Events.DTSTART).append("<").append(
            end);

        return selection.toString();
    }

    protected Uri resolveUri() {
        return Events.CONTENT_URI;
    }

    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {

        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            
            synchronized (this) {
                eventTimes.clear();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        eventTimes.add(getDayIndex(
                            cursor.getLong(DTSTART_COLOUM)));
                    }
                    mDateItemView.setDates(year, month);

                } else {
                    Log.e(TAG, "query calender error");              
                    mDateItemView.setDates(year, month);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
    }

    private void query(String selection) {
        Uri uri = resolveUri();
        // Cancelling the same token first drops an earlier query that has not yet started, so a
        // quick month change does not deliver the older month's results.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, uri, CALENDAR_PROJECTION,
            selection, null, Events.DTSTART + " ASC");
    }

    /**
     * Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and startPosition is 3, so an event on
     * the 10th gives 10 + 3 - 1 = 12. The date is read in the default time zone; year and month
     * come from the fields, not from the time.
     */
    private int getDayIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);

        int startPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.setTimeInMillis(time);
        final int date = calendar.get(Calendar.DATE);

        int index = date + startPosition - 1;

        return index;
    }

    public void unregisterContentObserver() {
        if (mCalendarObserver != null && mRegisterObserver) {
            getContext().getContentResolver().unregisterContentObserver(
                mCalendarObserver);
            mRegisterObserver = false;
        }
    }

    /**
     * Returns the live list, which the next completed query clears and refills.
     */
    public LinkedList<Integer> getEventTimes() {
        return eventTimes;
    }

    public void setSDateItemView(TypeBCalendarWidgetDateItemCanvas dateItemView) {
        this.mDateItemView = dateItemView;
    }



}
