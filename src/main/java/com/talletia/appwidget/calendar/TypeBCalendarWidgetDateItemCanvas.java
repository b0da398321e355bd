/*
 * Renders a month as a grid of 7 columns by 6 rows (42 cells). Each pass draws it twice: onto the
 * view's own canvas, and, shifted by XOFFSET/YOFFSET, into the offscreen bitmap oldBt, which is
 * handed to the parent TypeBCalendarWidget. saveNewCalendar draws the month before or after the
 * shown one into newBt in the same way and hands that over too. init must run first, because
 * initParam supplies the sizes loadBitmap uses for both bitmaps; setDates then fills the layout
 * fields that onDraw reads. The drawing helpers share one Paint and several flags (currentMonth,
 * festivalFlag, isClick), so each text draw depends on the helper called just before it.
 */
package com.talletia.appwidget.calendar;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import zte.lib.calendar.CalendarUtils;

/**
 * Touch events on this view are passed on to the parent widget instead of being handled here.
 */
public class TypeBCalendarWidgetDateItemCanvas extends LinearLayout implements View.OnTouchListener {
	private static final String TAG = "TypeBCalendarWidgetDateItem";
	private static final String LUNARKEY = "CALENDAR_LUNAR_KEY";
    private Context mContext;
	private LinearLayout item;
	/**
	 * Number of days in the shown month; it stays 0 until setDates runs, and then onDraw draws no
	 * days of the month and greys all 42 cells.
	 */
	private int maximum = 0;
	/**
	 * Cell of day 1, counted from 0 with Sunday in column 0.
	 */
	private int currentStartPosition = 0;
	/**
	 * Day count of the previous month, used to number the grey cells before day 1.
	 */
	private int lastMonthMaximum = 0;
	/**
	 * Shared by all text drawing: cellToPoint and lunarCellToPoint set its color and size, and the
	 * drawText that follows uses whatever they left.
	 */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
        | Paint.SUBPIXEL_TEXT_FLAG);
	private boolean isCurMonthSolar = false;
	/**
	 * While true, the next onDraw hands oldBt to the parent a second time, after the full grid is
	 * drawn, and then clears the flag; saveOldCalendar sets it and requests a redraw.
	 */
	public boolean mSaveOldCalendar = true;
	private TypeBCalendarWidgetScheduleItem schItem;
	private CalendarConvertTools cct;
	private TextView yearMonthView;
	private int month, year;
	private Bitmap oldBt = null;
	private Bitmap newBt = null;
	/**
	 * Position of the grid inside oldBt and newBt; YOFFSET is also subtracted from the tap y in
	 * startCalendar.
	 */
	public int XOFFSET = 0;
	public int YOFFSET = 0;
	private int width = 0;
	private int height = 0;
	private int view_width = 0;
	private int cell_width = 0;
	private int cell_height = 0;
	private int yoffset_lunar = 0;
	private float textsize_lunar = 0;
	private int xoffset1 = 0;
	private int xoffset2 = 0;
	private int yoffset = 0;
	private float textsize_date = 0;
	private Bitmap todayBt;
	private Bitmap clickBt;
	private Bitmap grayBt;
	private Bitmap scheduleBt;
	private NinePatch todayNP;
    private Bitmap dateBt;
	/**
	 * Static, so the tap highlight is shared by every instance of this class; lunarCellToPoint
	 * clears isClick when it reaches the tapped cell, so the highlight lasts one draw pass.
	 */
	private static boolean isClick = false;
	private static int clickColomn = 0;
	private static int clickRow = 0;
	private int scheduleImgWidth = 0;
	/**
	 * Read again from the system settings on each onDraw. Only the exact value "false" hides the
	 * lunar line, so an unset setting shows it.
	 */
	private String lunarSetting = "true";
	/**
	 * True while the days of the shown month are drawn, so weekend and festival colors apply;
	 * false for the grey cells of the neighbouring months.
	 */
	private boolean currentMonth = false;
	private boolean isCurMonthLunar = false;
	/**
	 * Static cell index of today, written by onDraw and read by cellToPoint and lunarCellToPoint
	 * to give today's text its own colors.
	 */
	private static int todayIndex = 1;
	private Rect bounds = new Rect();
	/**
	 * Set for each day before cellToPoint and lunarCellToPoint read it.
	 */
	private boolean festivalFlag = false;
	private String[] monthStringArray;
    private TypeBCalendarWidget mFatherView;
	private ArrayList<String> mScheduleTitle = new ArrayList<String>();
	private ArrayList<Long> mScheduleTime = new ArrayList<Long>();
	private Time tmSolarDate = new Time();
	//color
	private int month_color = 0xff000000;
	private int pre_month_color = 0xff999999;
	private int lunar_color = 0xff5a5a5a;
	private int lunar_sunday_color = 0xffaa5a2c;
	private int lunar_holiday_color = 0xfffa780a;
	private int calendar_line_color = 0xffb2b2b2;
	private int pageTurn_bg_color= 0xfff8f5ed;
	private int today_date_color = 0xffffffff;
	private int today_lunar_color = 0xffffffff;
	/**
	 * Insets for cell backgrounds in drawTodayBg; initParam replaces them with resource values,
	 * and the theme may replace them again.
	 */
	private int calendar_line_offset_1 = 2;
	private int calendar_line_offset_2 = -1;
	private boolean languageFlag = false;
	
	public TypeBCalendarWidgetDateItemCanvas(Context context) {
        this(context, null);
    }
	
	public TypeBCalendarWidgetDateItemCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeBCalendarWidgetDateItemCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * @param contentPath    source of bitmap
     * @param themeChanged   marks whether the theme resources are loaded
     */
    public void init(String contentPath,boolean themeChanged,int year,int month,TextView yearMonthView,ArrayList<Integer> cavasParams,TypeBCalendarWidget fatherView,TypeBCalendarWidgetScheduleItem schItem){
        // Order matters: initParam sets width and height before loadBitmap sizes oldBt and newBt,
        // and the theme loaders run after both, so their assets and values replace the defaults.
        mFatherView = fatherView;
        initParam(cavasParams);
        loadBitmap(contentPath);
        if(themeChanged){ 
        	loadThemeBitmap(contentPath);
        	loadThemeColor(contentPath);
        	loadThemeValue(contentPath);
        }
        this.yearMonthView = yearMonthView;
        this.year = year;
        this.month = month; 
        // Makes the first draw hand the finished oldBt to the parent.
        mSaveOldCalendar = true; 
        cct = new CalendarConvertTools(mContext);
        this.schItem = schItem;
        // Registers this view with the schedule item, then asks for the schedules of the given
        // month.
        this.schItem.setSDateItemView(this);
        this.schItem.getMonthSchedule(this.year, this.month);
        showYearMonth();
	}
    
	/**
	 * Each bitmap is checked first, so a second call leaves the already recycled ones alone;
	 * Android cannot draw a recycled bitmap, so no drawing may follow this call.
	 */
	public void recycleBitmap() {
		Log.d(TAG, "test recycleBitmap is called begin");
        if ((oldBt != null) && (!oldBt.isRecycled())) {
            oldBt.recycle();
        }
        if ((newBt != null) && (!newBt.isRecycled())) {
            newBt.recycle();
        }
        if ((clickBt != null) && (!clickBt.isRecycled())) {
            clickBt.recycle();
        }
        if ((todayBt != null) && (!todayBt.isRecycled())) {
            todayBt.recycle();
        }
        if ((grayBt != null) && (!grayBt.isRecycled())) {
            grayBt.recycle();
        }
        if ((scheduleBt != null) && (!scheduleBt.isRecycled())) {
            scheduleBt.recycle();
        }
        if ((dateBt != null) && (!dateBt.isRecycled())) {
            dateBt.recycle();
        }
        Log.d(TAG, "test recycleBitmap is called end");
	}

    public void loadBitmap(String contentPath) {
        try {
            // A failed allocation is logged and leaves that field as it was (newBt too, if oldBt
            // failed); onDraw returns early while oldBt is null.
            oldBt = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
            newBt =  Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError er) {
            Log.e(TAG, "Out of memory!");
        }
        todayBt = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_today);
        // The nine-patch chunk of the today image is kept, so drawToday can stretch it to a full
        // cell.
        todayNP = new NinePatch(todayBt, todayBt.getNinePatchChunk(), null);
        clickBt = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_date_click);
        grayBt = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_date_gray);
        scheduleBt = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_schday);
        dateBt = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_date_normal);
    }
    
    private void loadThemeBitmap(String contentPath){
        // A theme asset replaces the default only when the theme provides it; the current
        // nine-patch is passed as the fallback.
        todayNP = Utils.getNinePatchDrawable(mContext,contentPath, "calendar_today", todayNP);
        BitmapDrawable clickBitmapDrawable = (BitmapDrawable) Utils.getBackgroundDrawable(mContext, contentPath,"calendar_date_click");
        if (clickBitmapDrawable != null) {
        	clickBt = clickBitmapDrawable.getBitmap();
        }
        BitmapDrawable grapBitmapDrawable = (BitmapDrawable) Utils.getBackgroundDrawable(mContext, contentPath,"calendar_date_gray");
        if (grapBitmapDrawable != null) {
        	grayBt = grapBitmapDrawable.getBitmap();
        }
        BitmapDrawable scheBitmapDrawable = (BitmapDrawable) Utils.getBackgroundDrawable(mContext, contentPath,"calendar_schday");
        if (scheBitmapDrawable != null) {
        	scheduleBt = scheBitmapDrawable.getBitmap();
        }
        BitmapDrawable dateBitmapDrawable = (BitmapDrawable) Utils.getBackgroundDrawable(mContext, contentPath,"calendar_date_normal");
        if (dateBitmapDrawable != null) {
        	dateBt = dateBitmapDrawable.getBitmap();
        }
    }
    
	private void loadThemeColor(String contentPath) {
		// The app's color resources give the value for any color the theme does not define.
		int default_color_month = mContext.getResources().getColor(R.color.calendar_month_text_color);
		int default_color_pre_month = mContext.getResources().getColor(R.color.calendar_pre_month_text_color);
		int default_color_lunar = mContext.getResources().getColor(R.color.calendar_lunar_text_color);
		int default_color_lunar_sunday = mContext.getResources().getColor(R.color.calendar_lunar_sunday_color);
		int default_color_lunar_holiday = mContext.getResources().getColor(R.color.calendar_lunar_holiday_text_color);
		int default_color_line = mContext.getResources().getColor(R.color.calendar_line_text_color);
		int default_color_pageTurn_bg = mContext.getResources().getColor(R.color.calendar_pageturn_bg_color);
		int default_color_today_date = mContext.getResources().getColor(R.color.calendar_today_date_color);
		int default_color_today_lunar = mContext.getResources().getColor(R.color.calendar_today_lunar_color);
		
		month_color = Utils.getColor(mContext, contentPath, "calendar_month_text_color", default_color_month);
		pre_month_color = Utils.getColor(mContext, contentPath, "calendar_pre_month_text_color", default_color_pre_month);
		lunar_color = Utils.getColor(mContext, contentPath, "calendar_lunar_text_color", default_color_lunar);
		lunar_sunday_color = Utils.getColor(mContext, contentPath, "calendar_lunar_sunday_color", default_color_lunar_sunday);
		lunar_holiday_color = Utils.getColor(mContext, contentPath, "calendar_lunar_holiday_text_color", default_color_lunar_holiday);
		calendar_line_color = Utils.getColor(mContext, contentPath, "calendar_line_text_color", default_color_line);
		pageTurn_bg_color = Utils.getColor(mContext, contentPath, "calendar_pageturn_bg_color",default_color_pageTurn_bg);
		today_date_color = Utils.getColor(mContext, contentPath, "calendar_today_date_color",default_color_today_date);
		today_lunar_color = Utils.getColor(mContext, contentPath, "calendar_today_lunar_color",default_color_today_lunar);
	}
	
	private void loadThemeValue(String contentPath) {
		// showYearMonth replaces a null array here with the built-in month names.
		monthStringArray = Utils.getStringArray(mContext, contentPath, "calendar_month_string_array",null);
		calendar_line_offset_1 = Utils.getInterger(mContext, contentPath, "calendar_line_offset_1",calendar_line_offset_1);
		calendar_line_offset_2 = Utils.getInterger(mContext, contentPath, "calendar_line_offset_2",calendar_line_offset_2);
	}
    
	private void initParam(ArrayList<Integer> cavasParams) {
		// A null list leaves every size at 0. Otherwise the list is read by index and needs at
		// least 15 entries; ArrayList.get throws on a shorter list.
		if (cavasParams!=null) {
			// Index map: 0 width, 1 height, 2 view width, 3 YOFFSET, 4 and 5 cell width and
			// height, 6 XOFFSET, 7 and 8 the two date x offsets, 9 and 10 the date y offset for
			// Chinese and for other languages, 11 lunar y offset, 12 schedule marker width, 13 and
			// 14 lunar and date text sizes.
			width = cavasParams.get(0);
            XOFFSET = cavasParams.get(6);
            YOFFSET = cavasParams.get(3);
			height = cavasParams.get(1);
			view_width = cavasParams.get(2);
			cell_width = cavasParams.get(4);
			cell_height = cavasParams.get(5);
			yoffset_lunar = cavasParams.get(11);
			xoffset1 = cavasParams.get(7);
			xoffset2 = cavasParams.get(8);
			yoffset = cavasParams.get(9);
			scheduleImgWidth = cavasParams.get(12);
			textsize_lunar = cavasParams.get(13);
			textsize_date = cavasParams.get(14);
			languageFlag =isChinese();
			// For any system language other than Chinese, the date y offset at index 10 replaces
			// the one from index 9.
			if(!languageFlag){
				this.yoffset = cavasParams.get(10);
			}
			// These resource values overwrite the field defaults; loadThemeValue, called later in
			// init, may overwrite them again.
			calendar_line_offset_1 = mContext.getResources().getInteger(R.integer.calendar_line_offset_1);
			calendar_line_offset_2 = mContext.getResources().getInteger(R.integer.calendar_line_offset_2);
		}
	}
    
    public void setDates(int year,int month){
    	Calendar ca = CalendarUtils.getCalendarOfSpecifyMonth(year, month);
		maximum = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the column of the day
		// the calendar holds, with Sunday in column 0.
		currentStartPosition = ca.get(Calendar.DAY_OF_WEEK)-1;
		// roll changes the month but keeps the year. For January this gives December of the same
		// year, which still has 31 days, so the previous-month count is right.
		ca.roll(Calendar.MONTH, -1);
		lastMonthMaximum = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		isCurMonthSolar = isCurrentMonth(year, month);
        this.year = year;
        this.month = month;
		invalidate();
    }
    
	/**
	 * Updates the month and asks for its schedules; it does not recompute the grid layout or
	 * redraw.
	 */
	public void getSchedules(int year, int month){
        this.year = year;
        this.month = month;
		schItem.getMonthSchedule(year, month);
    }

	public void setFatherView(TypeBCalendarWidget calendarWidget) {
        mFatherView = calendarWidget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the parent itself as the touched view, so the parent handles the gesture as if it
        // happened on its own surface.
        return mFatherView.onTouch(mFatherView, event);
    }
    /**
     * @param x,y   点击的坐标  
     */
    public void startCalendar(float x, float y){
    	// left is computed in integer arithmetic and then widened to float; the right edge is
    	// pulled in by a third of a cell.
    	float left = (view_width-cell_width*7)/2;
    	float right = cell_width*7+left-cell_width/3;
    	if((x>left)&&(x<right)){
			// Half a cell is subtracted before dividing, which moves each column boundary half a
			// cell to the right: with cell_width 60, x 100 gives (100-30)/60 = 1.
			int colomn = (int)(x-cell_width/2)/cell_width;
			int row = (int)(y-YOFFSET)/cell_height;
			// getMillisFromIndex returns -1 for cells outside the shown month, so taps on grey
			// cells do nothing.
			long clickedTime = getMillisFromIndex(row*7+colomn);
	    	if(clickedTime!=-1){
					// Set before invalidate, so the next draw paints the click image and white
					// text in that cell.
					isClick = true;
					clickColomn = colomn;
					clickRow = row;
					this.invalidate();
					startCalendar(clickedTime);
	    	}
    	}
    }
    /**
     * @param beginTime     
     */
	public void startCalendar(long beginTime){
    	//	*************launch the into calendar system*************  	
		Intent intent = new Intent();
        // Targets the system calendar's launch activity directly; beginTime carries the tapped
        // day, and DETAIL_VIEW is passed as true.
        ComponentName cn = new ComponentName("com.android.calendar", 
          "com.android.calendar.LaunchActivity");
        intent.setComponent(cn);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("DETAIL_VIEW", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        // A missing calendar app or a refused launch is logged and otherwise ignored.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e){
            Log.e(TAG, "Activity not found");
        } catch (SecurityException e) {
            Log.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }
    
    /**
     * month is 0-based, as it is compared with Calendar.MONTH.
     */
    private boolean isCurrentMonth(int year, int month) {
    	int cYear = CalendarUtils.getCalendarOfCurrentMonth().get(Calendar.YEAR); 
		int cMonth = CalendarUtils.getCalendarOfCurrentMonth().get(Calendar.MONTH);
    	return (cYear==year)&&(cMonth == month);
	}
    
	public void nextMonth() {
		// December wraps to January of the next year; only the schedules of the new month are
		// requested here.
		if(month==11){
			year++;
			month = 0;
		}else{
			month++;
		}
		getSchedules(year, month);
	}

	public void preMonth() {
		// January wraps back to December of the previous year.
		if(month==0){
			year--;
			month = 11;
		}else{
			month--;
		}
		getSchedules(year, month);
	}
	
    /**
     * ViewGroups are set not to draw by default, so onDraw is called here, after the children,
     * which puts the grid on top of them.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        onDraw(canvas);
    }
    
    protected void onDraw(Canvas canvas) {
		// Nothing is set up when the widget is inflated in landscape (see the widget's
		// onFinishInflate), so there is no grid to draw.
		if (oldBt == null) {
			return;
		}

		// The value stays in the field, and drawCurMonthCalendar reuses it.
		lunarSetting = Settings.System.getString(getContext().getContentResolver(),LUNARKEY);
		
			// Each pass repaints only the grid area of oldBt with the page-turn background,
			// clipped to the 7 by 6 cells, before lines and text go on top.
			Canvas cc = new Canvas(oldBt);
			cc.save();
			cc.clipRect(XOFFSET, YOFFSET, cell_width*7+XOFFSET, cell_height*6+YOFFSET);
			cc.drawColor(pageTurn_bg_color);
			cc.restore();
			cc.save();
			// Lines are drawn from the origin of the translated canvas, so the same
			// drawCalendarLine serves the view canvas (no offset) and the bitmaps.
			cc.translate(XOFFSET, YOFFSET);
			drawCalendarLine(cc);
			cc.restore();
			// Here the bitmap is handed over with only background and lines; it is handed over
			// again at the end of the pass when mSaveOldCalendar is set.
			mFatherView.setOldCalendarBitmap(oldBt);
		tmSolarDate.year = year;
		tmSolarDate.month = month;
		
//绘制当前背景图片
		drawDateBackground(canvas, cc);
		
		// Today's frame is drawn only when the shown month is the current one; the returned cell
		// goes into todayIndex for the text colors.
		isCurMonthLunar = isCurrentMonth(tmSolarDate.year, tmSolarDate.month);
		if (isCurMonthLunar) {
			todayIndex = drawToday(canvas, currentStartPosition, 0, 0);
			drawToday(cc, currentStartPosition, XOFFSET, YOFFSET);
		}
		// Drawn after today's frame, so a tapped today cell shows the click image on top.
		if (isClick) {
			drawClickImg(canvas);
		}
		currentMonth = true;	//是否是当前查看的日历
		int i = 0;
		for (i=0; i<maximum; i++) {
			tmSolarDate.year = year;
			tmSolarDate.month = month;
			tmSolarDate.monthDay = i+1;
			// festivalFlag must be set before cellToPoint and lunarCellToPoint read it for this
			// day.
			festivalFlag = isFestival(tmSolarDate);


			// cellToPoint sets the paint's color and size, so both drawText calls after it use
			// this day's colors.
			int[] point = cellToPoint(currentStartPosition+i,currentStartPosition,maximum,month_color);
			canvas.drawText(""+(i+1), point[0], point[1], paint);
			cc.drawText(""+(i+1), point[0]+XOFFSET, point[1]+YOFFSET, paint);
			
			// With lunar text off, lunarCellToPoint is still called; its point is unused, but it
			// still clears isClick when it reaches the tapped cell.
			if("false".equals(lunarSetting)){
				lunarCellToPoint(currentStartPosition+i);
			}else{
				String lunar = getLunar(tmSolarDate);
				
				drawLunarSrc(canvas, lunar, currentStartPosition+i);
				drawLunar(cc, lunar, currentStartPosition+i);
			}

		}
		
		
		currentMonth = false;
		//绘制上个月的遮罩背景图
		for(i=0;i<currentStartPosition;i++){
			int[] point = cellToPoint(i,currentStartPosition,maximum,pre_month_color);
			drawTodayBg(canvas, i, grayBt, 0, 0);
			drawTodayBg(cc, i, grayBt, XOFFSET, YOFFSET);
			canvas.drawText(""+(lastMonthMaximum-currentStartPosition+1+i), point[0], point[1], paint);
			cc.drawText(""+(lastMonthMaximum-currentStartPosition+1+i), point[0]+XOFFSET, point[1]+YOFFSET, paint);
		}
		//绘制下个月的遮罩背景图
		int j = 1;
		// The following month fills the rest of the 42 cells from 1: day 1 at cell 3 of a 31-day
		// month leaves cells 34 to 41, labelled 1 to 8.
		for(i=currentStartPosition+maximum;i<42;i++){
			int[] point = cellToPoint(i,currentStartPosition,maximum,pre_month_color);
			drawTodayBg(canvas, i, grayBt, 0, 0);
			drawTodayBg(cc, i, grayBt, XOFFSET, YOFFSET);
			canvas.drawText(""+(j), point[0], point[1], paint);
			cc.drawText(""+(j), point[0]+XOFFSET, point[1]+YOFFSET, paint);
			j++;
		}
		
		if(this.mSaveOldCalendar){
			mFatherView.setOldCalendarBitmap(oldBt);
			this.mSaveOldCalendar = false;
		}
		// Lines and schedule markers go on the view canvas last, over backgrounds and text; the
		// markers are not copied into oldBt.
		drawCalendarLine(canvas);
		drawSchedule(canvas, 0, 0);
    }
    
    /**
     * 
     * 绘制背景图
     * 
     * @param canvas
     * @param cc 
     */
    private void drawDateBackground(Canvas canvas, Canvas cc) {
		// The normal day background covers only the cells of the shown month; the grey cells get
		// their image later.
		for (int i = 0; i < maximum; i++) {
			drawTodayBg(canvas, currentStartPosition+i, dateBt, 0, 0);
			drawTodayBg(cc, currentStartPosition+i, dateBt, XOFFSET, YOFFSET);
		}
    }
    
	private String getLunar(Time tmSolarDate) {
		String strLunarDate = cct.getLunarStringFromSolar(tmSolarDate);
		String mstrFes = cct.getChineseFestivalFromSolar(tmSolarDate);
		String mStrTermString = cct.getTermStringFromSolarDate(tmSolarDate);
		String mChnHol = cct.getChnHolFromSolor(tmSolarDate);
		// Precedence: a Chinese festival name, else a holiday, else a solar term, else the plain
		// lunar date; an empty string from the converter means none.
		if ("".equals(mstrFes)) {
            if (!"".equals(mChnHol)) {
                mstrFes = mChnHol;
            } else if (!"".equals(mStrTermString)) {
                mstrFes = mStrTermString;
            } else {
                mstrFes = strLunarDate;
            }
        }
        return mstrFes;
	}
    
    /**
     * The lunar text is centred in its cell using the measured text width; drawLunarSrc does the
     * same without the bitmap offset.
     */
    private void drawLunar(Canvas canvas,String lunar,int cell){
    	int[] point = lunarCellToPoint(cell);
    	paint.getTextBounds(lunar, 0, lunar.length(), bounds);
    	canvas.drawText(lunar, point[0]+XOFFSET+(cell_width-bounds.width())/2, point[1]+YOFFSET, paint);
    }
    
    private void drawLunarSrc(Canvas canvas,String lunar,int cell){
    	int[] point = lunarCellToPoint(cell);
    	paint.getTextBounds(lunar, 0, lunar.length(), bounds);
    	canvas.drawText(lunar, point[0]+(cell_width-bounds.width())/2, point[1], paint);
    }
    
	/**
	 * Later checks override earlier ones: weekend color, then festival, then today, then white for
	 * the tapped cell. Reaching the tapped cell also clears isClick, which ends the highlight for
	 * the rest of the pass.
	 */
	private int[] lunarCellToPoint(int cell) {
		paint.setColor(lunar_color);
		paint.setTextSize(textsize_lunar);
        int[] point = {0, 0};
        int row = cell / 7;
        int column = cell % 7;

        // Columns 0 and 6 are Sunday and Saturday, since column 0 is Sunday.
        if(currentMonth&&((column==0)||(column==6))){//如果是查看当前日历且是周六周日，则显示为另外一种颜色
        	paint.setColor(lunar_sunday_color);
        }
        if(currentMonth&&festivalFlag){
        	paint.setColor(lunar_holiday_color);
        }
        if(isCurMonthLunar&&(row==todayIndex/7)&&(column==todayIndex%7)){
        	paint.setColor(today_lunar_color);
        }
        if(isClick&&column==clickColomn&&row==clickRow){
        	paint.setColor(0xffffffff);
        	isClick = false;
        }
		// x is the cell's left edge, and callers centre the text themselves; y is yoffset_lunar
		// below the cell top.
		point[0] = cell_width * column;
		point[1] = cell_height*row+yoffset_lunar;
		
        return point;
    }
    
    /**
     * Top-left corner of a cell with no offsets; backgrounds, frames, the click image, lines and
     * schedule markers are placed from it.
     */
    private int[] todayCellToPoint(int cell) {
        int[] point = {0, 0};
        int row = cell / 7;
        int column = cell % 7;
        point[0] = cell_width * column;
        point[1] = cell_height*row;

        return point;
    }  
    
    /**
     * Today's index is the day of the month plus startPos minus one: day 15 with day 1 in column 3
     * gives index 17, row 2, column 3. The caller must first check that the shown month is the
     * current one.
     */
    private int drawToday(Canvas canvas,int startPos,int xOffset,int yOffset){
        int date = CalendarUtils.getCalendarOfCurrentMonth().get(Calendar.DATE);
    	int index = date+startPos-1;
        int[] point = todayCellToPoint(index);
        Rect rect = new Rect(point[0]+xOffset, point[1]+yOffset, point[0]+cell_width+xOffset, point[1]+cell_height+yOffset);
        
        todayNP.draw(canvas, rect);
        return index;
    }
    
    private void drawTodayBg(Canvas canvas,int index,Bitmap bmp,int dx,int dy){
        int[] point = todayCellToPoint(index);
        // The cell is inset by calendar_line_offset_1 at top and left and widened by
        // -calendar_line_offset_2 at right and bottom: with the defaults 2 and -1, a 60 by 50 cell
        // at the origin becomes (2,2) to (61,51).
        Rect rect = new Rect(point[0]+dx+calendar_line_offset_1, point[1]+dy+calendar_line_offset_1, point[0]+cell_width+dx-calendar_line_offset_2, point[1]+cell_height+dy-calendar_line_offset_2);
        canvas.drawBitmap(bmp, null,rect, paint);
    }
    
	/**
	 * Combines the tapped day of the shown month with the current hour, minute, second and
	 * millisecond; indices outside the month give -1. Example: with day 1 in column 3, index 10
	 * gives day 8.
	 */
	private long getMillisFromIndex(int index){
		long timeInMillis = -1;
		long currentTime = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.clear();
		mCalendar.setTimeInMillis(currentTime);
		Calendar ca = CalendarUtils.getCalendarOfSpecifyMonth(year, month);
		int maximum = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Day 1 is set before DAY_OF_WEEK is read, so the start column is worked out here
		// independently of the currentStartPosition field.
		ca.set(Calendar.DAY_OF_MONTH, 1);
		int startPosition = ca.get(Calendar.DAY_OF_WEEK)-1;
		if((index>=startPosition)&&(index<startPosition+maximum)){
			int date = index - startPosition + 1;
			ca.set(Calendar.DAY_OF_MONTH, date);
			ca.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
			ca.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));
			ca.set(Calendar.SECOND, mCalendar.get(Calendar.SECOND));
			ca.set(Calendar.MILLISECOND, mCalendar.get(Calendar.MILLISECOND));
			timeInMillis = ca.getTimeInMillis();
		}
		
		return timeInMillis;
	}
  
    private void drawClickImg(Canvas canvas){
        // The tapped index is rebuilt from the static row and column; the image covers the whole
        // cell without the line insets.
        int index = clickRow*7+clickColomn;
        int[] point = todayCellToPoint(index);
        Rect rect = new Rect(point[0], point[1], point[0]+cell_width, point[1]+cell_height);
        canvas.drawBitmap(clickBt, null, rect, paint);
    }
    
    
    /**
     * Returns the field itself, so recycleBitmap also affects what callers hold.
     */
    public Bitmap getCalendarBitmap(){
    	return oldBt;
    }
    public Bitmap getNewCalendarBitmap(){
    	return newBt;
    }
    public void saveOldCalendar(boolean saveOldCalendar){
    	this.mSaveOldCalendar = saveOldCalendar;
    	this.invalidate();
    }
    
    /**
     * Uses the same color precedence as lunarCellToPoint but does not clear isClick, so the date
     * and lunar text of the tapped cell both turn white.
     */
    private int[] cellToPoint(int cell,int mStartPosition , int maximum,int color) {
    	paint.setColor(color);
    	paint.setTextSize(textsize_date);
    	
        int[] point = {0, 0};
        int row = cell / 7;
        int column = cell % 7;

        if(currentMonth&&((column==0)||(column==6))){//如果是查看当前日历且是周六周日，则显示为另外一种颜色
        	paint.setColor(lunar_sunday_color);
        }
        if(currentMonth&&festivalFlag){
        	paint.setColor(lunar_holiday_color);
        }
        if(isCurMonthLunar&&(row==todayIndex/7)&&(column==todayIndex%7)){
        	paint.setColor(today_date_color);
        }
        if(isClick&&column==clickColomn&&row==clickRow){
        	paint.setColor(0xffffffff);
        }
        // single-digit day numbers use a different horizontal offset
        if(((cell>mStartPosition+maximum-1)&&(cell<(mStartPosition+maximum+9)))||(cell>=mStartPosition&& (cell<(mStartPosition+9)))){
        point[0] = cell_width * column+xoffset1;
        }else{
        point[0] = cell_width * column+xoffset2;
        }
        point[1] = cell_height*row+yoffset;

        return point;
    }  
    
	/**
	 * true draws the next month, false the previous one, from local copies, so the year and month
	 * fields stay unchanged: month 11 with true gives month 0 of the next year.
	 */
	public void saveNewCalendar(boolean flag) {
		int tmpmonth = month;
		int tmpyear = year; 
        if(flag){
			if(tmpmonth==11){
				tmpyear++;
				tmpmonth = 0;
			}else{
				tmpmonth++;
			}
		}else{
			if(tmpmonth==0){
				tmpyear--;
				tmpmonth = 11;
			}else{
				tmpmonth--;
			}
		}
        
    	Calendar ca = CalendarUtils.getCalendarOfSpecifyMonth(tmpyear, tmpmonth);
		int tmpmaximum = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		int tmpstartPosition = ca.get(Calendar.DAY_OF_WEEK)-1;
		// Same roll as in setDates: January rolls to December of the same year, which has 31 days
		// either way.
		ca.roll(Calendar.MONTH, -1);
		int tmplastMonthMaximum = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
		drawCurMonthCalendar(tmpmonth, tmpyear, tmpmaximum, tmpstartPosition,tmplastMonthMaximum);
		mFatherView.setNewCalendarBitmap(newBt);
	}
    
    public void drawCurMonthCalendar(int month,int year,int maximum,int startPosition,int lastMonthMaximum){

		if((newBt!=null)&&(!newBt.isRecycled())){
    		// Color.alpha(0) is 0, so the bitmap is cleared to transparent; unlike oldBt, no
    		// background color is painted.
    		newBt.eraseColor(Color.alpha(0));
    	}
		Canvas cc = new Canvas(newBt);
		cc.save();
		cc.translate(XOFFSET, YOFFSET);
		drawCalendarLine(cc);
		cc.restore();
		Time tmSolarDate = new Time();
		tmSolarDate.year = year;
		tmSolarDate.month = month;
		for (int i = 0; i < maximum; i++) {
			drawTodayBg(cc, startPosition+i, dateBt, XOFFSET, YOFFSET);
		}
		
		// Writes the shared isCurMonthLunar field that cellToPoint reads; onDraw recomputes it on
		// its next pass.
		isCurMonthLunar = isCurrentMonth(tmSolarDate.year, tmSolarDate.month);
		if (isCurMonthLunar) {
			drawToday(cc, startPosition, XOFFSET, YOFFSET);
		}
		currentMonth = true;
		int i = 0;
		for (i=0; i<maximum; i++) {
			tmSolarDate.monthDay = i+1;
			festivalFlag = isFestival(tmSolarDate);
			int[] point = cellToPoint(startPosition+i,startPosition,maximum,month_color);
			cc.drawText(""+(i+1), point[0]+XOFFSET, point[1]+YOFFSET, paint);
			
			// lunarSetting holds the value read by the last onDraw.
			if("false".equals(lunarSetting)){
				lunarCellToPoint(startPosition+i);
			}else{
				tmSolarDate.year = year;
				tmSolarDate.month = month;
				tmSolarDate.monthDay = i+1;
				String lunar = getLunar(tmSolarDate);
				drawLunar(cc, lunar, startPosition+i);
			}
		}
		currentMonth = false;
		for(i=0;i<startPosition;i++){
			int[] point = cellToPoint(i,startPosition,maximum,pre_month_color);
			drawTodayBg(cc, i, grayBt, XOFFSET, YOFFSET);
			cc.drawText(""+(lastMonthMaximum-startPosition+1+i), point[0]+XOFFSET, point[1]+YOFFSET, paint);
			if(month==0){
				tmSolarDate.year = year-1;
				tmSolarDate.month = 11;
			}else{
				tmSolarDate.year = year;
				tmSolarDate.month = month-1;
			}
			tmSolarDate.monthDay = lastMonthMaximum-startPosition+1+i;
		}
		currentMonth = false;
		int j = 1;
		for(i=startPosition+maximum;i<42;i++){
			int[] point = cellToPoint(i,startPosition,maximum,pre_month_color);
			drawTodayBg(cc, i, grayBt, XOFFSET, YOFFSET);
			cc.drawText(""+(j), point[0]+XOFFSET, point[1]+YOFFSET, paint);
			j++;
			if(month==11){
				tmSolarDate.year = year+1;
				tmSolarDate.month = 0;
			}else{
				tmSolarDate.year = year;
				tmSolarDate.month = month+1;
			}
			tmSolarDate.monthDay = j-1;
		}
    }
    
     public void showYearMonth(){
 		String yearString = mContext.getResources().getString(R.string.year);
 		String[] defaultMonthArray = mContext.getResources().getStringArray(R.array.calendar_month_string_array);
 		// A theme array, if loaded, is kept; the month indexes it from 0, so it needs 12 entries.
 		if(monthStringArray == null){
 			monthStringArray = defaultMonthArray;
 		}
    	// Chinese systems show the year first, all others the month first.
    	if(languageFlag)
    		yearMonthView.setText(year+yearString+" "+monthStringArray[month]);
    	else
    		yearMonthView.setText(monthStringArray[month]+" "+year+yearString);
    } 
	
	private void hideFocus(){
		// Both methods do nothing while no schedule item is set.
		if(schItem!=null){
			schItem.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showFocus(){
		if(schItem!=null){
			schItem.setVisibility(View.VISIBLE);
		}
	}
	
	private void drawCalendarLine(Canvas canvas) {
		// A new Paint on each call leaves the shared text paint untouched; seven horizontal lines
		// bound the six rows, and eight vertical lines bound the seven columns.
		Paint linePaint = new Paint();
		linePaint.setColor(calendar_line_color);
		linePaint.setStrokeWidth(1.0f);	//设置画笔粗细
		int[] point = todayCellToPoint(0);
		for(int i=0;i<7;i++){
			int x = point[0];
			int y = point[1]+cell_height*i;
			canvas.drawLine(x, y, cell_width*7+x, y, linePaint);
		}
		for(int j=0;j<8;j++){
			int x = point[0]+cell_width*j;
			int y = point[1];
			canvas.drawLine(x, y, x, cell_height*6+y, linePaint);
		}
	}
	
	/**
	 * Solar terms are not counted, unlike in getLunar, so a term day shows the term name but not
	 * the festival color.
	 */
	private boolean isFestival(Time time) {
		String mstrFes = cct.getChineseFestivalFromSolar(time);
		String mChnHol = cct.getChnHolFromSolor(time);
		return (!"".equals(mstrFes)) ||(!"".equals(mChnHol));
	}
   
    /**
     * Draws the 1-based month number large, in a translucent color, centred across a fixed
     * 190-pixel span.
     */
    private void drawCalendarMonth(Canvas canvas,int month) {
    	Paint monthPaint = new Paint();
		monthPaint.setColor(0x2d005692);
		monthPaint.setTextSize(180);
		String monthStr = String.valueOf(month+1);
		Rect bounds = new Rect();
		monthPaint.getTextBounds(monthStr, 0, monthStr.length(), bounds);
        canvas.drawText(monthStr, (190-bounds.width())/2,150, monthPaint);
        
	}
    
	/**
	 * Keeps the given lists themselves, not copies.
	 */
	public void setAgenda(ArrayList<Long> schTimes, ArrayList<String> schTitles){
		mScheduleTime = schTimes;
		mScheduleTitle = schTitles;
	}
	
	
	/**
	 * Each entry from the schedule item is a cell index; a marker strip scheduleImgWidth wide is
	 * drawn at that cell's left edge, inset one pixel at top and left.
	 */
	private void drawSchedule(Canvas canvas, int xOffset, int yOffset) {
		LinkedList<Integer> eventTimes = schItem.getEventTimes();
		for (int i = 0; i < eventTimes.size(); i++) {
			int scheduleCell = eventTimes.get(i);
			int[] point = todayCellToPoint(scheduleCell);
			Rect rect = new Rect(point[0]+xOffset+1, point[1]+yOffset+1
					, point[0]+scheduleImgWidth+xOffset
					, point[1]+cell_height+yOffset);
			canvas.drawBitmap(scheduleBt, null, rect, paint);
		}
		
	}
	/**
	 * Reads the language of the system configuration through the activity manager; a
	 * RemoteException is printed, and the method then returns false.
	 */
	private boolean isChinese(){
		 boolean chineseFlag = false;
		 String chinese = Locale.CHINESE.getLanguage();
		 try {
			 IActivityManager am =ActivityManagerNative.getDefault();
		     Configuration config = am.getConfiguration();
		     String language = config.locale.getLanguage();
			 if(chinese.equals(language)){
				 chineseFlag = true;
			 }
		 } catch (RemoteException ex) {
			 ex.printStackTrace();
		 }
		
		 return chineseFlag;
	}
	
}
