/*
 * Robolectric tests that place a widget in the stub Launcher, fill the stub events provider and
 * read the agenda's title and time lines. Each test sets its events through agendaOf, which
 * returns the first title, and compares it with an event name or the no_schedule text. The weekly,
 * yearly and monthly cases build their rules from today's date, so they hold on any day the tests
 * run. The broadcast test waits a few seconds in real time.
 */
package com.talletia.appwidget.calendar;

import static com.talletia.appwidget.calendar.Widgets.daysAgo;
import static com.talletia.appwidget.calendar.Widgets.header;
import static com.talletia.appwidget.calendar.Widgets.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.talletia.stubs.EventsProvider;
import com.talletia.stubs.Launcher;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of today's agenda: which events count today, their order, the two lines. */
@RunWith(RobolectricTestRunner.class)
public class AgendaRulesTest {

    /**
     * RRULE weekday codes indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (value 1) maps to SU at
     * index 0.
     */
    private static final String[] DAY_CODES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
    private final Launcher host = new Launcher();
    private TypeBCalendarWidget widget;
    private String none;

    /**
     * A 24-hour clock makes times read as 08:05. none holds the text the agenda shows when no
     * event counts today.
     */
    @Before
    public void place() {
        host.use24Hour();
        widget = host.place();
        host.waitMs(500);
        none = widget.getContext().getString(R.string.no_schedule);
    }

    /** The agenda's first title once the calendar provider holds just these events. */
    private String agendaOf(Object... startsAndRules) {
        EventsProvider.register();
        for (int i = 0; i < startsAndRules.length; i += 2) {
            host.event((Long) startsAndRules[i], "E" + i / 2, (String) startsAndRules[i + 1]);
        }
        return host.text(R.id.typeb_calendar_schedule_title);
    }

    /**
     * Goes whole years back, shifts by days and sets hour 12 while leaving the minutes unchanged.
     * yearsAgo(4, 1) is one day later, so its yearly or monthly repeats fall tomorrow, not today.
     */
    private static long yearsAgo(int years, int days) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -years);
        start.add(Calendar.DATE, days);
        start.set(Calendar.HOUR_OF_DAY, 12);
        return start.getTimeInMillis();
    }

    @Test
    public void oneOffAndDailyEvents() {
        // A one-off a minute ahead shows and one a minute past does not, so events that have
        // already begun today are left out. A daily rule that began ten days back shows.
        long now = System.currentTimeMillis();
        assertEquals("E0", agendaOf(now + 60000, null));
        assertEquals(none, agendaOf(now - 60000, null));
        assertEquals("E0", agendaOf(daysAgo(10, 8, 0), "FREQ=DAILY"));
    }

    @Test
    public void weeklyEventsOnTheirDays() {
        Calendar today = Calendar.getInstance();
        // weekday runs from 0 for Sunday to 6 for Saturday, the same index DAY_CODES uses.
        int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
        boolean workday = weekday != 0 && weekday != 6;
        // The Monday-to-Friday rule shows only on workdays, and the rule on today's own code
        // always shows. A rule on tomorrow's code, for example TH when today is Wednesday, shows
        // nothing.
        assertEquals(workday ? "E0" : none, agendaOf(daysAgo(14, 8, 0),
                "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR"));
        assertEquals("E0", agendaOf(daysAgo(14, 8, 0), "FREQ=WEEKLY;WKST=SU;BYDAY="
                + DAY_CODES[weekday]));
        assertEquals(none, agendaOf(daysAgo(13, 8, 0), "FREQ=WEEKLY;WKST=SU;BYDAY="
                + DAY_CODES[(weekday + 1) % 7]));
    }

    @Test
    public void yearlyAndMonthlyEvents() {
        // Four years back keeps 29 February on a 29 February.
        assertEquals("E0", agendaOf(yearsAgo(4, 0), "FREQ=YEARLY;WKST=SU"));
        // One day later than four years back, the yearly repeat falls tomorrow, so the agenda is
        // empty.
        assertEquals(none, agendaOf(yearsAgo(4, 1), "FREQ=YEARLY;WKST=SU"));
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals("E0", agendaOf(yearsAgo(4, 0), "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + date));
        assertEquals(none, agendaOf(yearsAgo(4, 1), "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + date));
        // By weekday: the first start sits in the same grid cell of its own month as today does.
        Calendar same = month(-1);
        // Steps back from last month to a month whose first day has the current month's first
        // weekday and which is long enough for today's date. For example, when today is the 31st,
        // it needs a 31-day month.
        while (same.get(Calendar.DAY_OF_WEEK) != month(0).get(Calendar.DAY_OF_WEEK)
                || same.getActualMaximum(Calendar.DAY_OF_MONTH) < date) {
            same.add(Calendar.MONTH, -1);
        }
        assertEquals("E0", agendaOf(Widgets.at(same, date, 12), byWeekday(same, date)));
        // Picks the same weekday one week off: date 3 gives 10 and date 12 gives 5. Its BYDAY
        // number then names another week, which does not fall today.
        int otherWeek = date > 7 ? date - 7 : date + 7;
        assertEquals(none, agendaOf(Widgets.at(same, otherWeek, 12), byWeekday(same, otherWeek)));
    }

    /** A monthly rule by weekday, such as BYDAY=2TU for a second Tuesday. */
    private static String byWeekday(Calendar month, int date) {
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, date);
        return "FREQ=MONTHLY;WKST=SU;BYDAY=" + ((date - 1) / 7 + 1)
                + DAY_CODES[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void theAgendaIsOrderedByTimeOfDayEqualTimesAfter() {
        // The provider answers by first start, so the older event is read first.
        agendaOf(daysAgo(20, 14, 30), "FREQ=DAILY", daysAgo(10, 9, 0), "FREQ=DAILY");
        // The 9:00 event goes above the 14:30 one although the provider returned it second, so the
        // lines are sorted by time of day.
        assertEquals("E1", host.text(R.id.typeb_calendar_schedule_title));
        assertEquals("E0", host.text(R.id.typeb_calendar_schedule_title2));
        // With both events at 9:00, the provider's order stands and E0 stays first.
        agendaOf(daysAgo(20, 9, 0), "FREQ=DAILY", daysAgo(10, 9, 0), "FREQ=DAILY");
        assertEquals("E0", host.text(R.id.typeb_calendar_schedule_title));
        assertEquals("E1", host.text(R.id.typeb_calendar_schedule_title2));
    }

    @Test
    public void oneEventLeavesTheSecondLineEmpty() {
        // With a single event, the second time and title lines are empty and triangle2 is hidden.
        agendaOf(daysAgo(10, 8, 5), "FREQ=DAILY");
        assertEquals("08:05", host.text(R.id.typeb_calendar_schedule_time));
        assertEquals("", host.text(R.id.typeb_calendar_schedule_time2));
        assertEquals("", host.text(R.id.typeb_calendar_schedule_title2));
        assertFalse(host.shown(R.id.typeb_calendar_triangle2));
    }

    @Test
    public void timeBroadcastsReloadOnlyWhileNoMonthIsTurned() throws InterruptedException {
        // The event starts 2.5 s ahead, so after the 3 s sleep it has passed and any reload drops
        // it.
        assertEquals("E0", agendaOf(System.currentTimeMillis() + 2500, null));
        // The first broadcast after attaching reloads and starts the five-minute interval.
        host.broadcast(Intent.ACTION_TIME_TICK);
        // swipe(true) turns the grid to next month, as the header check shows. While the grid is
        // turned, ACTION_TIME_CHANGED does not reload, so E0 stays.
        host.swipe(true);
        Thread.sleep(3000);
        host.broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals("E0", host.text(R.id.typeb_calendar_schedule_title));
        assertEquals(header(widget, month(1)), host.text(R.id.typeb_calendar_year_and_month));
        host.swipe(false);
        // Back on this month, a tick inside the five-minute interval does not reload, but
        // ACTION_TIME_CHANGED does, and the past event disappears.
        host.broadcast(Intent.ACTION_TIME_TICK);
        assertEquals("E0", host.text(R.id.typeb_calendar_schedule_title));
        host.broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(none, host.text(R.id.typeb_calendar_schedule_title));
    }
}
