/*
 * Converts months and days into what the tests compare and where they touch: English header texts,
 * swipe counts, the 42 day numbers of a grid and widget coordinates of cells. Its arithmetic
 * assumes the grid the widget draws: six rows of seven Sunday-first cells, each 60 by 50 px, with
 * the first cell at widget x 30, y 80.
 */
package com.talletia.appwidget.calendar;

import android.view.View;

import com.talletia.stubs.Launcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the tests read off a placed widget, and where they touch it. */
final class Widgets {

    private Widgets() {
    }

    /** Midnight of the first day of the month offset months from the current one. */
    static Calendar month(int offset) {
        Calendar month = Calendar.getInstance();
        // The day is set to 1 before adding months, so an offset taken on the 31st never rolls
        // into the month after.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        month.add(Calendar.MONTH, offset);
        return month;
    }

    /** The English header of a month, "December 2026". */
    static String header(View widget, Calendar month) {
        // Uses the widget's default month names, so it fits only an English, unthemed widget; the
        // other tests compare those headers in their own way.
        return widget.getResources().getStringArray(R.array.calendar_month_string_array)[month
                .get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
    }

    /** Swipes from the current month to the month offset months away. */
    static void turn(Launcher host, int offset) {
        for (int i = 0; i < Math.abs(offset); i++) {
            host.swipe(offset > 0);
        }
    }

    /** Months from the current one to the given year and month (0-based). */
    static int offsetTo(int year, int month) {
        Calendar now = month(0);
        // For example, from March 2025 (month 2) to December 2026: 1·12 + 11 - 2 = 21 swipes up. A
        // negative result means swipes down.
        return (year - now.get(Calendar.YEAR)) * 12 + month - now.get(Calendar.MONTH);
    }

    /** Widget coordinates of the centre of grid cell index (0-41). */
    static int[] cell(int index) {
        // For index 41, column 6 gives x = 30 + 360 + 30 = 420 and row 5 gives y = 80 + 250 + 25 =
        // 355.
        return new int[] { 30 + index % 7 * 60 + 30, 80 + index / 7 * 50 + 25 };
    }

    /** The 42 day numbers that the grid of a month shows, the adjacent months' included. */
    static List<String> days(Calendar month) {
        Calendar day = (Calendar) month.clone();
        // Steps back to the Sunday on or before the 1st. A Tuesday 1st (DAY_OF_WEEK 3) goes back 2
        // days and a Sunday 1st goes back none, so the 1st is always in the first row.
        day.add(Calendar.DATE, -(month.get(Calendar.DAY_OF_WEEK) - 1));
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1)) {
            days.add(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        }
        return days;
    }

    /** The day numbers drawn into the grid, the first text of each cell. */
    static List<String> drawnDays(Launcher host) {
        List<String> days = new ArrayList<>();
        for (List<String> cell : host.grid()) {
            // This relies on the day number being the first text drawn in each cell, ahead of any
            // lunar text.
            days.add(cell.get(0));
        }
        return days;
    }

    /** The grid cell of a day of month. */
    static int cellOf(Calendar month, int day) {
        // Day 1 of a month that starts on a Tuesday is cell 2, which matches the order of days().
        return month.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
    }

    /** hour o'clock on a day of the month. */
    static long at(Calendar month, int day, int hour) {
        Calendar time = (Calendar) month.clone();
        time.set(Calendar.DAY_OF_MONTH, day);
        // Minutes and seconds stay at zero from the month, and a day past the month's length rolls
        // into the next month.
        time.set(Calendar.HOUR_OF_DAY, hour);
        return time.getTimeInMillis();
    }

    /** A time of day some days ago, such as the first start of a recurring event. */
    static long daysAgo(int days, int hour, int minute) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -days);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }
}
