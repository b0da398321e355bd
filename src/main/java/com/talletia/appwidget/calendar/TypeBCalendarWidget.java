/*
 * Shows a month calendar with today's schedule under it and lets the user drag vertically to turn
 * month pages with a page-turn effect; everything is set up in portrait only. Inflation wires the
 * child views, applies the launcher theme and posts a first schedule query. Attaching registers a
 * date/time receiver and a calendar-events observer, and detaching unregisters them; both of them
 * re-run setScheduleLayout. The async query result is filtered by dealRule into three parallel
 * lists sorted by time of day, shown in two rows and handed to the date canvas. Touches are split
 * between the today button, page drags delegated to CalendarAnimation, and taps on the grid; that
 * collaborator reports back through the public setters, which share page-count, direction and drag
 * state with the touch code.
 */
package com.talletia.appwidget.calendar;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zte.lib.calendar.CalendarUtils;
import zte.lib.calendar.PageTurnEffect;
import zte.lib.calendar.ZTEWidget2DBase;

public class TypeBCalendarWidget extends ZTEWidget2DBase implements View.OnTouchListener {

    /**
     * Used both as the name of the launcher's preferences file and as the key read from it in
     * getThemePackageName.
     */
    private static final String PERSISTENT_THEME_PACKAGE_KEY = "package_name";
    private static final String TAG = "ZTEWidget2DCalendar";
    /**
     * The only token used, so query() can cancel whatever query is still pending before starting
     * the next.
     */
    protected static final int QUERY_TOKEN = 0;
    /**
     * Created on the constructing thread; it only runs the delayed first refresh posted in
     * onFinishInflate.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout eventLayout;

    private TypeBCalendarWidgetDateItemCanvas dateItems;

    private TextView yearAndMonth;

    private TextView scheduleTime;
    private TextView scheduleTitle;

    private TextView scheduleTime2;
    private TextView scheduleTitle2;

    private ImageView triangle;

    /**
     * tScheduleTitle, tScheduleTime and startTimeSort are parallel: the same index is the same
     * event. todaySchedule inserts into all three at the same position, and onQueryComplete clears
     * them together.
     */
    private ArrayList<String> tScheduleTitle = new ArrayList<String>();
    private ArrayList<Long> tScheduleTime = new ArrayList<Long>();
    /**
     * Holds each event's start as an "HH:mm:ss" string; these strings, not the millisecond values,
     * decide the sort order.
     */
    private ArrayList<String> startTimeSort = new ArrayList<String>();
    private TextView widgetLoad;

    private boolean mRegisterReceiver = false;
    private boolean mRegisterObserver = false;
    private boolean mRegisterThemeReceiver = false;
    /**
     * Position and time of the last ACTION_DOWN, used to tell a tap from a drag when the finger
     * lifts.
     */
    private float mPreviousX = 0.0f;
    private float mPreviousY = 0.0f;
    /**
     * Y of the down event, passed to CalendarAnimation.startDrag on every move.
     */
    private float mLastY = 0.0f;
    private long mPreviousTime = 0;
    /**
     * True once a page drag has begun; it is reset on each ACTION_DOWN and can be set through
     * setStartMove. On release it chooses between finishing the drag animation and handling a tap.
     */
    private boolean mStartMove = false;
    /**
     * Direction of the current page turn, set through setIsNextCalendar; setNewCalendarBitmap uses
     * it to place the bitmaps.
     */
    private boolean isNextCalendar = false;
    private Bitmap mOldCalendarBitmap = null;
    private Bitmap mNewCalendarBitmap = null;
    public PageTurnEffect mEffect;
    /**
     * The four page-turn sizes come from imageview.getPageTurnParam in initParam.
     */
    private int PAGETURN_WIDTH = 0;
    private int PAGETURN_HEIGHT = 0;
    private int PAGETURN_HEIGHT_NOMARGIN = 0;
    private int HALF_VIEW_WIDTH = 0;
    /**
     * Fetched lazily on the first touch, since onFinishInflate never asks imageview for it.
     */
    private RectF mTouchArea = null;
    private LinearLayout today_view;
    /**
     * Starts at 1, is replaced by the resource value in initParam, and may be replaced again by
     * the theme in startThemeChanged before configAnimation reads it.
     */
    private int animationKind = 1;
    /**
     * Maximum movement in pixels, on each axis, for a gesture still to count as a tap.
     */
    private static final int CLICK_GAP = 10;
    /**
     * How many months the display is turned away from the current one; zero means the current
     * month is showing. The date receiver and the today button both check it before reloading the
     * current month.
     */
    private int mPageTurnCount = 0;
    /**
     * Last day of month seen by the date receiver. Because it starts at 0 and days run from 1 to
     * 31, the first broadcast always reloads.
     */
    private int preDay = 0;
    private CalendarAnimation mCalendarAnimation;

    /**
     * Vertical distance in pixels a move must exceed before a page drag starts.
     */
    private static final int TOUCH_THREHOLD = 40;
    private TypeBCalendarWidgetScheduleItem scheItem;
    private PagetTurnEffectView imageview;
    private Context mContext;

    public TypeBCalendarWidget(Context context) {
        this(context, null);
    }

    public TypeBCalendarWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeBCalendarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The list is read by index: 0 is the page width, 1 the page height, 2 the full view width
     * (halved here), and 3 the height without margin.
     */
    private void initParam(ArrayList<Integer> pageTurnParams) {
        PAGETURN_WIDTH = pageTurnParams.get(0);
        PAGETURN_HEIGHT = pageTurnParams.get(1);
        PAGETURN_HEIGHT_NOMARGIN = pageTurnParams.get(3);
        HALF_VIEW_WIDTH = pageTurnParams.get(2) / 2;
        animationKind = mContext.getResources().getInteger(R.integer.calendar_aniamtion_kind);
        // Forces software rendering for the whole widget view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * Needs dateItems and imageview to be set, and dateItems already initialised, because it reads
     * both calendar bitmaps from the canvas. The effect uses the height without margin.
     */
    private void setPageTurnEffect() {
        mEffect = new PageTurnEffect(mContext, PAGETURN_WIDTH, PAGETURN_HEIGHT_NOMARGIN);
        mEffect.setBitmap(dateItems.getCalendarBitmap(), dateItems.getNewCalendarBitmap());
        imageview.setEffects(mEffect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            imageview = (PagetTurnEffectView) findViewById(R.id.imageview);
            ArrayList<Integer> pageTurnParams = imageview.getPageTurnParam();
            // Must run before dateItems.init, which receives the same page-turn list, and before
            // setPageTurnEffect, which reads the sizes it stores.
            initParam(pageTurnParams);
            widgetLoad = (TextView) findViewById(R.id.typeb_calendar_loading);
            yearAndMonth = (TextView) findViewById(R.id.typeb_calendar_year_and_month);
            dateItems = (TypeBCalendarWidgetDateItemCanvas) findViewById(R.id.typeb_calendar_main_layout);
            eventLayout = (RelativeLayout) findViewById(R.id.typeb_calendar_schedule_layout);
            scheduleTime = (TextView) findViewById(R.id.typeb_calendar_schedule_time);
            scheduleTitle = (TextView) findViewById(R.id.typeb_calendar_schedule_title);
            scheduleTime2 = (TextView) findViewById(R.id.typeb_calendar_schedule_time2);
            scheduleTitle2 = (TextView) findViewById(R.id.typeb_calendar_schedule_title2);
            triangle = (ImageView) findViewById(R.id.typeb_calendar_triangle2);
            today_view = (LinearLayout) findViewById(R.id.calendar_today_view);
            today_view.setOnClickListener(mTodayViewBtnListener);
            // Created here so it exists before mRefreshTask first calls query() 500 ms later.
            if (mQueryHandler == null) {
                mQueryHandler = new QueryHandler(mContext.getContentResolver());
            }
            String packageName = getThemePackageName();
            // Theme colours and backgrounds are applied before dateItems.init, and the same flag
            // is passed to it.
            boolean themeChangedFlag = isThemeChanged(packageName);
            if (themeChangedFlag) {
                startThemeChanged(packageName);
            }
            /** 时间是变化的 */
            long time = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            scheItem = new TypeBCalendarWidgetScheduleItem(mContext, year, month);
            // The canvas is started on the current year and month and gets the year/month label,
            // this widget and the schedule item to work with.
            dateItems.init(packageName, themeChangedFlag, year, month, yearAndMonth, pageTurnParams,
                    this, scheItem);
            // After half a second, mRefreshTask hides the loading text and starts the first
            // schedule query.
            mHandler.postDelayed(mRefreshTask, 500);
            eventLayout.setOnTouchListener(this);
            setPageTurnEffect();
            // Built after the theme has had its chance to change animationKind, so configAnimation
            // sees the final value.
            mCalendarAnimation = new CalendarAnimation(this, dateItems, imageview, PAGETURN_WIDTH,
                    PAGETURN_HEIGHT, HALF_VIEW_WIDTH, TOUCH_THREHOLD);
            mCalendarAnimation.configAnimation(animationKind);
        }

    }

    /**
     * The flags keep repeated attaches from registering the receiver or observer twice. Nothing is
     * registered for a widget inflated in landscape, where nothing they update is set up.
     */
    private void init() {
        if (dateItems == null) {
            return;
        }
        if (!mRegisterReceiver) {
            IntentFilter datetimeFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            datetimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            datetimeFilter.addAction(Intent.ACTION_TIME_TICK);
            datetimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mDateTimeReceiver, datetimeFilter);
            mRegisterReceiver = true;
        }
        if (!mRegisterObserver) {
            mContext.getContentResolver().registerContentObserver(resolveUri(), true,
                    mCalendarObserver);
            mRegisterObserver = true;
        }
        if (scheItem != null) {
            scheItem.init(mContext);
        }
    }

    /**
     * Each themed background is looked up by name in the theme package, with the bundled drawable
     * id passed as the default. Text colours are handled the same way: Saturday and Sunday headers
     * share one colour, the five weekday headers share another, and the four schedule views share
     * a third.
     */
    private void startThemeChanged(String packageName) {
        // calendar_date_bg
        RelativeLayout calendar_date_bg = (RelativeLayout) findViewById(R.id.typeb_calendar_date);
        Utils.setBackgroundDrawable(calendar_date_bg, packageName, "calendar_date_bg",
                R.drawable.calendar_date_bg);
        // calendar_ic_today
        ImageView calendar_ic_today_bg = (ImageView) findViewById(R.id.calendar_ic_today);
        Utils.setBackgroundDrawable(calendar_ic_today_bg, packageName, "calendar_ic_today",
                R.drawable.calendar_ic_today);
        // calendar_triangle
        ImageView calendar_triangle_bg = (ImageView) findViewById(R.id.typeb_calendar_triangle);
        Utils.setBackgroundDrawable(calendar_triangle_bg, packageName, "calendar_triangle",
                R.drawable.calendar_triangle);
        Utils.setBackgroundDrawable(triangle, packageName, "calendar_triangle",
                R.drawable.calendar_triangle);
        // calendar_separator
        ImageView calendar_today_separator_bg = (ImageView) findViewById(R.id.calendar_today_separator);
        Utils.setBackgroundDrawable(calendar_today_separator_bg, packageName, "calendar_separator",
                R.drawable.calendar_separator);
        // calendar_widget_bg
        RelativeLayout calendar_bg = (RelativeLayout) findViewById(R.id.typeb_calendar_bg);
        Utils.setBackgroundDrawable(calendar_bg, packageName, "calendar_widget_bg",
                R.drawable.calendar_widget_bg);
        // calendar_schedule_bg
        RelativeLayout calendar_schedule_bg = (RelativeLayout) findViewById(R.id.typeb_calendar_schedule_layout);
        Utils.setBackgroundDrawable(calendar_schedule_bg, packageName, "calendar_schedule_bg",
                R.drawable.calendar_schedule_bg);

        // textColor
        TextView calendar_ic_today_text = (TextView) findViewById(R.id.calendar_ic_today_text);

        TextView calendar_week_sun = (TextView) findViewById(R.id.calendar_week_sun);
        TextView calendar_week_mon = (TextView) findViewById(R.id.calendar_week_mon);
        TextView calendar_week_tue = (TextView) findViewById(R.id.calendar_week_tue);
        TextView calendar_week_wed = (TextView) findViewById(R.id.calendar_week_wed);
        TextView calendar_week_thu = (TextView) findViewById(R.id.calendar_week_thu);
        TextView calendar_week_fri = (TextView) findViewById(R.id.calendar_week_fri);
        TextView calendar_week_sat = (TextView) findViewById(R.id.calendar_week_sat);
        int default_color_year = mContext.getResources().getColor(R.color.calendar_date_text_color);
        int default_color_schedule = mContext.getResources().getColor(
                R.color.calendar_schedule_text_color);
        int default_color_today = mContext.getResources().getColor(R.color.calendar_today_text_color);
        int default_color_week_sun = mContext.getResources().getColor(
                R.color.calendar_sunday_text_color);
        int default_color_week_mon = mContext.getResources().getColor(R.color.calendar_week_text_color);
        int color_year = Utils.getColor(mContext, packageName, "calendar_date_text_color",
                default_color_year);
        int color_schedule = Utils.getColor(mContext, packageName, "calendar_schedule_text_color",
                default_color_schedule);
        int color_today = Utils.getColor(mContext, packageName, "calendar_today_text_color",
                default_color_today);
        int color_week_sun = Utils.getColor(mContext, packageName, "calendar_sunday_text_color",
                default_color_week_sun);
        int color_week_mon = Utils.getColor(mContext, packageName, "calendar_week_text_color",
                default_color_week_mon);
        yearAndMonth.setTextColor(color_year);
        scheduleTime.setTextColor(color_schedule);
        scheduleTitle.setTextColor(color_schedule);
        scheduleTime2.setTextColor(color_schedule);
        scheduleTitle2.setTextColor(color_schedule);
        calendar_ic_today_text.setTextColor(color_today);
        calendar_week_sun.setTextColor(color_week_sun);
        calendar_week_sat.setTextColor(color_week_sun);
        calendar_week_mon.setTextColor(color_week_mon);
        calendar_week_tue.setTextColor(color_week_mon);
        calendar_week_wed.setTextColor(color_week_mon);
        calendar_week_thu.setTextColor(color_week_mon);
        calendar_week_fri.setTextColor(color_week_mon);
        // animation_kind
        animationKind = Utils.getInterger(mContext, packageName, "calendar_aniamtion_kind",
                animationKind);
    }

    private final BroadcastReceiver mDateTimeReceiver = new BroadcastReceiver() {
        // ACTION_TIME_TICK arrives each minute and can only be received because the receiver is
        // registered in code.
        @Override
        public void onReceive(Context context, Intent intent) {
            long time = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String timeChangeFlag = intent.getAction();
            // Only while the current month is showing, the month is reloaded on a new day or on an
            // explicit time, date or zone change. A plain minute tick on the same day does not
            // pass this test.
            if (mPageTurnCount == 0
                    && (day != preDay || timeChangeFlag.equals(Intent.ACTION_TIME_CHANGED)
                            || timeChangeFlag.equals(Intent.ACTION_DATE_CHANGED) || timeChangeFlag
                            .equals(Intent.ACTION_TIMEZONE_CHANGED))) {
                preDay = day;
                dateItems.getSchedules(year, month);
                dateItems.showYearMonth();
                // Resetting the timestamp here makes the five-minute check below fail for the same
                // broadcast, so one broadcast queries once.
                lastUpateTime = time;
                setScheduleLayout();
            }
            // Runs even while the view is turned to another month: at most every 300,000 ms (5
            // minutes) the schedule is queried again, for example on the fifth minute tick since
            // the last query.
            if ((time - lastUpateTime) > TIME_INTERVALS) {
                Log.i(TAG, "receive time changed broadcast, start query...");
                lastUpateTime = time;
                setScheduleLayout();
            }
        }
    };

    /**
     * The column constants below must stay in step with the order of this projection.
     */
    private static final String[] CALENDAR_PROJECTION = new String[] { CalendarContract.Events.DTSTART,// 0
            CalendarContract.Events.DTEND,// 1
            CalendarContract.Events.TITLE,// 2
            CalendarContract.Events.DESCRIPTION,// 3
            CalendarContract.Events.RRULE,// 4
    };

    private static final int DTSTART_COLOUM = 0;
    private static final int DTEND_COLOUM = 1;
    private static final int TITLE_COLOUM = 2;
    private static final int DESCRIPTION_COLOUM = 3;
    private static final int RRULE_COLOUM = 4;
    private long lastUpateTime = 0;
    /**
     * 1000 * 60 * 5 = 300,000 ms.
     */
    private static final long TIME_INTERVALS = 1000 * 60 * 5;
    private boolean todayViewEvent = false;

    /**
     * Opens the launcher package's context to read its preferences. Returns null if that package
     * is missing or no theme name has been stored.
     */
    private String getThemePackageName() {
        String name = null;
        Context launcherContext = null;
        try {
            launcherContext = mContext.createPackageContext("com.android.launcher",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences launcherPreferences = launcherContext.getSharedPreferences(
                    PERSISTENT_THEME_PACKAGE_KEY, Context.MODE_PRIVATE);
            name = launcherPreferences.getString(PERSISTENT_THEME_PACKAGE_KEY, null);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "test calendar widget getThemePackageName,exception=" + e);
        }
        return name;
    }

    /**
     * True only for a non-null name that differs from the bundled default theme package.
     */
    private boolean isThemeChanged(String name) {
        String defaultPackageName = mContext.getString(R.string.default_theme_package);
        return ((name != null) && (!name.equals(defaultPackageName)));
    }

    protected QueryHandler mQueryHandler;

    /**
     * The same URI is used for both the query and the content observer, so overriding it changes
     * both.
     */
    protected Uri resolveUri() {
        return CalendarContract.Events.CONTENT_URI;
    }

    /**
     * The selection is built from plain numbers and has no arguments. Rows come back ordered by
     * start time, which is the order dealRule sees them in.
     */
    private void query(String selection) {

        Uri uri = resolveUri();

        // Dropping a pending query first means only the latest request's result reaches
        // onQueryComplete.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, uri, CALENDAR_PROJECTION, selection, null,
                CalendarContract.Events.DTSTART + " ASC");
    }

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            widgetLoad.setVisibility(View.INVISIBLE);
            setScheduleLayout();
        }
    };

    /**
     * AsyncQueryHandler delivers results on the looper of the thread that created it, here the one
     * that ran onFinishInflate, so the views can be updated directly.
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            synchronized (this) {
                // The lists are cleared only when rows were returned. Each row may add one entry
                // through dealRule, and the two schedule rows are refreshed after each row.
                if (cursor != null && cursor.getCount() != 0) {
                    startTimeSort.clear();
                    tScheduleTitle.clear();
                    tScheduleTime.clear();
                    while (cursor.moveToNext()) {
                        dealRule(cursor);
                        updateScheduleView();
                    }
                } else {
                    noScheduleView();
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (dateItems != null) {
                    // The canvas is given the same list objects, not copies, so later clears and
                    // inserts change what it holds.
                    dateItems.setAgenda(tScheduleTime, tScheduleTitle);
                }
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
    }

    /**
     * Only the hour is reset, so minutes and seconds are kept. For example, at 14:37:12 the bound
     * becomes tomorrow at 00:37:12. The query therefore returns every event starting before that
     * moment, past ones included, and dealRule keeps the ones for today.
     */
    private void setScheduleLayout() {
        long time = System.currentTimeMillis();
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        long endTime = ca.getTimeInMillis() + (24 * 60 * 60 * 1000);
        query(getSelectionByEnd(endTime));
    }

    private String getSelectionByEnd(long end) {
        return CalendarContract.Events.DTSTART + "<" + end;
    }

    private String getSelection(long start, long end) {
        return CalendarContract.Events.DTSTART + ">" + start + " AND "
                + CalendarContract.Events.DTSTART + "<" + end;
    }

    private String getSelectionByStart(long start) {
        return CalendarContract.Events.DTSTART + ">" + start;
    }

    /**
     * The "no schedule" text goes in the first title, the other three texts are blanked and the
     * triangle marker is hidden.
     */
    private void noScheduleView() {
        scheduleTime.setText("");
        scheduleTitle.setText(R.string.no_schedule);
        scheduleTime2.setText("");
        scheduleTitle2.setText("");
        triangle.setVisibility(View.INVISIBLE);
    }

    /**
     * With one event only the first row is filled. With two, both rows show time and title. With
     * three or more, the second row shows the "more" text instead of a second event. The triangle
     * is shown whenever there is more than one event.
     */
    private void updateScheduleView() {
        if (tScheduleTime.isEmpty()) {
            noScheduleView();
        } else {
            scheduleTime.setText(getTimeString(tScheduleTime.get(0)));
            scheduleTitle.setText(tScheduleTitle.get(0));
            if (tScheduleTime.size() > 2) {
                triangle.setVisibility(View.VISIBLE);
                scheduleTime2.setText("");
                scheduleTitle2.setText(R.string.more_schedule);
            } else if (tScheduleTime.size() > 1) {
                triangle.setVisibility(View.VISIBLE);
                scheduleTime2.setText(getTimeString(tScheduleTime.get(1)));
                scheduleTitle2.setText(tScheduleTitle.get(1));
            } else {
                triangle.setVisibility(View.INVISIBLE);
                scheduleTime2.setText("");
                scheduleTitle2.setText("");
            }
        }
    }

    /**
     * Returns the day of the month of the given time.
     */
    private int getDate(long time) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        ca.setTimeInMillis(time);
        int date = ca.get(Calendar.DAY_OF_MONTH);
        return date;
    }

    /**
     * Returns the weekday of the first day of that month, from 0 for Sunday to 6 for Saturday,
     * because Calendar.SUNDAY is 1. This is the number of empty cells before day 1 in a grid that
     * starts on Sunday.
     */
    private int getStartPosition(long time) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        ca.get(Calendar.DAY_OF_MONTH);
        int startPosition = ca.get(Calendar.DAY_OF_WEEK) - 1;
        return startPosition;
    }

    /**
     * Zero-padded 24-hour time, so comparing the strings as text gives the order of times within a
     * day.
     */
    private String getCompareTimeString(long time) {

        SimpleDateFormat dateFormat24 = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time);
        return dateFormat24.format(date);

    }

    /**
     * Follows the system 12/24-hour setting each time it is called.
     */
    public String getTimeString(long time) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date date = new Date(time);
        return is24Hour() ? dateFormat24.format(date) : dateFormat.format(date);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event that reaches this view is consumed; the view argument is passed as null
        // because onMyTouch does not use it.
        onMyTouch(null, ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For Click today view button
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        long time = ev.getEventTime();
        // As in onMyTouch: in landscape imageview and the touch area are never set up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (mTouchArea == null) {
            mTouchArea = imageview.getTouchEnableArea();
        }
        // A press at or above the top of the page area is left to the children, so the today row
        // can receive its click.
        if (action == MotionEvent.ACTION_DOWN) {
            mPreviousTime = ev.getDownTime();
            mPreviousX = x;
            mPreviousY = y;
            if (y <= mTouchArea.top) {
                todayViewEvent = true;
                return false;
            }
        }
        // Once a press has started above the page area, its moves are not intercepted either.
        if (action == MotionEvent.ACTION_MOVE && todayViewEvent) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float dy = y - mPreviousY;
            float dx = Math.abs(x - mPreviousX);
            long dtime = time - mPreviousTime;
            // A release counts as a tap when it moves less than 10 px on each axis within the
            // long-press timeout; such a tap is left to the child. Any other gesture is
            // intercepted and goes to onTouchEvent and then onMyTouch.
            if (todayViewEvent
                    && (dx < CLICK_GAP && Math.abs(dy) < CLICK_GAP && dtime < ViewConfiguration
                            .getLongPressTimeout())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public boolean onMyTouch(View v, MotionEvent event) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        // Touches are ignored while a page-turn animation is running.
        if (mCalendarAnimation.getAnimatorStatus()) {
            return true;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        long time = event.getEventTime();
        if (mTouchArea == null) {
            mTouchArea = imageview.getTouchEnableArea();
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mPreviousY = y;
            mPreviousX = x;
            mLastY = mPreviousY;
            mPreviousTime = event.getDownTime();
            mStartMove = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = y - mPreviousY;
            // Before a drag starts, a move is ignored while it stays within ±40 px of the press
            // height, or while it lies outside the page area: left of its left edge, right of its
            // right edge, above its top or below PAGETURN_HEIGHT.
            if (!mStartMove) {
                if ((dy <= TOUCH_THREHOLD && dy >= -TOUCH_THREHOLD)
                        || (x <= mTouchArea.left || x >= mTouchArea.right || y <= mTouchArea.top || y >= PAGETURN_HEIGHT)) {
                    return true;
                }
                mCalendarAnimation.startMove(x, dy);
            }
            // Called on every move once the threshold test passes, including the move that started
            // the drag.
            mCalendarAnimation
                    .startDrag(x, y, mLastY, isNextCalendar, mStartMove, mPageTurnCount);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float dy = y - mPreviousY;
            float dx = Math.abs(x - mPreviousX);
            long dtime = time - mPreviousTime;
            // The order of the tap checks matters: the band between the bottom of the area and
            // PAGETURN_HEIGHT also satisfies y >= top. A tap in that band therefore uses the
            // current time, and only other taps in the area use their coordinates. A tap needs dx
            // and |dy| under 10 px within the long-press timeout.
            if (mStartMove) {
                mCalendarAnimation.startAnimatorAfterDrag(isNextCalendar, mPageTurnCount);
            } else if (x >= mTouchArea.left
                    && x <= mTouchArea.right
                    && y >= mTouchArea.bottom
                    && y <= PAGETURN_HEIGHT
                    && (dx < CLICK_GAP && Math.abs(dy) < CLICK_GAP && dtime < ViewConfiguration
                            .getLongPressTimeout())) {
                dateItems.startCalendar(System.currentTimeMillis());
            } else if (y >= mTouchArea.top && dx < CLICK_GAP && Math.abs(dy) < CLICK_GAP
                && dtime < ViewConfiguration.getLongPressTimeout()) {
                dateItems.startCalendar(x, y);
                dateItems.postInvalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("zy", "test widget  onDetachedFromWindow is called");
        onDelete();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("zy", "test widget  onAttachedToWindow is called");
        init();
    }

    /**
     * Acts only when the view is turned away from the current month: it resets the page count and
     * reloads the current year and month.
     */
    private OnClickListener mTodayViewBtnListener = new OnClickListener() {
        public void onClick(View v) {
            int year;
            int month;
            if (mPageTurnCount != 0) {
                mPageTurnCount = 0;
                year = CalendarUtils.getCalendarOfCurrentMonth().get(Calendar.YEAR);
                month = CalendarUtils.getCalendarOfCurrentMonth().get(Calendar.MONTH);
                dateItems.getSchedules(year, month);
                dateItems.showYearMonth();
            }
        }
    };

    private boolean is24Hour() {
        return DateFormat.is24HourFormat(mContext);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Any change under the events URI, descendants included, starts a new schedule query.
     */
    private ContentObserver mCalendarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            setScheduleLayout();
        }
    };

    @Override
    public void onDelete() {
        super.onDelete();
        // The flags keep a receiver or observer from being unregistered when it is not registered;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (mDateTimeReceiver != null && mRegisterReceiver) {
            mContext.unregisterReceiver(mDateTimeReceiver);
            mRegisterReceiver = false;
        }
        if (mCalendarObserver != null && mRegisterObserver) {
            mContext.getContentResolver().unregisterContentObserver(mCalendarObserver);
            mRegisterObserver = false;
        }
        if (scheItem != null) {
            scheItem.unregisterContentObserver();
        }
    }

    /**
     * Decides whether the row under the cursor belongs in today's list. Events starting later than
     * now are always added. Events that start at or before today's midnight are added only when
     * their RRULE has a recurrence today. An event that started earlier today is not added. The
     * RRULE's first part must be its FREQ part.
     */
    public void dealRule(Cursor cursor) {
        long scheTime = cursor.getLong(DTSTART_COLOUM);
        String rrule = cursor.getString(RRULE_COLOUM);
        long currentTime = System.currentTimeMillis();
        Calendar ca = Calendar.getInstance();
        ca.clear();
        ca.setTimeInMillis(currentTime);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        // Today's midnight with every time field cleared, and the midnight after it.
        long startTime = ca.getTimeInMillis();
        long endTime = startTime + 24 * 60 * 60 * 1000;
        int date = getDate(currentTime);
        int startPosition = getStartPosition(currentTime);
        // Today's cell in a Sunday-first month grid. For example, a month starting on Wednesday
        // has startPosition 3; on the 10th, (10 + 3 - 1) = 12 gives index 5 (Friday) and row 1.
        int index = (date + startPosition - 1) % 7;
        int row = (date + startPosition - 1) / 7;
        if (scheTime > currentTime) {
            todaySchedule(cursor);
        } else if (scheTime <= startTime && rrule != null) {
            String[] rrules = rrule.split(";");
            if ("FREQ=DAILY".equalsIgnoreCase(rrules[0])) {
                todaySchedule(cursor);
            } else if ("FREQ=YEARLY".equalsIgnoreCase(rrules[0])) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(scheTime);
                while (calendar.getTimeInMillis() < endTime) {
                    int mYear = calendar.get(Calendar.YEAR);
                    mYear = mYear + 1;
                    calendar.set(Calendar.YEAR, mYear);
                    if (calendar.getTimeInMillis() > startTime
                            && calendar.getTimeInMillis() < endTime) {
                        todaySchedule(cursor);
                        break;
                    }
                }
            } else if (rrules.length > 2 && "FREQ=WEEKLY".equalsIgnoreCase(rrules[0])) {
                if ("BYDAY=MO,TU,WE,TH,FR".equalsIgnoreCase(rrules[2])) {
                    if (index != 0 && index != 6) {
                        todaySchedule(cursor);
                    }
                } else {
                    // If no BYDAY part is found, week[1] stays null, the comparison fails and
                    // nothing is added. Otherwise the whole BYDAY value is compared with today's
                    // two-letter code; for example "BYDAY=TU" matches on a Tuesday.
                    String[] week = new String[2];
                    for (int i = 0; i < rrules.length; i++) {
                        if (rrules[i].contains("BYDAY")) {
                            week = rrules[i].split("=");
                            break;
                        }
                    }
                    String scheWeek = "";
                    switch (index) {
                        case 0:
                            scheWeek = "SU";
                            break;
                        case 1:
                            scheWeek = "MO";
                            break;
                        case 2:
                            scheWeek = "TU";
                            break;
                        case 3:
                            scheWeek = "WE";
                            break;
                        case 4:
                            scheWeek = "TH";
                            break;
                        case 5:
                            scheWeek = "FR";
                            break;
                        case 6:
                            scheWeek = "SA";
                            break;
                    }
                    if (week != null && week.length > 1 && scheWeek.equalsIgnoreCase(week[1])) {
                        todaySchedule(cursor);
                    }
                }
            } else {
                // Any other FREQ needs at least three parts. If the third part is a BYDAY, the
                // event is added when its start date sits in the same column and row of its own
                // month grid as today does in this month. Otherwise it is added when its day of
                // the month equals today's.
                int scheDate = getDate(scheTime);
                if (rrules.length > 2) {
                    if (rrules[2].contains("BYDAY")) {
                        int scheStartPosition = getStartPosition(scheTime);
                        int schIndex = (scheDate + scheStartPosition - 1) % 7;
                        int schRow = (scheDate + scheStartPosition - 1) / 7;
                        if (schIndex == index && schRow == row) {
                            todaySchedule(cursor);
                        }
                    } else {
                        if (scheDate == date) {
                            todaySchedule(cursor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Insertion sort by time of day, using only the start's clock time, so a recurring event is
     * placed by its usual hour. For example, with ["08:00:00", "12:30:00"], the value "09:15:00"
     * is inserted at index 1. An equal time goes after the existing entries, which keeps the
     * query's start order. All three lists are updated at the same index.
     */
    public void todaySchedule(Cursor cursor) {
        String time = getCompareTimeString(cursor.getLong(DTSTART_COLOUM));
        if (!startTimeSort.isEmpty()) {
            for (int i = 0; i < startTimeSort.size(); i++) {

                String mScheTime = startTimeSort.get(i);
                if (time.compareToIgnoreCase(mScheTime) < 0) {
                    startTimeSort.add(i, time);
                    tScheduleTitle.add(i, cursor.getString(TITLE_COLOUM));
                    tScheduleTime.add(i, cursor.getLong(DTSTART_COLOUM));
                    break;
                }
                if (i == startTimeSort.size() - 1) {
                    startTimeSort.add(time);
                    tScheduleTitle.add(cursor.getString(TITLE_COLOUM));
                    tScheduleTime.add(cursor.getLong(DTSTART_COLOUM));
                    break;
                }

            }
        } else {
            startTimeSort.add(time);
            tScheduleTitle.add(cursor.getString(TITLE_COLOUM));
            tScheduleTime.add(cursor.getLong(DTSTART_COLOUM));
        }
    }

    /**
     * Needs mEffect, which only exists after a portrait onFinishInflate.
     */
    public void setOldCalendarBitmap(Bitmap bitmap) {
        mOldCalendarBitmap = bitmap;
        mEffect.setMiddleBitmap(mOldCalendarBitmap);
    }

    /**
     * When turning back, the old page goes in the next slot and the new page in the middle slot.
     * When turning forward, only the next slot gets the new page.
     */
    public void setNewCalendarBitmap(Bitmap bitmap) {
        mNewCalendarBitmap = bitmap;
        if (!isNextCalendar) {
            mEffect.setNextBitmap(mOldCalendarBitmap);
            mEffect.setMiddleBitmap(mNewCalendarBitmap);
        } else {
            mEffect.setNextBitmap(mNewCalendarBitmap);
        }
    }

    /**
     * Zero marks the current month again, which re-enables the date receiver's reload; the today
     * button also sets it to zero.
     */
    public void setAnimationCount(int count) {
        mPageTurnCount = count;
    }

    public void setStartMove(boolean move) {
        mStartMove = move;
    }

    public void setIsNextCalendar(boolean nextCalendar) {
        isNextCalendar = nextCalendar;
    }

}
