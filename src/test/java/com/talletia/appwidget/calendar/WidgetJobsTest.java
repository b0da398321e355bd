/*
 * Drives the calendar widget through the Launcher host one behaviour at a time, and reads back
 * view texts, visibilities, the drawn grid and started activities. Each test sets its data first
 * (events, settings, locale, theme), then calls place(), then acts through taps, drags, broadcasts
 * and looper waits. place() and every touch or insert end in a settle, so the checks that follow
 * see what is due now. Only waitMs moves the looper clock, so anything the widget schedules later
 * shows up only after a wait.
 */
package com.talletia.appwidget.calendar;

import static com.talletia.appwidget.calendar.Widgets.header;
import static com.talletia.appwidget.calendar.Widgets.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.CalendarContract.Events;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.stubs.Launcher;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test for each thing the widget does, placed as the launcher stand-in places it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own host, and the host's
     * constructor registers a new, empty events provider.
     */
    private final Launcher host = new Launcher();

    @Test
    public void placingShowsTheMonthAndQueriesTheAgendaAfterHalfASecond() {
        // A daily rule that began ten days ago has an occurrence today whatever the date of the
        // run, so the agenda has something to show.
        host.event(Widgets.daysAgo(10, 8, 0), "Gym", "FREQ=DAILY");
        TypeBCalendarWidget widget = host.place();
        // Right after placing, the header already shows the current month, while the agenda still
        // shows the loading view and an empty title.
        assertEquals(header(widget, month(0)), host.text(R.id.typeb_calendar_year_and_month));
        assertTrue(host.shown(R.id.typeb_calendar_loading));
        assertEquals("", host.text(R.id.typeb_calendar_schedule_title));
        // place() only settled what was due at once; the title fills only after the looper clock
        // has moved 500 ms.
        host.waitMs(500);
        assertFalse(host.shown(R.id.typeb_calendar_loading));
        assertEquals("Gym", host.text(R.id.typeb_calendar_schedule_title));
    }

    @Test
    public void theGridDrawsTheMonthWithLunarTextsUnlessTheSettingIsFalse() {
        host.place();
        // offsetTo counts the months from now to December 2026 and turn swipes that many times, so
        // the test holds in any current month.
        Widgets.turn(host, Widgets.offsetTo(2026, Calendar.DECEMBER));
        List<List<String>> cells = host.grid();
        // December 2026 starts on a Tuesday: November's 29 and 30 before it, January's 1-9 after.
        assertEquals(Arrays.asList("29"), cells.get(0));
        // Days of the adjacent months carry only their day number, with no second text.
        assertEquals(Arrays.asList("30"), cells.get(1));
        // December 1 lands in cell 2 because cellOf gives DAY_OF_WEEK 3 (Tuesday) - 1 + 1 - 1 = 2;
        // likewise the 25th is 2 + 24 = 26, the 31st is 32, and January fills 33 to 41.
        assertEquals(Arrays.asList("1", "廿三"), cells.get(2));
        assertEquals(Arrays.asList("7", "大雪"), cells.get(8));
        assertEquals(Arrays.asList("9", "冬月"), cells.get(10));
        assertEquals(Arrays.asList("15", "初七"), cells.get(16));
        assertEquals(Arrays.asList("25", "圣诞节"), cells.get(26));
        assertEquals(Arrays.asList("31", "廿三"), cells.get(32));
        assertEquals(Arrays.asList("1"), cells.get(33));
        assertEquals(Arrays.asList("9"), cells.get(41));
        // No settle and no new place() follow, so the next draw of the date view alone must drop
        // the lunar texts.
        host.lunarOff();
        cells = host.grid();
        assertEquals(Arrays.asList("1"), cells.get(2));
        assertEquals(Arrays.asList("25"), cells.get(26));
    }

    @Test
    public void daysWithEventsCarryTheMarkerAndAnInsertQueriesAgain() {
        Calendar month = month(0);
        // One-off events (null rule) at noon on the 3rd and the 20th of the current month.
        host.event(Widgets.at(month, 3, 12), "A", null);
        host.event(Widgets.at(month, 20, 12), "B", null);
        host.place();
        assertEquals(Arrays.asList("3", "20"), host.markedDays());
        // event() inserts and settles; the marker for the 10th appears without placing again, so
        // the provider's change notice must make the widget query again.
        host.event(Widgets.at(month, 10, 12), "C", null);
        assertEquals(Arrays.asList("3", "10", "20"), host.markedDays());
    }

    @Test
    public void todaysAgendaShowsNoneThenTwoWithTimesThenTheMoreText() {
        // With the 24-hour setting the times read 09:00 and 14:30.
        host.use24Hour();
        TypeBCalendarWidget widget = host.place();
        host.waitMs(500);
        assertEquals(widget.getContext().getString(R.string.no_schedule),
                host.text(R.id.typeb_calendar_schedule_title));
        host.event(Widgets.daysAgo(10, 14, 30), "Review", "FREQ=DAILY");
        // Standup is inserted after Review but must take the first line, so the lines follow time
        // of day, not insert order.
        host.event(Widgets.daysAgo(10, 9, 0), "Standup", "FREQ=DAILY");
        assertEquals("09:00", host.text(R.id.typeb_calendar_schedule_time));
        assertEquals("Standup", host.text(R.id.typeb_calendar_schedule_title));
        assertEquals("14:30", host.text(R.id.typeb_calendar_schedule_time2));
        assertEquals("Review", host.text(R.id.typeb_calendar_schedule_title2));
        assertTrue(host.shown(R.id.typeb_calendar_triangle2));
        // A third occurrence today keeps the earliest event on the first line and turns the second
        // line into the more text with an empty time.
        host.event(Widgets.daysAgo(10, 11, 0), "Lunch", "FREQ=DAILY");
        assertEquals("Standup", host.text(R.id.typeb_calendar_schedule_title));
        assertEquals("", host.text(R.id.typeb_calendar_schedule_time2));
        assertEquals(widget.getContext().getString(R.string.more_schedule),
                host.text(R.id.typeb_calendar_schedule_title2));
    }

    @Test
    public void swipingTurnsMonthsWithThePageTurnOrAtOnce() {
        TypeBCalendarWidget widget = host.place();
        // Kind 1, the widget's own: the header follows when the page turn has run to its end.
        host.drag(300, 330, 280, 230, 180);
        assertTrue(host.shown(R.id.imageview));
        assertEquals(header(widget, month(0)), host.text(R.id.typeb_calendar_year_and_month));
        // The anonymous canvas draws nothing and only counts drawVertices calls; a count above
        // zero shows that the running turn draws a vertex mesh.
        int[] curlMeshes = { 0 };
        widget.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawVertices(VertexMode mode, int vertexCount, float[] verts,
                    int vertOffset, float[] texs, int texOffset, int[] colors, int colorOffset,
                    short[] indices, int indexOffset, int indexCount, Paint paint) {
                curlMeshes[0]++;
            }
        });
        assertTrue(curlMeshes[0] > 0);
        host.awaitPageTurn();
        assertEquals(header(widget, month(1)), host.text(R.id.typeb_calendar_year_and_month));
        // From month(1), two swipes down reach month(-1).
        host.swipe(false);
        host.swipe(false);
        assertEquals(header(widget, month(-1)), host.text(R.id.typeb_calendar_year_and_month));
        // Kind 0, from the theme stand-in: the month switches as the finger lifts.
        host.theme();
        // After theme() a new widget is placed and the host drives it; the old widget stays in its
        // own Activity.
        widget = host.place();
        host.drag(300, 330, 280, 230, 180);
        assertFalse(host.shown(R.id.imageview));
        // The theme's month names differ from the widget's own names, so only the trailing year
        // and the drawn days are compared.
        assertTrue(host.text(R.id.typeb_calendar_year_and_month)
                .endsWith(" " + month(1).get(Calendar.YEAR)));
        assertEquals(Widgets.days(month(1)), Widgets.drawnDays(host));
    }

    @Test
    public void inLandscapeTouchesTicksAndCalendarChangesLeaveTheWidgetAsItIs() {
        // Set before place(), so the widget is inflated in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        host.place();
        host.tap(240, 430);
        host.drag(300, 330, 280, 230, 180);
        host.broadcast(Intent.ACTION_TIME_TICK);
        host.event(System.currentTimeMillis(), "Gym", null);
        // None of the tap, drag, tick or provider change may start an activity.
        assertNull(host.lastStarted());
    }

    @Test
    public void theTodayButtonShowsTheCurrentMonthAgain() {
        TypeBCalendarWidget widget = host.place();
        // Two swipes up reach month(2).
        host.swipe(true);
        host.swipe(true);
        assertEquals(header(widget, month(2)), host.text(R.id.typeb_calendar_year_and_month));
        // (400, 25) lies in the header row, above the grid, which starts at y = 80 in
        // Widgets.cell.
        host.tap(400, 25);
        assertEquals(header(widget, month(0)), host.text(R.id.typeb_calendar_year_and_month));
        // The grid must follow the header back to the current month, not only the header text.
        assertEquals(Widgets.days(month(0)), Widgets.drawnDays(host));
    }

    @Test
    public void tappingADayStartsTheCalendarAtThatDayAndTheAgendaAtNow() {
        Calendar month = month(0);
        host.place();
        // For example, if the month starts on a Wednesday (DAY_OF_WEEK 4), cellOf gives 3 + 9 =
        // 12, and cell(12) is (30 + 5·60 + 30, 80 + 1·50 + 25) = (360, 155).
        int[] tenth = Widgets.cell(Widgets.cellOf(month, 10));
        host.tap(tenth[0], tenth[1]);
        Intent started = host.lastStarted();
        assertEquals(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"),
                started.getComponent());
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(started.getLongExtra("beginTime", 0));
        assertEquals(month.get(Calendar.MONTH), begin.get(Calendar.MONTH));
        assertEquals(10, begin.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        // Only the date comes from the tapped day, and hour and minute are now's; they are
        // compared in minutes, with a tolerance of 1 in case the tap falls across a minute
        // boundary.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
                begin.get(Calendar.HOUR_OF_DAY) * 60 + begin.get(Calendar.MINUTE), 1);
        // A month's first day lies in cell 6 at the latest, so even a 31-day month ends by cell 36
        // and cell 41 always holds a day of the next month. Tapping it starts nothing, so
        // lastStarted stays the same Intent.
        int[] greyed = Widgets.cell(41);
        host.tap(greyed[0], greyed[1]);
        assertSame(started, host.lastStarted());
        // (240, 430) lies below the six grid rows, which end at 80 + 6·50 = 380. It starts the
        // calendar at the current time, within 5 s.
        host.tap(240, 430);
        assertEquals(System.currentTimeMillis(), host.lastStarted().getLongExtra("beginTime", 0),
                5000);
    }

    @Test
    public void aThemePackageGivesColoursAndNamesAndWhatItLacksFallsBack() {
        host.theme();
        TypeBCalendarWidget widget = host.place();
        TextView header = widget.findViewById(R.id.typeb_calendar_year_and_month);
        // The header colour comes from the theme package.
        assertEquals(0xffc62828, header.getCurrentTextColor());
        String[] themeMonths = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP",
                "OCT", "NOV", "DEC" };
        assertEquals(themeMonths[month(0).get(Calendar.MONTH)] + " " + month(0).get(Calendar.YEAR),
                header.getText().toString());
        // The theme gives no colour for the time text, so the widget's own resource colour
        // applies.
        assertEquals(widget.getResources().getColor(R.color.calendar_schedule_text_color),
                ((TextView) widget.findViewById(R.id.typeb_calendar_schedule_time))
                        .getCurrentTextColor());
    }

    @Test
    public void inChineseTheHeaderPutsTheYearFirst() {
        // Set before place(), so the widget is inflated with Chinese resources.
        host.locale("zh");
        TypeBCalendarWidget widget = host.place();
        String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
                "十月", "十一月", "十二月" };
        assertEquals(month(0).get(Calendar.YEAR) + "年 " + months[month(0).get(Calendar.MONTH)],
                host.text(R.id.typeb_calendar_year_and_month));
    }

    @Test
    public void detachingUnregistersAndTellsTheHostAndAttachingRegistersAgain() {
        TypeBCalendarWidget widget = host.place();
        int[] deletes = { 0 };
        // Replaces the host's printing callback with a counter.
        widget.setWidgetDeleteCallback(() -> deletes[0]++);
        // While the widget is attached, one receiver of the widget's own classes is registered,
        // and two observers watch the events URI.
        assertEquals(1, receivers());
        assertEquals(2, observers());
        // The parent is kept so that the same view can be attached again after remove().
        ViewGroup screen = (ViewGroup) widget.getParent();
        // remove() clears disappearing children, so the detach runs at once: it unregisters
        // everything and calls the delete callback once.
        host.remove();
        assertEquals(0, receivers());
        assertEquals(0, observers());
        assertEquals(1, deletes[0]);
        // Calling onDelete after detaching fires the callback a second time, and with nothing left
        // to unregister it does not throw.
        widget.onDelete();
        assertEquals(0, receivers());
        assertEquals(2, deletes[0]);
        screen.addView(widget);
        // The settle runs what attaching posts, before the counts are read.
        host.settle();
        assertEquals(1, receivers());
        assertEquals(2, observers());
    }

    /**
     * Counts by class-name prefix, so nested and anonymous classes such as TypeBCalendarWidget$1
     * are counted as the widget's own.
     */
    private long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName()
                        .startsWith(TypeBCalendarWidget.class.getName()))
                .count();
    }

    /**
     * Counts only observers of exactly Events.CONTENT_URI, the URI that the provider notifies on
     * insert.
     */
    private int observers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Events.CONTENT_URI).size();
    }

    @Test
    public void theStoredThemePackageNameElseTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the default_theme_package string is returned.
        assertEquals(context.getString(R.string.default_theme_package),
                Utils.getThemePackageName(context));
        Utils.setThemePackageName(context, "com.example.theme");
        assertEquals("com.example.theme", Utils.getThemePackageName(context));
    }
}
