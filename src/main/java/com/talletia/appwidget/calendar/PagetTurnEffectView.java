/*
 * Draws a page-turn animation frame by handing the canvas to a PageTurnEffect, after reading
 * fifteen integer layout attributes into a list. The constructor fills that list once.
 * getTouchEnableArea derives from it both the touch rectangle and the horizontal offset that
 * onDraw uses to shift the canvas, so onDraw draws unshifted until getTouchEnableArea has run.
 * Callers supply the effect through setEffects, and the effect type, side and touch point through
 * setParams; the next onDraw passes them to the effect. The shadow and enable setters forward to
 * the effect, so setEffects must be called before them.
 */
package com.talletia.appwidget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import zte.lib.calendar.PageTurnEffect;

public class PagetTurnEffectView extends ViewGroup {
    private static final String TAG = "PagetTurnEffectView";
    private static final float MXOFFSET_OFFSET = 0f;
    private static final float MYOFFSET_OFFSET = 0f;
    private static final int TOP_OFFSET =10 ;
    public PageTurnEffect mEffect;
    private int mEffectType = 1;
    public int mCurrX = 0;
    public int mCurrY = 477;
    protected boolean isFromRight;  //是否从右侧翻页
    
    private float mXoffset;
    
    /**
     * Positions in cavasParams that match the attribute order of R.styleable.Calendar, 0 to 14.
     * Each constant therefore serves both as the styled-attribute index and as the list index.
     */
    public static final int BITMAP_WIDTH_INDEX = 0;
    public static final int BITMAP_HEIGHT_INDEX = 1;
    public static final int SCREEN_WIDTH_INDEX = 2;
    public static final int MARGIN_TOP_INDEX = 3;
    public static final int CELL_WIDTH_INDEX = 4;
    public static final int CELL_HEIGHT_INDEX = 5;
    public static final int XOFFSET_INDEX = 6;
    public static final int XOFFSET1_INDEX = 7;
    public static final int XOFFSET2_INDEX = 8;
    public static final int YOFFSET_INDEX = 9;
    public static final int YOFFSET_CHINA_INDEX = 10;
    public static final int YOFFSET_LUNAR_INDEX = 11;
    public static final int SCHEDULE_WIDTH_INDEX = 12;
    public static final int TEXESIZE_LUNAR_INDEX = 13;
    public static final int TEXESIZE_DATE_INDEX = 14;
    private ArrayList<Integer> cavasParams = new ArrayList<Integer>();
    public PagetTurnEffectView(Context context) {
        this(context, null);
    }
    public PagetTurnEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PagetTurnEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // A view group skips its own drawing by default, and onDraw draws the effect.
        setWillNotDraw(false);
        
        cavasParams.clear();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Calendar, defStyle, 0);
        // These calls run in index order 0 to 14, so each value lands at the list position equal
        // to its index constant. Reordering them would shift every later lookup.
        savePageTurnParam(a,BITMAP_WIDTH_INDEX);
        savePageTurnParam(a,BITMAP_HEIGHT_INDEX);
        savePageTurnParam(a,SCREEN_WIDTH_INDEX);
        savePageTurnParam(a,MARGIN_TOP_INDEX);
        savePageTurnParam(a,CELL_WIDTH_INDEX);
        savePageTurnParam(a,CELL_HEIGHT_INDEX);
        savePageTurnParam(a,XOFFSET_INDEX);
        savePageTurnParam(a,XOFFSET1_INDEX);        
        savePageTurnParam(a,XOFFSET2_INDEX);         
        savePageTurnParam(a,YOFFSET_INDEX);  
        savePageTurnParam(a,YOFFSET_CHINA_INDEX);  
        savePageTurnParam(a,YOFFSET_LUNAR_INDEX);  
        savePageTurnParam(a,SCHEDULE_WIDTH_INDEX);
        savePageTurnParam(a,TEXESIZE_LUNAR_INDEX);
        savePageTurnParam(a,TEXESIZE_DATE_INDEX);
        // The TypedArray goes back to the framework once every value has been copied into the
        // list, so it must not be read after this.
        a.recycle();
        
    }
    /**
     * Reads one attribute as an integer and appends it, using 0 when the layout leaves it unset.
     * The list position comes only from the order of the calls, not from the index argument.
     */
    private void savePageTurnParam(TypedArray arr,int index){
        int ret = arr.getInteger(index, 0);
        cavasParams.add(ret);
    }
    /**
     * Returns the list itself rather than a copy, so any change a caller makes is seen by
     * getTouchEnableArea.
     */
    public ArrayList<Integer> getPageTurnParam(){
        return cavasParams;
    }
    
    /**
     * Centres the background bitmap horizontally and trims the rectangle by cell sizes. For
     * example, screen 480, bitmap 440 by 300, margin 20 and cell width 60 give offset 20, left 20,
     * right 400, top 30 and bottom 210. It also stores the offset that onDraw uses.
     */
    public RectF getTouchEnableArea(){
        float bg_bitmap_width = cavasParams.get(BITMAP_WIDTH_INDEX);
        float bg_bitmap_height = cavasParams.get(BITMAP_HEIGHT_INDEX);
        float view_width = cavasParams.get(SCREEN_WIDTH_INDEX);
        float bg_margin_top = cavasParams.get(MARGIN_TOP_INDEX);
        float rect_offset=cavasParams.get(CELL_WIDTH_INDEX);

        mXoffset = (view_width -  bg_bitmap_width)/2;
        RectF rect = new RectF();
        rect.left= mXoffset;
        rect.right=mXoffset +bg_bitmap_width -rect_offset;
        rect.top =TOP_OFFSET +bg_margin_top;
        rect.bottom=bg_bitmap_height -3*rect_offset/2;
        
        return rect;
    }
    /**
     * The canvas is saved before the shift and restored afterwards, so the translation does not
     * reach later drawing. With no effect set, nothing beyond the default view drawing happens.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mXoffset + MXOFFSET_OFFSET, 0 + MYOFFSET_OFFSET);
        if (mEffect != null){
            if (isFromRight){
                if (mCurrY <= 348)
                {
                    mEffect.drawEffect(canvas, mEffectType,mCurrX, mCurrY);
                } else {
                    mEffect.drawEffect(canvas, mEffectType, mCurrX, mCurrY);
                }
            } else {
                if (mCurrY <= 348)
                {
                    mEffect.drawEffect(canvas, mEffectType, mCurrX, mCurrY);
                } else {
                    mEffect.drawEffect(canvas, mEffectType, mCurrX, mCurrY);
                }
                
            }
        }
        canvas.restore();
    }
    public void setEffects(PageTurnEffect effect){
        this.mEffect = effect;
    }
    /**
     * Only stores the values. Nothing here asks for a redraw, so they take effect at the next
     * onDraw.
     */
    public void setParams(int type,boolean isFromRight, int x,int y) {
        this.mEffectType = type;
        this.mCurrX = x;
        this.mCurrY = y;
        this.isFromRight = isFromRight;
    }
    
    /**
     * 设置是否画阴影
     */
    public void setShadowEnable(boolean enable){
        mEffect.setShadowEnable(enable);
    }
    
    public void setOnlyNextEnable(boolean enable){
        mEffect.setOnlyNextEnable(enable);
    }
    
    public void setOnlyMiddleEnable(boolean enable){
        mEffect.setOnlyMiddleEnable(enable);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * Children are never positioned, so the view shows only what onDraw draws.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
