/*
 * Converts a solar date, read only from the year, 0-based month and monthDay of a Time, into the
 * strings a month grid prints: the lunar day or month name, the lunar festival, the fixed holiday
 * and the solar term. The constructor loads five resource string arrays once, and every public
 * method indexes into them. The two lunar methods go through toLunar, which turns the date into a
 * UTC day count with utcDay and then walks LUNAR_INFO year by year and month by month. Holidays
 * and terms read only the solar fields and the static tables. No method changes any state, so
 * calls may come in any order.
 */
package com.talletia.appwidget.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lunar dates, festivals, holidays and solar terms of a solar date, for the month grid. Each
 * method reads the date from year, month (0-based) and monthDay, and returns "" when nothing
 * applies, or when the date lies outside the data (lunar dates from 1900-01-31, solar terms from
 * 1900, both to 2100).
 */
public class CalendarConvertTools {
	/**
	 * The published lunar data for 1900-2100, one entry a lunar year. Bits 15 down to 4 are set
	 * for the months 1 to 12 that have 30 days (else 29), bits 3-0 name the leap month (0 none),
	 * and bit 16 is set when the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
		0x0d520, // 2100
	};

	/**
	 * The published solar-term days for 1900-2100, one string a year. Each of its six groups of
	 * five hex digits, read as a decimal number, gives the days of four terms in the digits 1, 2,
	 * 1, 2: the two terms of one month and the two of the next, from 小寒 on.
	 */
	private static final String[] TERM_INFO = {
		"9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", "97bcf97c3598082c95f8c965cc920f", // 1900-1902
		"97bd0b06bdb0722c965ce1cfcc920f", "b027097bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", // 1903-1905
		"97bcf97c359801ec95f8c965cc920f", "97bd0b06bdb0722c965ce1cfcc920f", "b027097bd097c36b0b6fc9274c91aa", // 1906-1908
		"97b6b97bd19801ec9210c965cc920e", "97bcf97c359801ec95f8c965cc920f", "97bd0b06bdb0722c965ce1cfcc920f", // 1909-1911
		"b027097bd097c36b0b6fc9274c91aa", "9778397bd19801ec9210c965cc920e", "97b6b97bd19801ec95f8c965cc920f", // 1912-1914
		"97bd09801d98082c95f8e1cfcc920f", "97bd097bd097c36b0b6fc9210c8dc2", "9778397bd197c36c9210c9274c91aa", // 1915-1917
		"97b6b97bd19801ec95f8c965cc920e", "97bd09801d98082c95f8e1cfcc920f", "97bd097bd097c36b0b6fc9210c8dc2", // 1918-1920
		"9778397bd097c36c9210c9274c91aa", "97b6b97bd19801ec95f8c965cc920e", "97bcf97c3598082c95f8e1cfcc920f", // 1921-1923
		"97bd097bd097c36b0b6fc9210c8dc2", "9778397bd097c36c9210c9274c91aa", "97b6b97bd19801ec9210c965cc920e", // 1924-1926
		"97bcf97c3598082c95f8c965cc920f", "97bd097bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 1927-1929
		"97b6b97bd19801ec9210c965cc920e", "97bcf97c3598082c95f8c965cc920f", "97bd097bd097c35b0b6fc920fb0722", // 1930-1932
		"9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", "97bcf97c359801ec95f8c965cc920f", // 1933-1935
		"97bd097bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", // 1936-1938
		"97bcf97c359801ec95f8c965cc920f", "97bd097bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 1939-1941
		"97b6b97bd19801ec9210c965cc920e", "97bcf97c359801ec95f8c965cc920f", "97bd097bd07f595b0b6fc920fb0722", // 1942-1944
		"9778397bd097c36b0b6fc9210c8dc2", "9778397bd19801ec9210c9274c920e", "97b6b97bd19801ec95f8c965cc920f", // 1945-1947
		"97bd07f5307f595b0b0bc920fb0722", "7f0e397bd097c36b0b6fc9210c8dc2", "9778397bd097c36c9210c9274c920e", // 1948-1950
		"97b6b97bd19801ec95f8c965cc920f", "97bd07f5307f595b0b0bc920fb0722", "7f0e397bd097c36b0b6fc9210c8dc2", // 1951-1953
		"9778397bd097c36c9210c9274c91aa", "97b6b97bd19801ec9210c965cc920e", "97bd07f1487f595b0b0bc920fb0722", // 1954-1956
		"7f0e397bd097c36b0b6fc9210c8dc2", "9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", // 1957-1959
		"97bcf7f1487f595b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 1960-1962
		"97b6b97bd19801ec9210c965cc920e", "97bcf7f1487f595b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", // 1963-1965
		"9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", "97bcf7f1487f531b0b0bb0b6fb0722", // 1966-1968
		"7f0e397bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", "97b6b97bd19801ec9210c965cc920e", // 1969-1971
		"97bcf7f1487f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 1972-1974
		"97b6b97bd19801ec9210c9274c920e", "97bcf7f0e47f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b0bc920fb0722", // 1975-1977
		"9778397bd097c36b0b6fc9210c91aa", "97b6b97bd197c36c9210c9274c920e", "97bcf7f0e47f531b0b0bb0b6fb0722", // 1978-1980
		"7f0e397bd07f595b0b0bc920fb0722", "9778397bd097c36b0b6fc9210c8dc2", "9778397bd097c36c9210c9274c920e", // 1981-1983
		"97b6b7f0e47f531b0723b0b6fb0722", "7f0e37f5307f595b0b0bc920fb0722", "7f0e397bd097c36b0b6fc9210c8dc2", // 1984-1986
		"9778397bd097c36b0b70c9274c91aa", "97b6b7f0e47f531b0723b0b6fb0721", "7f0e37f1487f595b0b0bb0b6fb0722", // 1987-1989
		"7f0e397bd097c35b0b6fc9210c8dc2", "9778397bd097c36b0b6fc9274c91aa", "97b6b7f0e47f531b0723b0b6fb0721", // 1990-1992
		"7f0e27f1487f595b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 1993-1995
		"97b6b7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", // 1996-1998
		"9778397bd097c36b0b6fc9274c91aa", "97b6b7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", // 1999-2001
		"7f0e397bd097c35b0b6fc920fb0722", "9778397bd097c36b0b6fc9274c91aa", "97b6b7f0e47f531b0723b0b6fb0721", // 2002-2004
		"7f0e27f1487f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b0bc920fb0722", "9778397bd097c36b0b6fc9274c91aa", // 2005-2007
		"97b6b7f0e47f531b0723b0787b0721", "7f0e27f0e47f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b0bc920fb0722", // 2008-2010
		"9778397bd097c36b0b6fc9210c91aa", "97b6b7f0e47f149b0723b0787b0721", "7f0e27f0e47f531b0723b0b6fb0722", // 2011-2013
		"7f0e397bd07f595b0b0bc920fb0722", "9778397bd097c36b0b6fc9210c8dc2", "977837f0e37f149b0723b0787b0721", // 2014-2016
		"7f07e7f0e47f531b0723b0b6fb0722", "7f0e37f5307f595b0b0bc920fb0722", "7f0e397bd097c35b0b6fc9210c8dc2", // 2017-2019
		"977837f0e37f14998082b0787b0721", "7f07e7f0e47f531b0723b0b6fb0721", "7f0e37f1487f595b0b0bb0b6fb0722", // 2020-2022
		"7f0e397bd097c35b0b6fc9210c8dc2", "977837f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", // 2023-2025
		"7f0e27f1487f531b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", "977837f0e37f14998082b0787b06bd", // 2026-2028
		"7f07e7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", "7f0e397bd097c35b0b6fc920fb0722", // 2029-2031
		"977837f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", // 2032-2034
		"7f0e397bd07f595b0b0bc920fb0722", "977837f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", // 2035-2037
		"7f0e27f1487f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b0bc920fb0722", "977837f0e37f14998082b0787b06bd", // 2038-2040
		"7f07e7f0e47f149b0723b0787b0721", "7f0e27f0e47f531b0b0bb0b6fb0722", "7f0e397bd07f595b0b0bc920fb0722", // 2041-2043
		"977837f0e37f14998082b0723b06bd", "7f07e7f0e37f149b0723b0787b0721", "7f0e27f0e47f531b0723b0b6fb0722", // 2044-2046
		"7f0e397bd07f595b0b0bc920fb0722", "977837f0e37f14898082b0723b02d5", "7ec967f0e37f14998082b0787b0721", // 2047-2049
		"7f07e7f0e47f531b0723b0b6fb0722", "7f0e37f1487f595b0b0bb0b6fb0722", "7f0e37f0e37f14898082b0723b02d5", // 2050-2052
		"7ec967f0e37f14998082b0787b0721", "7f07e7f0e47f531b0723b0b6fb0722", "7f0e37f1487f531b0b0bb0b6fb0722", // 2053-2055
		"7f0e37f0e37f14898082b0723b02d5", "7ec967f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", // 2056-2058
		"7f0e37f1487f531b0b0bb0b6fb0722", "7f0e37f0e37f14898082b072297c35", "7ec967f0e37f14998082b0787b06bd", // 2059-2061
		"7f07e7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", "7f0e37f0e37f14898082b072297c35", // 2062-2064
		"7ec967f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", // 2065-2067
		"7f0e37f0e366aa89801eb072297c35", "7ec967f0e37f14998082b0787b06bd", "7f07e7f0e47f149b0723b0787b0721", // 2068-2070
		"7f0e27f1487f531b0b0bb0b6fb0722", "7f0e37f0e366aa89801eb072297c35", "7ec967f0e37f14998082b0723b06bd", // 2071-2073
		"7f07e7f0e47f149b0723b0787b0721", "7f0e27f0e47f531b0723b0b6fb0722", "7f0e37f0e366aa89801eb072297c35", // 2074-2076
		"7ec967f0e37f14998082b0723b06bd", "7f07e7f0e37f14998083b0787b0721", "7f0e27f0e47f531b0723b0b6fb0722", // 2077-2079
		"7f0e37f0e366aa89801eb072297c35", "7ec967f0e37f14898082b0723b02d5", "7f07e7f0e37f14998082b0787b0721", // 2080-2082
		"7f07e7f0e47f531b0723b0b6fb0722", "7f0e36665b66aa89801e9808297c35", "665f67f0e37f14898082b0723b02d5", // 2083-2085
		"7ec967f0e37f14998082b0787b0721", "7f07e7f0e47f531b0723b0b6fb0722", "7f0e36665b66a449801e9808297c35", // 2086-2088
		"665f67f0e37f14898082b0723b02d5", "7ec967f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", // 2089-2091
		"7f0e36665b66a449801e9808297c35", "665f67f0e37f14898082b072297c35", "7ec967f0e37f14998082b0787b06bd", // 2092-2094
		"7f07e7f0e47f531b0723b0b6fb0721", "7f0e26665b66a449801e9808297c35", "665f67f0e37f1489801eb072297c35", // 2095-2097
		"7ec967f0e37f14998082b0787b06bd", "7f07e7f0e47f531b0723b0b6fb0721", "7f0e27f1487f531b0b0bb0b6fb0722", // 2098-2100
	};

	/**
	 * The range both tables cover. Lookups index by year - FIRST_YEAR, so 2100 is index 200, the
	 * last entry of LUNAR_INFO and of TERM_INFO.
	 */
	private static final int FIRST_YEAR = 1900;
	private static final int LAST_YEAR = 2100;
	/** The lunar new year of FIRST_YEAR falls on 1900-01-31. */
	private static final long FIRST_NEW_YEAR = utcDay(FIRST_YEAR, 0, 31);
	/**
	 * Last solar date toLunar accepts, 2100-12-31, since month 11 is December. It is computed at
	 * class load by utcDay, so both bounds are in the same UTC day count as toLunar's dates.
	 */
	private static final long LAST_DAY = utcDay(LAST_YEAR, 11, 31);

	/** Lunar month and day of each name in chn_fes_string_array but the last, 除夕. */
	private static final int[][] FESTIVALS = {
		{1, 1}, {1, 15}, {5, 5}, {7, 7}, {8, 15}, {9, 9}, {12, 8} };
	/** Solar month (1-based) and day of each name in chn_hol_string_array. */
	private static final int[][] HOLIDAYS = {
		{1, 1}, {2, 14}, {3, 8}, {3, 12}, {4, 1}, {5, 1}, {5, 4}, {6, 1}, {7, 1}, {8, 1},
		{9, 10}, {10, 1}, {12, 25} };

	/** Indexes into special_lunar_string_array. */
	private static final int INITIAL = 0, TEN = 1, TWENTY_PREFIX = 2, TWENTY = 3, THIRTY = 4,
			FIRST_MONTH = 5, WINTER_MONTH = 6, LAST_MONTH = 7, LEAP = 8, MONTH = 9;

	/**
	 * Each resource array is indexed by a rule of this class. numbers is indexed by a digit minus
	 * one and needs ten entries, since day 10 and month 10 read numbers[9]. specials uses the
	 * INITIAL to MONTH indexes (ten entries), and terms uses month * 2 and month * 2 + 1 (24
	 * entries). festivals is parallel to FESTIVALS with 除夕 appended (eight entries), and holidays
	 * is parallel to HOLIDAYS (thirteen).
	 */
	private final String[] numbers;
	private final String[] specials;
	private final String[] terms;
	private final String[] festivals;
	private final String[] holidays;

	/**
	 * Reads the arrays once. A resource array shorter than the counts above makes the method that
	 * reads it throw ArrayIndexOutOfBoundsException instead of returning a string.
	 */
	public CalendarConvertTools(Context context) {
		Resources res = context.getResources();
		numbers = res.getStringArray(R.array.lunar_num_string_array);
		specials = res.getStringArray(R.array.special_lunar_string_array);
		terms = res.getStringArray(R.array.term_string_array);
		festivals = res.getStringArray(R.array.chn_fes_string_array);
		holidays = res.getStringArray(R.array.chn_hol_string_array);
	}

	/**
	 * The lunar month's name on its first day (正月, 二月 ... 冬月, 腊月, with 闰 before a leap
	 * month), else the lunar day (初一 ... 三十).
	 */
	public String getLunarStringFromSolar(Time time) {
		// null covers dates before 1900-01-31 or after 2100-12-31.
		int[] lunar = toLunar(time);
		if (lunar == null) {
			return "";
		}
		int month = lunar[1];
		int day = lunar[2];
		// The first day shows the month in place of the day. Months 1, 11 and 12 have their own
		// words, and the others take numbers[month - 1], so month 6 reads numbers[5].
		if (day == 1) {
			String name;
			if (month == 1) {
				name = specials[FIRST_MONTH];
			} else if (month == 11) {
				name = specials[WINTER_MONTH];
			} else if (month == 12) {
				name = specials[LAST_MONTH];
			} else {
				name = numbers[month - 1];
			}
			// A leap month gets the LEAP prefix. The first day of the leap sixth month builds LEAP
			// + numbers[5] + MONTH, which the tests expect as 闰六月.
			return (lunar[3] == 1 ? specials[LEAP] : "") + name + specials[MONTH];
		}
		// Days split by tens. Days 1-10 take INITIAL plus numbers[0..9], and days 11-19 take TEN
		// plus numbers[0..8], so day 11 is TEN + numbers[0]. Days 20 and 30 are whole words. Days
		// 21-29 take TWENTY_PREFIX plus numbers[0..8], so day 23 is TWENTY_PREFIX + numbers[2].
		if (day <= 10) {
			return specials[INITIAL] + numbers[day - 1];
		} else if (day < 20) {
			return specials[TEN] + numbers[day - 11];
		} else if (day == 20) {
			return specials[TWENTY];
		} else if (day < 30) {
			return specials[TWENTY_PREFIX] + numbers[day - 21];
		}
		return specials[THIRTY];
	}

	/**
	 * The lunar festival of the date; 除夕 is the last day of the 12th month. None falls on a
	 * leap month.
	 */
	public String getChineseFestivalFromSolar(Time time) {
		int[] lunar = toLunar(time);
		// Leap months are skipped, so the seventh day of a leap seventh month never yields 七夕 even
		// though its month and day match.
		if (lunar == null || lunar[3] == 1) {
			return "";
		}
		// A match at index i returns festivals[i], so the two tables must keep the same order.
		for (int i = 0; i < FESTIVALS.length; i++) {
			if (FESTIVALS[i][0] == lunar[1] && FESTIVALS[i][1] == lunar[2]) {
				return festivals[i];
			}
		}
		// lunar[4] is the month's length, so 除夕 lands on day 29 or day 30 of the twelfth month. It
		// reads the one entry past the end of FESTIVALS.
		if (lunar[1] == 12 && lunar[2] == lunar[4]) {
			return festivals[FESTIVALS.length];
		}
		return "";
	}

	/**
	 * The holiday fixed on the solar date.
	 */
	public String getChnHolFromSolor(Time time) {
		// Holidays repeat every year, so this check only keeps the result within the same year
		// range as the other methods.
		if (time.year < FIRST_YEAR || time.year > LAST_YEAR) {
			return "";
		}
		for (int i = 0; i < HOLIDAYS.length; i++) {
			// Time.month is 0-based and HOLIDAYS is 1-based, hence the + 1. October 1 has month 9
			// and matches {10, 1}.
			if (HOLIDAYS[i][0] == time.month + 1 && HOLIDAYS[i][1] == time.monthDay) {
				return holidays[i];
			}
		}
		return "";
	}

	/**
	 * The solar term that falls on the date in China.
	 */
	public String getTermStringFromSolarDate(Time time) {
		if (time.year < FIRST_YEAR || time.year > LAST_YEAR) {
			return "";
		}
		// Each string holds six five-digit groups, one for each pair of months, so month / 2 * 5
		// picks the start. December (month 11) gives group 5, characters 25 to 30.
		String group = TERM_INFO[time.year - FIRST_YEAR].substring(time.month / 2 * 5,
				time.month / 2 * 5 + 5);
		// The hex group is rewritten as its decimal digits, and the positions of those digits give
		// the days.
		String days = String.valueOf(Integer.parseInt(group, 16));
		// The first month of the group reads digits 0 and 1-2, the second digits 3 and 4-5.
		int at = time.month % 2 * 3;
		// Worked for December: at = 11 % 2 * 3 = 3, so the first term's day is the single digit 3
		// and the second term's day is digits 4-5. Their names sit at terms[22] and terms[23].
		if (time.monthDay == Integer.parseInt(days.substring(at, at + 1))) {
			return terms[time.month * 2];
		}
		if (time.monthDay == Integer.parseInt(days.substring(at + 1, at + 3))) {
			return terms[time.month * 2 + 1];
		}
		return "";
	}

	/**
	 * Lunar year, month (1-12), day, 1 for a leap month (else 0), and the days of that month;
	 * null outside the data.
	 */
	private static int[] toLunar(Time time) {
		// Both bounds and this value are UTC day numbers, so the comparison does not depend on the
		// device's time zone.
		long day = utcDay(time.year, time.month, time.monthDay);
		if (day < FIRST_NEW_YEAR || day > LAST_DAY) {
			return null;
		}
		// offset counts days since the lunar new year of 1900: 1900-01-31 gives 0, and 1900-02-01
		// gives 1.
		int offset = (int) (day - FIRST_NEW_YEAR);
		int year = FIRST_YEAR;
		// Whole lunar years are subtracted until the rest is shorter than the current year. After
		// the loop, offset is the zero-based day inside that lunar year.
		for (int days = yearDays(year); offset >= days; days = yearDays(++year)) {
			offset -= days;
		}
		// The low four bits name the leap month. Zero matches none of the months 1-12, so in such
		// years the leap branch never runs.
		int leapMonth = LUNAR_INFO[year - FIRST_YEAR] & 0xf;
		// A leap month follows the regular month of the same number, so with leap month 6 the
		// order is 1-6, leap 6, then 7-12. Worked from 1900-02-01: offset 1 is less than month 1's
		// 29 or 30 days, which gives {1900, 1, 2, 0, days}.
		for (int month = 1; month <= 12; month++) {
			int days = monthDays(year, month);
			if (offset < days) {
				// offset + 1 turns the zero-based rest into a day of the month. The last element
				// lets callers recognise the month's final day.
				return new int[] { year, month, offset + 1, 0, days };
			}
			offset -= days;
			if (month == leapMonth) {
				days = leapDays(year);
				if (offset < days) {
					return new int[] { year, month, offset + 1, 1, days };
				}
				offset -= days;
			}
		}
		return null;
	}

	/**
	 * Twelve regular months plus the leap month, which counts 0 when there is none, so a lunar
	 * year spans 12 or 13 months.
	 */
	private static int yearDays(int year) {
		int days = leapDays(year);
		for (int month = 1; month <= 12; month++) {
			days += monthDays(year, month);
		}
		return days;
	}

	/**
	 * Month 1 tests 0x10000 >> 1 = 0x8000, which is bit 15. Month 12 tests 0x10000 >> 12 = 0x10,
	 * which is bit 4.
	 */
	private static int monthDays(int year, int month) {
		return (LUNAR_INFO[year - FIRST_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/**
	 * Returns 0 when the year has no leap month, so yearDays can always add it. Otherwise bit 16
	 * picks 30 or 29.
	 */
	private static int leapDays(int year) {
		int info = LUNAR_INFO[year - FIRST_YEAR];
		if ((info & 0xf) == 0) {
			return 0;
		}
		return (info & 0x10000) != 0 ? 30 : 29;
	}

	/** Days since 1970-01-01 of a date; month is 0-based. */
	private static long utcDay(int year, int month, int monthDay) {
		// A UTC calendar has no daylight-saving shifts, so the cleared fields give midnight and
		// the millis are an exact multiple of 86400000. The division is therefore exact, even for
		// the negative values before 1970. Calendar is lenient by default, so an out-of-range
		// monthDay rolls into the next month instead of throwing.
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		ca.clear();
		ca.set(year, month, monthDay);
		return ca.getTimeInMillis() / 86400000L;
	}
}
