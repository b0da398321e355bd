/*
 * Checks CalendarConvertTools against known dates using the application's own resource arrays.
 * Each Time is built only from the year, the 0-based month and monthDay, the fields the tools
 * read. The tests compare exact strings, so changing an entry in one of those resource arrays
 * breaks them.
 */
package com.talletia.appwidget.calendar;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lunar dates, festivals, holidays and solar terms, asked as the grid asks them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarConvertToolsTest {

    private final CalendarConvertTools tools =
            new CalendarConvertTools(RuntimeEnvironment.getApplication());

    /**
     * Parses yyyy-mm-dd and lowers the month by one for Time's 0-based field. Hour and zone stay
     * unset because the tools never read them.
     */
    private static Time day(String date) {
        String[] parts = date.split("-");
        Time time = new Time();
        time.year = Integer.parseInt(parts[0]);
        time.month = Integer.parseInt(parts[1]) - 1;
        time.monthDay = Integer.parseInt(parts[2]);
        return time;
    }

    /**
     * The date is passed as the failure message, so a failing case names its date.
     */
    private void assertFestivals(String festival, String... dates) {
        for (String date : dates) {
            assertEquals(date, festival, tools.getChineseFestivalFromSolar(day(date)));
        }
    }

    @Test
    public void lunarFestivalsIncludingNewYearsEve() {
        assertFestivals("除夕", "2026-02-16", "2027-02-05");
        assertFestivals("春节", "2026-02-17", "2027-02-06");
        assertFestivals("元宵", "2026-03-03");
        assertFestivals("端午", "2026-06-19");
        assertFestivals("七夕", "2026-08-19");
        assertFestivals("中秋", "2026-09-25");
        assertFestivals("重阳", "2026-10-18");
        assertFestivals("腊八", "2027-01-15");
        // 2025 has a leap sixth month: its seventh day is no 七夕.
        assertFestivals("", "2025-07-31", "2026-12-15");
    }

    @Test
    public void lunarMonthNamesOnTheirFirstDaysElseTheDay() {
        // 2025-07-25 opens the leap sixth month. 2026-12-09 opens month 11 and 2026-02-17 opens
        // month 1, and both take their special names, not numbers.
        assertEquals("闰六月", tools.getLunarStringFromSolar(day("2025-07-25")));
        assertEquals("冬月", tools.getLunarStringFromSolar(day("2026-12-09")));
        assertEquals("正月", tools.getLunarStringFromSolar(day("2026-02-17")));
        assertEquals("初七", tools.getLunarStringFromSolar(day("2026-12-15")));
        assertEquals("三十", tools.getLunarStringFromSolar(day("2026-01-18")));
        assertEquals("二十", tools.getLunarStringFromSolar(day("2026-12-28")));
        assertEquals("廿三", tools.getLunarStringFromSolar(day("2026-12-31")));
        assertEquals("十一", tools.getLunarStringFromSolar(day("2026-12-19")));
    }

    @Test
    public void solarTermsAndHolidays() {
        assertEquals("立春", tools.getTermStringFromSolarDate(day("2026-02-04")));
        assertEquals("清明", tools.getTermStringFromSolarDate(day("2026-04-05")));
        assertEquals("大雪", tools.getTermStringFromSolarDate(day("2026-12-07")));
        assertEquals("冬至", tools.getTermStringFromSolarDate(day("2026-12-22")));
        assertEquals("元旦", tools.getChnHolFromSolor(day("2026-01-01")));
        assertEquals("国庆节", tools.getChnHolFromSolor(day("2026-10-01")));
        assertEquals("", tools.getTermStringFromSolarDate(day("2026-12-15")));
        assertEquals("", tools.getChnHolFromSolor(day("2026-12-15")));
    }

    @Test
    public void outsideTheDataNothingApplies() {
        // 1900-01-30 is the day before the data's first lunar new year. 1900-01-31, the first day
        // inside the data, already gives 春节.
        assertEquals("", tools.getLunarStringFromSolar(day("1900-01-30")));
        assertEquals("", tools.getChineseFestivalFromSolar(day("2101-01-01")));
        // 2101 lies past LAST_YEAR, so the term and holiday methods stop at the year check and the
        // lunar methods at LAST_DAY.
        assertEquals("", tools.getTermStringFromSolarDate(day("2101-01-05")));
        assertEquals("", tools.getChnHolFromSolor(day("1899-01-01")));
        assertEquals("春节", tools.getChineseFestivalFromSolar(day("1900-01-31")));
    }
}
