/*
 * Draws a six-row, seven-column month grid on top of an ImageView and turns taps, long presses and
 * swipes into listener callbacks. Styling comes from XML attributes read in the constructor or
 * from setters, and the constructor then computes font pixel sizes and the header height. Each
 * layout pass, month change or date-list call runs initCells. That method asks MonthDisplayHelper
 * for the day numbers, tags each as previous, current or next month, sizes the cells from the view
 * bounds and applies weekend, marked, today and selected styling. onDraw paints the 42 cells, then
 * the header band, border, weekday names and grid lines over them, and onTouchEvent hit-tests the
 * same cells.
 */
package com.rensavia.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class G2CalendarView extends ImageView {
    /**
     * Icon drawn on today's cell when the today style equals DateStyle.icon; loaded once in the
     * constructor.
     */
    Drawable mDecoration;
    /**
     * Header labels in column order, so column 0 is Sunday and column 6 is Saturday; initCells
     * relies on that order when it gives weekend colouring to columns 0 and 6.
     */
    private String[] titleDays = new String[]{"Sun", "Mon", "Tue", "Wed","Thu", "Fri", "Sat"};
    /**
     * View bounds stored by onLayout in parent coordinates; only their differences (width and
     * height) are used for sizing and drawing.
     */
    private int _top = 0;
    private int _bottom = 0;
    private int _left = 0;
    private int _right = 0;
    /**
     * Height of the weekday header band, computed in initCalendarView from the header font; cells
     * start below it.
     */
    private int _titleHeight = 0;
    private int _gridLineWidth = 2;
    private int _borderWidth = 2;
    private int _borderColor = 0xffDDDDDD;
    /**
     * Stored as a GridStyle ordinal (none 0, vertical 1, horizontal 2, full 3) and compared with
     * those ordinals in onDraw, so an XML or setter integer must follow the same numbering.
     */
    private int _gridStyle = GridStyle.full.ordinal();
    private int _gridColor = 0xffDDDDDD;
    private int _gridWidth = 2;
    private int _tapColor = Color.CYAN;
    ////Selected colors
    private int _selectedCellColor = 0;
    private int _selectedCellStyle = DateStyle.outline.value;
    private int _selectedCellLineWidth = 2;

    /**
     * Style the last selected cell had before it was highlighted, kept so it can be put back when
     * another cell is selected.
     */
    private int _previousCellColor = 0;
    private int _previousCellStyle = 0;
    private Cell _previousCell = null;

    //////headers
    private int _headerBackground = 0xffDDDDDD;
    private int _headerFontColor = 0xff000000;
    /**
     * Font sizes are TextFontSize ordinals (0 to 6); the default 3 maps to the multiplier 1.0 in
     * ScaleFont.
     */
    private int _headerFontSize = 3;
    private float _headerFontPx;
    private boolean _headerFontBold = true;
    /**
     * DateAlignment ordinal handed to every Cell and reapplied on each draw.
     */
    private int _dateAlignment =0;
    //dates font
    private int _dateFontSize = 3;
    private float _dateFontPx;
    private int _dateFontColor = 0xff000000;
    private boolean _dateFontBold = false;
    private int _dateFontColor_Noncurrent = 0xff8d8d8d;
    private int _dateCellColor_Noncurrent = 0xffededed;
    /**
     * Used only for current-month cells in columns 0 and 6; a marked date's font colour replaces
     * it.
     */
    private int _dateFontColor_Weekend =  0xdddd0000;

    //text
    private int _textFontColor = 0xff000000;
    private int _textFontBackgroundColor = 0x00000000;
    private int _textFontSize = 3;
    private float _textFontPx;
    private boolean _textFontBold = false;
    private boolean _wrapText = false;
    //mark today
    private boolean _markToday = false;
    private int _markTodayColor = Color.parseColor("#A4DAFF");
    private int _markTodayStyle = DateStyle.shade.value;
    private int _markTodayLineWidth = 2;

    //marked date
    private int _markedDayColor = Color.parseColor("#A4DAFF");
    private int _markedDayStyle = DateStyle.spot.value;
    private int _markedDayFontColor = 0xff000000;
    /**
     * When true, dates from the leading or trailing days of adjacent months are not marked, though
     * their text is still attached.
     */
    private boolean _markedDayCurrentMonthOnly = false;
    private int _markedDayLineWidth = 2;
    /**
     * When true, a CellData with a non-zero colour uses its own colour instead of _markedDayColor.
     */
    private boolean _markedDayUseDayColor = false;
    /**
     * Pending selection set by SelectDay; initCells applies it once and then clears it.
     */
    private Date _selectDate;
    private ArrayList<CellData> _datesToMark = new ArrayList<CellData>();
    /**
     * Declared but not read anywhere in this class; per-date text is taken from the CellData
     * entries in _datesToMark.
     */
    private ArrayList<CellText> _textToDisplay = new ArrayList<CellText>();

    //font size and alignment enums
    public enum TextFontSize {
        xxxsmall,
        xxsmall,
        xsmall,
        small,
        medium,
        large,
        xlarge
    }
    public enum DateAlignment {
        left,
        right,
        center,
        centertop
    }


    //misc enums
    public enum DateStyle {
        none(0x00000000),
        shade(0x00000001),
        spot(0x00000002),
        icon(0x00000004),
        bold(0x00000008),
        circle(0x00000010),
        outline(0x00000020);
        public int value;
        DateStyle(int value) {
            this.value = value;
        }
    }
    public enum GridStyle {
        none,
        vertical,
        horizontal,
        full
    }

    //event handlers
    public interface OnDateSelectListener {
        void onDateSelect(Cell dt);
    }
    public interface OnLongPressListener {
        void onLongPress(Cell dt);
    }
    public interface OnSwipeListener {
        /**
         * Receives 1 for a leftward or upward swipe and -1 for a rightward or downward one.
         */
        void onSwipe(int delta);
    }

    /**
     * Instance initializers run after the superclass constructor, so getContext() already returns
     * the context here.
     */
    final float densityMultiplier = getContext().getResources().getDisplayMetrics().density;
    /**
     * Wall-clock time of the last ACTION_DOWN, compared on ACTION_UP to decide between a tap and a
     * long press.
     */
    private long downStart = 0;
    private OnDateSelectListener mOnDateSelectListener = null;
    private OnLongPressListener mOnLongPressListener = null;
    private OnSwipeListener mOnSwipeListener = null;
    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) positions in view coordinates.
     */
    int x1;
    int x2;
    int y1;
    int y2;
    /**
     * These are static, so every instance shares the last values written by any instance's
     * initCells; the literal defaults are replaced on the first layout.
     */
    private static int CELL_WIDTH = 58;
    private static int CELL_HEIGH = 53;
    private static int CELL_MARGIN_LEFT = 39;
    private static int CELL_MARGIN_TOP = 92;

    MonthDisplayHelper mHelper;
    private Calendar mRightNow = null;
    /**
     * 6 rows by 7 columns of cells; it is filled by initCells, and onDraw and onTouchEvent expect
     * every slot to be filled.
     */
    private Cell[][] mCells = new Cell[6][7];

    public G2CalendarView(Context context) {
        this(context, null);
    }

    public G2CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each attribute falls back to the field's current default when absent. initCalendarView must
     * come last, because it turns the font-size indices read here into pixel sizes.
     */
    public G2CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDecoration = context.getResources().getDrawable(R.drawable.calendar_view_today_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.g2_calendarview);

        _borderColor = a.getInt(R.styleable.g2_calendarview_border_color, _borderColor);
        _gridColor = a.getInt(R.styleable.g2_calendarview_grid_color, _gridColor);

        _gridStyle = a.getInt(R.styleable.g2_calendarview_grid_style, _gridStyle);
        _gridWidth = a.getInt(R.styleable.g2_calendarview_grid_width, _gridWidth);

        _selectedCellColor = a.getInt(R.styleable.g2_calendarview_selected_cellcolor, _selectedCellColor);
        _selectedCellStyle = a.getInt(R.styleable.g2_calendarview_selected_cellstyle, _selectedCellStyle);
        _selectedCellLineWidth = a.getInt(R.styleable.g2_calendarview_selected_cell_line_width, _selectedCellLineWidth);

        _tapColor = a.getInt(R.styleable.g2_calendarview_tap_color, _tapColor);
        _borderWidth = a.getInt(R.styleable.g2_calendarview_border_width, _borderWidth);

        _headerBackground = a.getInt(R.styleable.g2_calendarview_header_background, _headerBackground);
        _headerFontColor = a.getInt(R.styleable.g2_calendarview_header_fontcolor, _headerFontColor);
        _headerFontSize = a.getInt(R.styleable.g2_calendarview_header_fontsize, _headerFontSize);
        _headerFontBold = a.getBoolean(R.styleable.g2_calendarview_header_fontbold, _headerFontBold);

        _dateAlignment = a.getInt(R.styleable.g2_calendarview_date_alignment, _dateAlignment);

        _dateFontColor = a.getInt(R.styleable.g2_calendarview_date_fontcolor, _dateFontColor);
        _dateFontSize = a.getInt(R.styleable.g2_calendarview_date_fontsize, _dateFontSize);
        _dateFontBold = a.getBoolean(R.styleable.g2_calendarview_date_fontbold, _dateFontBold);

        _dateFontColor_Noncurrent = a.getInt(R.styleable.g2_calendarview_date_fontcolor_noncurrent, _dateFontColor_Noncurrent);
        _dateCellColor_Noncurrent = a.getInt(R.styleable.g2_calendarview_date_cellcolor_noncurrent, _dateCellColor_Noncurrent);
        _dateFontColor_Weekend = a.getInt(R.styleable.g2_calendarview_date_fontcolor_weekend, _dateFontColor_Weekend);

        _textFontColor = a.getInt(R.styleable.g2_calendarview_text_fontcolor, _textFontColor);
        _textFontSize = a.getInt(R.styleable.g2_calendarview_text_fontsize, _textFontSize);
        _textFontBold = a.getBoolean(R.styleable.g2_calendarview_text_fontbold, _textFontBold);

        _wrapText = a.getBoolean(R.styleable.g2_calendarview_wrap_text, _wrapText);

        _markToday = a.getBoolean(R.styleable.g2_calendarview_mark_today, _markToday);
        _markTodayColor = a.getInt(R.styleable.g2_calendarview_mark_todaycolor, _markTodayColor);
        _markTodayStyle = a.getInt(R.styleable.g2_calendarview_mark_todaystyle, _markTodayStyle);
        _markTodayLineWidth = a.getInt(R.styleable.g2_calendarview_marked_today_line_width, _markTodayLineWidth);

        _markedDayColor = a.getInt(R.styleable.g2_calendarview_marked_daycolor, _markedDayColor);
        _markedDayStyle = a.getInt(R.styleable.g2_calendarview_marked_daystyle, _markedDayStyle);
        _markedDayFontColor = a.getInt(R.styleable.g2_calendarview_marked_dayfontcolor, _markedDayFontColor);
        _markedDayCurrentMonthOnly = a.getBoolean(R.styleable.g2_calendarview_marked_daycurrentmonth, _markedDayCurrentMonthOnly);
        _markedDayLineWidth = a.getInt(R.styleable.g2_calendarview_marked_day_line_width, _markedDayLineWidth);
        _markedDayUseDayColor = a.getBoolean(R.styleable.g2_calendarview_marked_day_use_day_color, _markedDayUseDayColor);

        initCalendarView();
    }

    /* Border Color */
    public void setBorderColor(int _borderColor) {this._borderColor = _borderColor;}

    /* Grid Options */
    public void setGridColor(int _gridColor) {this._gridColor = _gridColor; }

    public void setGridStyle(int _gridStyle) {this._gridStyle = _gridStyle;}

    public void setGridWidth(int _gridWidth) {this._gridWidth = _gridWidth;}

    /* Selected Day Options */
    public void setSelectedCellColor(int _selectedDateFontColor) {this._selectedCellColor = _selectedDateFontColor;}

    public void setSelectedCellStyle(int _selectedCellStyle) {this._selectedCellStyle = _selectedCellStyle;}

    public void setSelectedCellLineWidth(int _selectedCellLineWidth) {this._selectedCellLineWidth = _selectedCellLineWidth;}

    public void setSelectedCellStyle(DateStyle _selectedCellStyle) {this._selectedCellStyle = _selectedCellStyle.value;}

    /* Border Width */
    public void setBorderWidth(int _borderWidth) {this._borderWidth = _borderWidth;}

    /* Header Options */
    public void setHeaderBackground(int _headerBackground) {this._headerBackground = _headerBackground;}

    public void setHeaderFontColor(int _headerFontColor) {this._headerFontColor = _headerFontColor;}

    public void setHeaderFontSize(int _headerFontSize) {this._headerFontSize = _headerFontSize;}

    public void setHeaderFontBold(boolean _headerFontBold) {this._headerFontBold = _headerFontBold;}

    /* Date Options */
    public void setDateFontColor(int _dateFontColor) {this._dateFontColor = _dateFontColor;}

    public void setDateFontSize(int _dateFontSize) {this._dateFontSize = _dateFontSize;}

    public void setDateFontBold(boolean _dateFontBold) {this._dateFontBold = _dateFontBold;}

    /* Text */
    public void setTextFontColor(int _textFontColor) {this._textFontColor = _textFontColor;}

    /**
     * Converts the enum to its ordinal and computes the pixel size at once; cells pick it up the
     * next time initCells attaches text.
     */
    public void setTextFontSize(TextFontSize _textFont) {
        this._textFontSize = _textFont.ordinal();
        _textFontPx = this.ScaleFont(this._textFontSize);
    }

    public void setTextFontBold(boolean _textFontBold) {this._textFontBold = _textFontBold;}

    public void setTextWrap(boolean _wrapText) {this._wrapText = _wrapText;}

    /* Mark Today*/
    public void setMarkToday(boolean _markToday) {this._markToday = _markToday;}

    /**
     * Reapplies the today styling to the existing cells, which only happens when today marking is
     * enabled and the current month is shown.
     */
    public void setMarkTodayColor(int _markTodayColor) {
        this._markTodayColor = _markTodayColor;
        setTodayStyle();
    }

    public void setMarkTodayStyle(int _markTodayStyle) {
        this._markTodayStyle = _markTodayStyle;
        setTodayStyle();
    }

    public void setMarkTodayStyle(DateStyle _markTodayStyle)
    {
        this._markTodayStyle = _markTodayStyle.value;
        setTodayStyle();
    }

    public void setMarkTodayLineWidth(int _markTodayLineWidth) {this._markTodayLineWidth = _markTodayLineWidth;}
    public void setDateAlignment(int _dateAlignment) {this._dateAlignment = _dateAlignment;}
    public void setDateAlignment(DateAlignment _dateAlignment) { this._dateAlignment = _dateAlignment.ordinal();}

    /* Mark Day*/
    public void setMarkedDayColor(int _markDateFontColor) {this._markedDayColor = _markDateFontColor;}

    public void setMarkedDayUseDayColor (boolean _markedDayUseDayColor) {this._markedDayUseDayColor= _markedDayUseDayColor;}

    public void setMarkedDayStyle(int _markedDayStyle) {this._markedDayStyle = _markedDayStyle;}

    public void setMarkedDayStyle(DateStyle _markedDayStyle) {this._markedDayStyle = _markedDayStyle.value;}

    public void setMarkedDayLineWidth(int _markedDayLineWidth) {this._markedDayLineWidth = _markedDayLineWidth;}

    public void setMarkedDaysCurrentMonthOnly(boolean _markedDaysCurrentMonthOnly) {this._markedDayCurrentMonthOnly = _markedDaysCurrentMonthOnly;}
    /**
     * Replaces the list by reference, so later changes the caller makes to that list show up on
     * the next initCells.
     */
    public void setDates(ArrayList<CellData> _datesToMark)
    {
        this._datesToMark = _datesToMark;
        initCells();
        invalidate();
    }
    /**
     * Appends the map's values to the existing list rather than replacing it, then rebuilds the
     * cells and requests a redraw.
     */
    public void setDates(HashMap<Long, CellData> _datesToMark)
    {
        for(CellData cd : _datesToMark.values()){
            this._datesToMark.add(cd);
        }
        initCells();
        invalidate();
    }
    /**
     * Appends each entry in turn, rebuilding the cells and requesting a redraw after every single
     * addition.
     */
    public void addDates(ArrayList<CellData> _datesToMark) {
        for (int i = 0; i < _datesToMark.size(); i++) {
            this._datesToMark.add(_datesToMark.get(i));
            initCells();
            invalidate();
        }
    }
    /**
     * Appends all map values, then rebuilds the cells once.
     */
    public void addDates(HashMap<Long, CellData> _datesToMark)
    {
        for(CellData cd : _datesToMark.values()){
            this._datesToMark.add(cd);
        }
        initCells();
        invalidate();
    }

    /**
     * Shows the current month, sets a transparent image so the ImageView draws nothing of its own,
     * and fixes the three font pixel sizes from the size indices.
     */
    private void initCalendarView()
    {
        // Get current date
        mRightNow = Calendar.getInstance();
        this.getResources();
        this.setImageResource(android.R.color.transparent);
        // Create a MonthDisplayHelper for rendering this calendar view.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
        //set font sizes
        _headerFontPx = ScaleFont(_headerFontSize);
        _dateFontPx  = ScaleFont(_dateFontSize);
        _textFontPx = ScaleFont(_textFontSize);
        //use headerFont to compute size of title bar
        Paint pt = new Paint();
        pt.setTypeface( Typeface.create(Typeface.DEFAULT, Typeface.BOLD ) );
        pt.setTextSize(_headerFontPx);
        // The cast applies before the doubling, so a text height of 15.7 px truncates to 15 and
        // gives a 30 px header; that leaves room above and below the weekday names.
        _titleHeight = (int)(-pt.ascent() + pt.descent()) *2;

    }
    /**
     * Scales the default Paint text size by the screen density, then by a per-size factor. With
     * density 2 and index 4 (medium) the result is 2.6 times the default text size; an index
     * outside 0 to 6 keeps the factor 1.0.
     */
    private float ScaleFont(int font)
    {
        Paint paint = new Paint();
        float px = paint.getTextSize() * densityMultiplier;
        float multiplier = 1.0f;
        switch (font)
        {
            case 0: //xxxsmall
                multiplier = 0.3f;
                break;
            case 1: //xxsmall
                multiplier = 0.5f;
                break;
            case 2: //xsmall
                multiplier = 0.8f;
                break;
            case 3: //small
                multiplier = 1;
                break;
            case 4: //medium
                multiplier = 1.3f;
                break;

            case 5: //large
                multiplier = 1.6f;
                break;
            case 6: //xlarge
                multiplier = 1.9f;
                break;
        }

        return px * multiplier;
    }
    /**
     * Rebuilds every cell from scratch, so any per-cell state such as a selection highlight is
     * discarded; the pending _selectDate is reapplied at the end.
     */
    private void initCells()
    {
        // Local holder for the day number and the real month and year of each grid slot, including
        // the slots from adjacent months.
        class CalendarDay {
            public CalendarDay(int d, boolean tm, int y, int m) {
                day = d;
                thisMonth = tm;
                month = m;
                year = y;
            }

            public int day;
            public boolean thisMonth;
            public int month;
            public int year;
        }
        // Add a Cell widget for each day in the visible month.
        // days outside the month belong to the previous month until the first day of the month is found
        CalendarDay[][] daySet = new CalendarDay[6][7];
        // Stays true until the first in-month slot is seen. Out-of-month slots before that point
        // belong to the previous month, and later ones belong to the next month.
        boolean findBeginningOfMonth = true;

        for (int row = 0; row < daySet.length; row++) {
            int[] mDays = mHelper.getDigitsForRow(row);

            // Fill cells one by one, starting at the first column.
            for (int column = 0; column < mDays.length; column++) {
                if (mHelper.isWithinCurrentMonth(row, column)) {
                    daySet[row][column] = new CalendarDay(mDays[column],true, mHelper.getYear(), mHelper.getMonth());
                    findBeginningOfMonth = false;
                } else {
                    // calculate previous or next month
                    int year = mHelper.getYear();
                    int month = mHelper.getMonth();
                    if(!findBeginningOfMonth)
                    {
                        // Moving past December wraps to month 0 of the next year; the branch below
                        // wraps January back to month 11 of the previous year.
                        month++;
                        if(month > 11)
                        {
                            month = 0;
                            year++;
                        }
                    }else
                    {
                        month--;
                        if(month < 0)
                        {
                            month = 11;
                            year--;
                        }
                    }
                    daySet[row][column] = new CalendarDay(mDays[column],false, year,month);
                }
            }
        }
        // find today's day of month if the shown month is the current one
        Calendar today = Calendar.getInstance();
        // Set to 0 when another month is shown; no slot holds day 0, so no cell is then marked as
        // today.
        int todayIndex = -1;
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        if(mHelper.getYear() != todayYear
                || mHelper.getMonth() != todayMonth) {
            // This month is not current. Don't highlight any day as today.
            todayIndex = 0;
        } else {
            // This month is current. Highlight today.
            todayIndex = today.get(Calendar.DAY_OF_MONTH);
        }
        float top = _top;
        float left = _left;
        float bottom = _bottom;
        float right = _right;
        // Config square size on fill grids
        int titleHeight =  _titleHeight;
        // Example: a view 700 wide and 660 high with a 60 px header gives cells 100 by 100; the
        // integer casts drop any remainder, which leaves a sliver at the right and bottom.
        int gridHeight = (int)(bottom-top);
        int gridWidth = (int)(right-left);
        G2CalendarView.CELL_WIDTH = (int)(gridWidth/7.0f);
        G2CalendarView.CELL_HEIGH = (int)((gridHeight - titleHeight)/6.0f);
        // Cells start right of the left border and below the header band.
        G2CalendarView.CELL_MARGIN_LEFT = _borderWidth;
        G2CalendarView.CELL_MARGIN_TOP = titleHeight;
        // A single rectangle is moved across the grid, and each Cell gets its own copy so later
        // offsets do not move cells already built.
        final Rect rect = new Rect(G2CalendarView.CELL_MARGIN_LEFT, G2CalendarView.CELL_MARGIN_TOP, G2CalendarView.CELL_MARGIN_LEFT + G2CalendarView.CELL_WIDTH, G2CalendarView.CELL_MARGIN_TOP + G2CalendarView.CELL_HEIGH);
        for (int row = 0; row < mCells.length; row++) {
            for (int column = 0; column < mCells[row].length; column++) {

                if(daySet[row][column].thisMonth)
                {
                    // Only current-month cells in the Sunday and Saturday columns get the weekend
                    // font colour; out-of-month cells get the grey font and cell colours instead.
                    if (column == 0 || column == 6)
                    {
                        mCells[row][column] = new Cell(daySet[row][column].day, daySet[row][column].month, daySet[row][column].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, daySet[row][column].thisMonth);
                        mCells[row][column].setTextColor(_dateFontColor_Weekend);
                        mCells[row][column].setCellLineWidth(_selectedCellLineWidth);
                    }else
                    {
                        mCells[row][column] = new Cell(daySet[row][column].day, daySet[row][column].month, daySet[row][column].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, daySet[row][column].thisMonth);
                        mCells[row][column].setCellLineWidth(_selectedCellLineWidth);
                    }
                }else
                {
                    mCells[row][column] = new Cell(daySet[row][column].day, daySet[row][column].month, daySet[row][column].year, new Rect(rect), _dateFontPx, _dateFontBold, _dateAlignment, _wrapText, daySet[row][column].thisMonth);
                    mCells[row][column].setTextColor(_dateFontColor_Noncurrent);
                    mCells[row][column].setCellColor(_dateCellColor_Noncurrent);
                    mCells[row][column].setCellLineWidth(_selectedCellLineWidth);
                }

                Calendar day = Calendar.getInstance();
                //mark user defined dates
                for (int i = 0; i < _datesToMark.size(); i++)
                {
                    CellData cd = _datesToMark.get(i);
                    if(daySet[row][column].year ==cd._year && daySet[row][column].month == cd._month
                            &&daySet[row][column].day == cd._day) {
                        // Marking styles are skipped for adjacent-month cells when
                        // current-month-only is set, but the text assignment below still runs for
                        // them.
                        if(!_markedDayCurrentMonthOnly || mCells[row][column].isCurrentMonth() == true) {
                            mCells[row][column].setMarkCell(true);
                            if(_markedDayUseDayColor && cd._color != 0) {
                                mCells[row][column].setMarkCellColor(cd._color);
                            } else {
                                mCells[row][column].setMarkCellColor(_markedDayColor);
                            }
                            mCells[row][column].setMarkCellStyle(_markedDayStyle);
                            mCells[row][column].setTextColor(_markedDayFontColor);
                            mCells[row][column].set_markDateLineWidth(_markedDayLineWidth);
                        }
                        // Text font settings are copied onto the cell at build time, so later font
                        // setters take effect only on the next rebuild.
                        mCells[row][column]._text = cd._text;
                        mCells[row][column]._textFontPx = _textFontPx;
                        mCells[row][column]._textFontColor = _textFontColor;
                        mCells[row][column]._textFontBold =  _textFontBold;
                        mCells[row][column]._textFontBackgroundColor = _textFontBackgroundColor;
                    }
                }

                // increase offset for next iteration (next column)
                rect.offset(CELL_WIDTH, 0);

                // Requires thisMonth as well, so a leading or trailing cell with the same number
                // as today is not marked.
                if( _markToday && daySet[row][column].day == todayIndex && daySet[row][column].thisMonth) {
                    mCells[row][column].setMarkDate(true);
                    mCells[row][column].setMarkDateStyle(_markTodayStyle);
                    mCells[row][column].setMarkDateColor(_markTodayColor);
                    mCells[row][column].set_markDateLineWidth(_markTodayLineWidth);
                    if(_markTodayStyle == DateStyle.icon.value)
                    {
                        mCells[row][column].set_DateIcon(mDecoration);
                    }else{
                        mCells[row][column].setMarkDateStyle(_markTodayStyle);
                        mCells[row][column].set_markDateLineWidth(_markTodayLineWidth);
                    }
                }

            }
            // increase offset for next iteration (next row)
            rect.offset(0, CELL_HEIGH);
            // make sure we reset the left and right of the rectangle
            rect.left = G2CalendarView.CELL_MARGIN_LEFT;
            rect.right = rect.left + G2CalendarView.CELL_WIDTH;
        }
        ///mark select date
        if(_selectDate != null)
        {
            SetSelectedDate(_selectDate);
            _selectDate = null;
        }
    }

    /**
     * Reapplies today marking to the already-built cells without rebuilding them. Cells are
     * matched by day number alone, and nothing changes unless the shown month is the current one.
     */
    private void setTodayStyle() {
        if(_markToday) {
            Calendar today = Calendar.getInstance();
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
            int todayYear = today.get(Calendar.YEAR);
            if(mHelper.getYear() == todayYear && mHelper.getMonth() == todayMonth) {
                for (int row = 0; row < mCells.length; row++) {
                    for (int column = 0; column < mCells[row].length; column++) {
                        if(mCells[row][column].getDay() == todayDay)
                        {
                            mCells[row][column].setMarkDate(_markToday);
                            mCells[row][column].setMarkDateStyle(_markTodayStyle);
                            mCells[row][column].setMarkDateColor(_markTodayColor);
                            if(_markTodayStyle == DateStyle.icon.value)
                            {
                                mCells[row][column].set_DateIcon(mDecoration);
                            }else{
                                mCells[row][column].setMarkDateStyle(_markTodayStyle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every layout pass stores the new bounds and rebuilds all 42 cells, so the cell sizes always
     * follow the view's current size.
     */
    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        //set bounds
        _top = top;
        _bottom = bottom;
        _left = left;
        _right = right;
        initCells();
        super.onLayout(change, left, top, right, bottom);
    }

    /**
     * Moves the view to the month containing the given time and also updates mRightNow.
     */
    public void setTimeInMillis(long milliseconds)
    {
        // Shows the month of the given time.
        mRightNow.setTimeInMillis(milliseconds);
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
        initCells();
        invalidate();
    }
    public int getYear()
    {
        // Month values from these getters are zero-based, as in Calendar.
        return mHelper.getYear();
    }
    public int getMonth()
    {
        return mHelper.getMonth();
    }
    public void nextMonth() {
        mHelper.nextMonth();
        initCells();
        invalidate();
    }
    public void previousMonth() {
        mHelper.previousMonth();
        initCells();
        invalidate();
    }
    public boolean firstDay(int day) {
        return day == 1;
    }
    /**
     * Checks the day number against the length of the displayed month, so 30 is the last day only
     * when the shown month has 30 days.
     */
    public boolean lastDay(int day) {
        return mHelper.getNumberOfDaysInMonth() == day;
    }
    /**
     * Jumps to the current month through a fresh Calendar; mRightNow is left unchanged.
     */
    public void goToday()
    {
        Calendar cal = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        initCells();
        invalidate();
    }
    /**
     * Returns the first day of the shown month, with the time of day taken from the current
     * moment.
     */
    public Date getDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(mHelper.getYear(), mHelper.getMonth(), 1);
        return cal.getTime();
    }

    /**
     * Setting the day to 1 first keeps the add from clamping, so moving from a 31-day month lands
     * on the first of the next month.
     */
    public Date getNextMonth()
    {
        Calendar cal = Calendar.getInstance();

        cal.set(mHelper.getYear(), mHelper.getMonth(), 1);
        cal.add(Calendar.MONTH, 1);
        return cal.getTime();
    }

    public Date getPreviousMonth()
    {
        Calendar  cal = Calendar.getInstance();
        cal.set(mHelper.getYear(), mHelper.getMonth(), 1);
        cal.add(Calendar.MONTH,-1);
        return  cal.getTime();
    }

    /**
     * Only replaces the helper; the cells keep showing the old month until something runs
     * initCells, such as a layout pass or a dates setter.
     */
    public void setDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
    }

    /**
     * Takes a one-based month and converts it to the zero-based value MonthDisplayHelper expects,
     * so month 1 becomes 0. Like the Date overload, it does not rebuild the cells.
     */
    public void setDate(int month, int year)
    {
        mHelper = new MonthDisplayHelper(year, month-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hit = false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = (int)event.getX();
                y1 = (int)event.getY();
                Calendar down = Calendar.getInstance();
                //start
                downStart = down.getTimeInMillis();
                hit = true;
                break;
            case MotionEvent.ACTION_UP:
                x2 = (int)event.getX();
                y2 = (int)event.getY();
                // Movement within one cell's width and height counts as a press on a cell;
                // anything larger is treated as a swipe.
                if(Math.abs(x2-x1) <= G2CalendarView.CELL_WIDTH && Math.abs(y2-y1) <= G2CalendarView.CELL_HEIGH)
                {
                    long downTime = downStart;
                    Calendar up = Calendar.getInstance();
                    long upTime = up.getTimeInMillis();

                    // A press held longer than the system long-press timeout goes to the
                    // long-press listener. When no long-press listener is set, the press falls
                    // through to the date-select branch.
                    if(ViewConfiguration.getLongPressTimeout() < (upTime - downTime) && mOnLongPressListener != null)
                    {
                        for (Cell[] row : mCells) {
                            for (Cell dt : row) {
                                // Check which Cell was clicked
                                if (dt.hitTest((int) event.getX(), (int) event.getY())) {
                                    if(_selectedCellColor != 0)
                                    {
                                        // Restores the old cell's saved colour and style before
                                        // saving the new cell's own values, so only one cell shows
                                        // the selection style at a time.
                                        if(_previousCell != null)
                                        {
                                            _previousCell._selectedCellColor = _previousCellColor;
                                            _previousCell._selectedCellStyle = _previousCellStyle;
                                        }
                                        _previousCellColor = dt._selectedCellColor;
                                        _previousCellStyle = dt._selectedCellStyle;
                                        _previousCell = dt;
                                        dt._selectedCellColor = _selectedCellColor;
                                        dt._selectedCellStyle = _selectedCellStyle;
                                        invalidate();
                                    }
                                    mOnLongPressListener.onLongPress(dt);
                                }
                            }
                        }
                    } else if(mOnDateSelectListener != null )
                    {
                        for (Cell[] row : mCells) {
                            for (Cell dt : row) {
                                // Check which Cell was clicked
                                if (dt.hitTest((int) event.getX(), (int) event.getY())) {
                                    if(_selectedCellColor != 0)
                                    {
                                        if(_previousCell != null)
                                        {
                                            _previousCell._selectedCellColor = _previousCellColor;
                                            _previousCell._selectedCellStyle = _previousCellStyle;
                                        }
                                        _previousCellColor = dt._selectedCellColor;
                                        _previousCellStyle = dt._selectedCellStyle;
                                        _previousCell = dt;
                                        dt._selectedCellColor = _selectedCellColor;
                                        dt._selectedCellStyle = _selectedCellStyle;
                                        invalidate();
                                    }
                                    mOnDateSelectListener.onDateSelect(dt);
                                }
                            }
                        }
                    }
                }else if(mOnSwipeListener != null)
                {
                    // The larger axis of movement decides the direction. Example: going from x 300
                    // to 100 with 20 px of vertical drift is a leftward swipe and reports 1.
                    if(Math.abs(x2-x1) > Math.abs(y2-y1))
                    {
                        if(x1 > x2)
                        {
                            mOnSwipeListener.onSwipe(1);
                        }else {
                            mOnSwipeListener.onSwipe(-1);
                        }
                    }else
                    {
                        if(y1 > y2){
                            mOnSwipeListener.onSwipe(1);
                        }else {
                            mOnSwipeListener.onSwipe(-1);
                        }
                    }
                }
                hit = true;
                break;
        }
        // Down and up events are consumed; other actions such as moves go to the ImageView
        // handling.
        if(hit)return true;
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the date; the highlight appears on the next initCells, for example after the
     * next layout or month change.
     */
    public void SelectDay(Date day)
    {
        this._selectDate = day;
    }
    /**
     * Zeroes the time fields, then reuses the same Calendar for each cell. set(year, month, day)
     * keeps those zeroed fields, so the millisecond values line up exactly when the dates are
     * equal.
     */
    private void SetSelectedDate(Date day)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        // reset the time of day
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        final Long clickedDate = cal.getTimeInMillis();
        for (Cell[] row : mCells) {
            for (Cell dt : row) {
                cal.set(dt.getYear(), dt.getMonth(), dt.getDay());
                if (clickedDate == cal.getTimeInMillis()) {
                    // With no selection colour configured, a matching date changes nothing.
                    if(_selectedCellColor != 0) {
                        if(_previousCell != null) {
                            _previousCell._selectedCellColor = _previousCellColor;
                            _previousCell._selectedCellStyle = _previousCellStyle;
                        }

                        _previousCellColor = dt._selectedCellColor;
                        _previousCellStyle = dt._selectedCellStyle;
                        _previousCell = dt;

                        dt._selectedCellColor = _selectedCellColor;
                        dt._selectedCellStyle = _selectedCellStyle;
                        invalidate();
                    }
                }
            }
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener listener)
    {
        mOnDateSelectListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener)
    {
        mOnLongPressListener = listener;
    }
    public void setOnSwipeListener(OnSwipeListener listener)
    {
        mOnSwipeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are drawn first and everything below is painted over them. Each cell gets the
        // current marked style and alignment on every draw, so setters for these take effect
        // without a rebuild.
        super.onDraw(canvas);
        //draw boxes - selected and marked
        for (Cell[] row : mCells) {
            for (Cell dt : row) {
                dt._markCellStyle = _markedDayStyle;
                dt._dateAlignment = _dateAlignment;
                dt.draw(canvas);
            }
        }
        //draws lines next
        float top = 0;
        float left = 0;
        // Drawing uses local coordinates, so the stored parent-relative bounds are turned into a
        // width and height with its origin at zero.
        float bottom = _bottom - _top;
        float right = _right - _left;
        Paint rectPaint;
        // draw header background
        rectPaint =new Paint();
        rectPaint.setColor(_headerBackground);
        canvas.drawRect(left,top, right, top+_titleHeight, rectPaint);

        final int paddingY = 5;

        // draw border
        rectPaint =new Paint();
        rectPaint.setColor(_borderColor);
        rectPaint.setStrokeWidth(_borderWidth);

        // Border lines are inset by one pixel or by _gridLineWidth so the stroke stays inside the
        // canvas edges.
        canvas.drawLine(left, top +1, right, top+1, rectPaint );

        canvas.drawLine(right - _gridLineWidth, top, right- _gridLineWidth, bottom, rectPaint );
        canvas.drawLine(left, bottom-_gridLineWidth, right, bottom-_gridLineWidth, rectPaint );
        canvas.drawLine(left+1, top, left + 1, bottom, rectPaint );

        // draw days of the week on top
        int gridHeight = (int)(bottom-top);
        int gridWidth = (int)(right-left);
        float cellWidth = gridWidth/7.0f;
        rectPaint =new Paint();
        rectPaint.setColor(0xff000000);
        if(_headerFontBold) rectPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        else rectPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        rectPaint.setTextSize(_headerFontPx);
        float x, y;
        rectPaint.measureText("sample text");
        Rect bounds = new Rect();
        for (int i = 0; i < 7; ++i) {
            rectPaint.getTextBounds(titleDays[i], 0, titleDays[i].length(), bounds);
            // Centres each label in its column. Example: for a 100 px column and a label whose
            // bounds reach 30 px, x is 35 within the column; y sits near the header's middle plus
            // a 5 px padding.
            y = (_titleHeight / 2) + (float)(Math.abs(bounds.top) / 2);
            x = cellWidth/2 - (float)(Math.abs(bounds.right)/2);
            canvas.drawText(titleDays[i], x+ (i*cellWidth), y + paddingY, rectPaint);
        }

        //draw grid
        if(_gridStyle != G2CalendarView.GridStyle.none.ordinal()) {
            rectPaint =new Paint();
            rectPaint.setColor(_gridColor);
            rectPaint.setStrokeWidth(_gridWidth);

            //draw vertical lines
            if(_gridStyle == G2CalendarView.GridStyle.vertical.ordinal() || _gridStyle == G2CalendarView.GridStyle.full.ordinal()) {

                // Six interior vertical lines at multiples of the column width; the outer edges
                // are covered by the border.
                for(int i = 1; i < 7; ++i) {

                    canvas.drawLine(left + (i *cellWidth), top, left + (i *cellWidth), bottom, rectPaint);
                }
            }

            //draw horizontal lines
            if(_gridStyle == G2CalendarView.GridStyle.horizontal.ordinal() || _gridStyle == G2CalendarView.GridStyle.full.ordinal()) {

                float boxHeight = (gridHeight-_titleHeight)/6.0f;
                // The line at i = 0 falls at the bottom of the header, separating it from the
                // first row; the other five separate the six rows.
                for(int i = 0; i < 6; ++i) {
                    canvas.drawLine(left, _titleHeight + top +(i * boxHeight), right, _titleHeight + top + (i *boxHeight), rectPaint);
                }
            }
        }
    }

}
