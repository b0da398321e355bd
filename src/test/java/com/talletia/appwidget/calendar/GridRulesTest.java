/*
 * Robolectric tests that drive the widget through the stub Launcher with taps, drags and
 * broadcasts, then read back the started intents, drawn bitmaps and text. The tap tests derive the
 * expected day from the weekday of the month's first day. The page-turn tests parse ShadowBitmap
 * descriptions of the drawn cells. The last test checks each Utils lookup against a theme package
 * that holds only some of the resources.
 */
package com.talletia.appwidget.calendar;

import static com.talletia.appwidget.calendar.Widgets.cell;
import static com.talletia.appwidget.calendar.Widgets.cellOf;
import static com.talletia.appwidget.calendar.Widgets.header;
import static com.talletia.appwidget.calendar.Widgets.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.view.View;

import com.talletia.stubs.Launcher;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

/** The rules of the month grid, the page turn, the month query and the theme look-ups. */
@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {

    /**
     * Matches each day cell drawn with calendar_date_normal in a shadow bitmap's description and
     * captures its x and y.
     */
    private static final Pattern DAY_CELL = Pattern.compile(
            "calendar_date_normal at \\((\\d+),(\\d+)\\)");
    private final Launcher host = new Launcher();

    /** The day of month of the calendar started by a tap, or 0 when none was. */
    private int tappedDay(int x, int y) {
        // Intents are compared by identity, so an unchanged lastStarted means the tap started
        // nothing. The beginTime extra is read in the default zone for its day of month.
        Intent before = host.lastStarted();
        host.tap(x, y);
        if (host.lastStarted() == before) {
            return 0;
        }
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(host.lastStarted().getLongExtra("beginTime", 0));
        return begin.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void aTapPicksItsCellUpToTheGridsEdges() {
        Calendar month = month(0);
        // start is the column of day 1, with Sunday as 0. Cell n holds day n + 1 - start, so cell
        // 6 holds 7 - start.
        int start = month.get(Calendar.DAY_OF_WEEK) - 1;
        host.place();
        // Cells 6 and 13 end the first two rows, cell 28 starts the fifth: all hold days of the
        // month. The grid's left edge is x 30; taps end a third of a cell short of its right.
        assertEquals(7 - start, tappedDay(429, 91));
        assertEquals(14 - start, tappedDay(429, 130));
        assertEquals(29 - start, tappedDay(31, 329));
        // x 431 is past the right end of the tap area and x 29 is left of the edge at 30, so
        // neither tap starts the calendar.
        assertEquals(0, tappedDay(431, 91));
        assertEquals(0, tappedDay(29, 329));
    }

    @Test
    public void onlyCellsOfTheMonthStartTheCalendar() {
        int offset = 0;
        // A month whose first day is not a Sunday has a cell before day 1 in the same row.
        while (month(offset).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            offset++;
        }
        Calendar month = month(offset);
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        host.place();
        Widgets.turn(host, offset);
        // The cells just before day 1 and just after the last day lie outside the month and must
        // start nothing.
        int[] leading = cell(cellOf(month, 1) - 1);
        int[] first = cell(cellOf(month, 1));
        int[] lastDay = cell(cellOf(month, last));
        int[] trailing = cell(cellOf(month, last) + 1);
        assertEquals(0, tappedDay(leading[0], leading[1]));
        assertEquals(1, tappedDay(first[0], first[1]));
        assertEquals(last, tappedDay(lastDay[0], lastDay[1]));
        assertEquals(0, tappedDay(trailing[0], trailing[1]));
    }

    /** Column of the first day and number of days drawn into the page turn's new page. */
    private int[] newPage(TypeBCalendarWidget widget) {
        TypeBCalendarWidgetDateItemCanvas dates = widget.findViewById(R.id.typeb_calendar_main_layout);
        Matcher cells = DAY_CELL.matcher(((ShadowBitmap) Shadow.extract(
                dates.getNewCalendarBitmap())).getDescription());
        int[] page = { -1, 0 };
        while (cells.find()) {
            if (page[1]++ == 0) {
                // Only the first match sets the column: x 92 gives (92 - 32) / 60 = 1, which is
                // Monday. page stays {-1, 0} when nothing was drawn.
                page[0] = (Integer.parseInt(cells.group(1)) - 32) / 60;
            }
        }
        return page;
    }

    /**
     * The expected page is the column of day 1, with Sunday as 0, and the month's length.
     */
    private static int[] pageOf(int year, int month) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        return new int[] { first.get(Calendar.DAY_OF_WEEK) - 1,
                first.getActualMaximum(Calendar.DAY_OF_MONTH) };
    }

    @Test
    public void thePageTurnDrawsTheNextPageAcrossTheYear() {
        TypeBCalendarWidget widget = host.place();
        int year = month(0).get(Calendar.YEAR);
        // From December, a drag whose values fall from 330 to 180 draws next year's January on the
        // new page, and one whose values rise draws December back. awaitPageTurn lets each turn
        // finish before the next drag.
        Widgets.turn(host, Widgets.offsetTo(year, Calendar.DECEMBER));
        host.drag(300, 330, 280, 230, 180);
        assertEquals(Arrays.toString(pageOf(year + 1, Calendar.JANUARY)),
                Arrays.toString(newPage(widget)));
        host.awaitPageTurn();
        host.drag(300, 130, 180, 230, 280);
        assertEquals(Arrays.toString(pageOf(year, Calendar.DECEMBER)),
                Arrays.toString(newPage(widget)));
        host.awaitPageTurn();
    }

    @Test
    public void aDragThatEndsTheOtherWayGivesTheMonthBack() {
        TypeBCalendarWidget widget = host.place();
        // The drag goes one way and then back, so the turn is undone: the header, the drawn days
        // and the visible grid all stay on this month.
        host.drag(300, 200, 260, 120, 120);
        host.awaitPageTurn();
        assertEquals(header(widget, month(0)), host.text(R.id.typeb_calendar_year_and_month));
        assertEquals(Widgets.days(month(0)), Widgets.drawnDays(host));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.typeb_calendar_main_layout)
                .getVisibility());
    }

    @Test
    public void theMonthQueryEndsBeforeTheNextMonthsFirstInstant() {
        Calendar month = month(0);
        long next = month(1).getTimeInMillis();
        // Events sit at next month's first instant, at one millisecond before it and at this
        // month's first instant. Only day 1 and the last day are marked, so the query ends before
        // next month starts.
        host.event(next, "next month", null);
        host.event(next - 1, "last instant", null);
        host.event(month.getTimeInMillis(), "first instant", null);
        host.place();
        assertEquals(Arrays.asList("1", String.valueOf(month.getActualMaximum(Calendar.DAY_OF_MONTH))),
                host.markedDays());
    }

    @Test
    public void themeLookUpsFallBackOnWhatThePackageLacks() {
        Context context = RuntimeEnvironment.getApplication();
        host.theme();
        String theme = Launcher.THEME_PACKAGE;
        // The theme package holds a month text color, which is returned. It lacks today's text
        // color, so the default 1 comes back.
        assertEquals(0xff1565c0, Utils.getColor(context, theme, "calendar_month_text_color", 1));
        assertEquals(1, Utils.getColor(context, theme, "calendar_today_text_color", 1));
        // calendar_aniamtion_kind is present with the value 0. calendar_line_offset_1 is absent,
        // so the default 7 is returned.
        assertEquals(0, Utils.getInterger(context, theme, "calendar_aniamtion_kind", 7));
        assertEquals(7, Utils.getInterger(context, theme, "calendar_line_offset_1", 7));
        String[] fallback = { "fallback" };
        // A missing array returns the very fallback object, as assertSame requires. A missing
        // drawable returns null, and a missing nine-patch returns the one passed in.
        assertSame(fallback, Utils.getStringArray(context, theme, "lunar_num_string_array", fallback));
        assertNull(Utils.getBackgroundDrawable(context, theme, "calendar_schday"));
        assertNotNull(Utils.getBackgroundDrawable(context, theme, "calendar_date_normal"));
        NinePatch own = new NinePatch(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.calendar_today), null, null);
        assertSame(own, Utils.getNinePatchDrawable(context, theme, "calendar_today", own));
        View view = new View(context);
        Utils.setBackgroundDrawable(view, theme, "calendar_widget_bg", R.drawable.calendar_widget_bg);
        assertNotNull(view.getBackground());
        // A package that is not installed gives the default, just as a missing resource does.
        assertEquals(1, Utils.getColor(context, "com.example.absent", "calendar_month_text_color", 1));
    }
}
