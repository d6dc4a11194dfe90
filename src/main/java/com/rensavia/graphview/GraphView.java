/*
 * Draws line, scatter, smoothed-line and grouped bar charts of one or more series on top of
 * whatever the ImageView itself paints. Styling comes from XML attributes read once in the
 * constructor and from setters that only store fields, so a change shows only after the view is
 * invalidated. onLayout records the view size in _controlBounds. onDraw then works through several
 * steps: it rescans every series for the data range, and it reserves margins for titles and axis
 * labels to get a plot rectangle. It then draws the frame and the y axis, and finally the chart
 * body for _graphType. Point-based charts hand the x axis to drawXLabels together with the pixel
 * span of the data.
 */
package com.rensavia.graphview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration and series persist between frames. The data-range fields and the colour index are
 * overwritten at the start of every onDraw, so their values describe only the frame being drawn.
 */
public class GraphView extends ImageView {
    /**
     * Values for _graphType and for the graph_type XML attribute. In onDraw, only LINECHART,
     * SCATTERCHART and SMOOTH pick the point-chart body, and only BARCHART picks the bar body.
     */
    public static final int LINECHART = 0;
    public static final int BARCHART = 1;
    public static final int PIECHART = 2;
    public static final int SCATTERCHART = 3;
    public static final int SMOOTH = 4;

    /**
     * _minX through _maxY are recomputed by each onDraw. _yMax and _yMin hold overrides from
     * setYMax/setYMin, and their initial values act as "not set" markers. An override exactly
     * equal to Double.MIN_VALUE (the smallest positive double, not the most negative) or to
     * Double.MAX_VALUE is therefore treated as absent.
     */
    private double _minX,_maxX,_minY,_maxY, _yMax =Double.MIN_VALUE,_yMin=Double.MAX_VALUE;
    /**
     * Series are drawn in insertion order, so where they overlap a later series paints over an
     * earlier one.
     */
    private ArrayList<Series> _series = new ArrayList();
    /**
     * Optional explicit labels. When a list is non-empty it replaces the computed numeric labels
     * and fixes the number of ticks or rows. In bar charts, x labels are instead indexed by point
     * position.
     */
    private ArrayList<String> _xLabels = new ArrayList<String>();
    private ArrayList<String> _yLabels = new ArrayList<String>();
    /**
     * Filled by onLayout in view-local coordinates. onDraw dereferences it, so it must be set
     * before the first draw.
     */
    protected Rect _controlBounds = null;
    /**
     * Palette for series whose color is Color.TRANSPARENT. _plotColorIdx advances once per such
     * series and wraps with modulo, so a seventh uncoloured series reuses the first colour. onDraw
     * resets the index to 0, keeping colours stable across redraws.
     */
    private int[] _plotColors= {Color.BLUE,Color.RED,Color.GREEN,Color.YELLOW,Color.MAGENTA,Color.CYAN};
    private int _plotColorIdx = 0;

    // Graph properties
    private int _background_color = 0xffdddddd;
    private int _borderWidth=2;
    private int _borderColor = 0xffbbbbbb;
    private boolean _verticalGrid = true;
    private int _verticalGridColor = 0xffbbbbbb;
    /**
     * Grid density in lines per inch. It divides _dpi with integer division, so it must lie
     * between 1 and _dpi; otherwise the divisor is zero and the later division throws.
     */
    private int _verticalLinesPerIn = 4;
    private boolean _horizontalGrid = true;
    private int _horizontalGridColor = 0xffbbbbbb;
    /**
     * Same rule as _verticalLinesPerIn, used for the y-axis rows in onDraw.
     */
    private int _horizontalLinesPerIn = 5;

    // Chart type
    private int _graphType = LINECHART;
    /**
     * Spacing between bar groups. Normal makes each gap as wide as one bar, Small uses a fixed
     * 2-pixel gap, and None packs the bars edge to edge. The XML value indexes values(), so
     * reordering the constants changes what existing layouts select.
     */
    public enum barcodeSeperation { Normal,Small,None };

    // Graph Point label settings
    private boolean  _xLabelPoint = false;
    private int _xPointLabelColor = Color.BLACK;
    /**
     * The constructor always overwrites these 1.0f sizes with an XML dimension or one of the
     * density-scaled fonts below.
     */
    private float _xPointLabelFontsize = 1.0f;
    private boolean _yLabelPoint = false;
    private int _yPointLabelColor = Color.BLACK;
    private float _yPointLabelFontsize = 1.0f;

    // Grid line settings
    private boolean _verticalGridLines = false;
    private boolean _horizontalGridLines = false;

    // Graph title/label settings
    private String _xAxisTitle = "";
    private int _xAxisTitleColor = Color.BLACK;
    private float _xAxisTitleFontsize = 1.0f;
    private boolean _xAxisLabels = true;
    private int _xAxisLabelColor = Color.BLACK;
    private float _xAxisLabelFontsize = 1.0f;
    private String _yAxisTitle  ="";
    private int _yAxisTitleColor = Color.BLACK;
    private float _yAxisTitleFontsize = 1.0f;
    private boolean _yAxisLabels = true;
    private int _yAxisLabelColor = Color.BLACK;
    private float _yAxisLabelFontsize = 1.0f;

    /**
     * Field initialisers run after the ImageView super constructor returns, so getContext()
     * already works here. They also run before the constructor body, which is why the font sizes
     * can serve as attribute defaults there.
     */
    final float _densityMultiplier = getContext().getResources().getDisplayMetrics().density;
    final int _dpi = getContext().getResources().getDisplayMetrics().densityDpi;
    /**
     * The base size is the default Paint text size scaled by screen density, and the others are
     * fixed ratios of it. For example, a 12px default at density 2.0 gives a small font of 24px
     * and a medium font of 31.2px.
     */
    final float _smallFont = new Paint().getTextSize() * _densityMultiplier;
    final float _mediumFont = _smallFont * 1.3f;
    final float _largeFont = _smallFont * 1.6f;
    final float _xsmallFont = _smallFont * 0.8f;
    final float _xxsmallFont = _smallFont * 0.6f;


    private int _xAxisTitleFontPX;
    private int _yAxisTitleFontPX;
    private int _yAxisLabelFontPY;
    private int _xAxisLabelFontPX;
    private int _xSpacing;
    private int _ySpacing;
    
    /**
     * When true, onDraw forces the axis minimum to 0 whatever the data holds. With computed
     * labels, the origin label is then left blank.
     */
    private boolean _zeroBaseYAxis = true;
    private boolean _zeroBaseXAxis = true;
    /**
     * Node radius in pixels. Three times this radius is also the padding added around point and
     * bar plots, so nodes and value labels at the extremes stay inside the frame.
     */
    private float _pointRadius = 10.0f;
    private barcodeSeperation _barchartSeparation = barcodeSeperation.Normal;
    private boolean _lineChartShowNodes = false;

    /**
     * DecimalFormat pattern for every numeric label: at least one integer digit and at most one
     * fraction digit. So 82.46 prints as "82.5" and 80.0 prints as "80".
     */
    private String axisLabelFormat = "#0.#";

    /**
     * Creating the view from code passes null attributes down the constructor chain, so every
     * attribute takes the fallback given in the three-argument constructor.
     */
    public GraphView( Context context) {
        this(context,null);
    }
    public GraphView( Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }
    public GraphView( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs contains the raw values for the XML attributes
        // that were specified in the layout, which don't include
        // attributes set by styles or themes, and which may have
        // unresolved references. Call obtainStyledAttributes()
        // to get the final values for each attribute.
        //
        // This call uses R.styleable.g2Graphview, which is an array of
        // the custom attributes that were declared in attrs.xml.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.g2Graphview, defStyle, 0);
        // Each lookup falls back to the field's current value, so attributes missing from the
        // layout keep the initialisers above.
        _background_color = a.getInt(R.styleable.g2Graphview_background_color, _background_color);
        _borderWidth = a.getInt(R.styleable.g2Graphview_border_width, _borderWidth);
        _borderColor= a.getInt(R.styleable.g2Graphview_border_color, _borderColor);
        _graphType = a.getInt(R.styleable.g2Graphview_graph_type, _graphType);
        _verticalGrid = a.getBoolean(R.styleable.g2Graphview_vertical_grid, _verticalGrid);
        _verticalGridColor = a.getInt(R.styleable.g2Graphview_vertical_grid_color, _verticalGridColor);
        _verticalLinesPerIn= a.getInt(R.styleable.g2Graphview_vertical_lines_per_in, _verticalLinesPerIn);
        _horizontalGrid = a.getBoolean(R.styleable.g2Graphview_vertical_grid, _horizontalGrid);
        _horizontalGridColor = a.getInt(R.styleable.g2Graphview_vertical_grid_color, _horizontalGridColor);
        _horizontalLinesPerIn = a.getInt(R.styleable.g2Graphview_horizontal_lines_per_in, _horizontalLinesPerIn);

        _xLabelPoint = a.getBoolean(R.styleable.g2Graphview_x_label_point, _xLabelPoint);
        _xPointLabelColor = a.getInt(R.styleable.g2Graphview_x_point_label_color, _xPointLabelColor);
        // Font sizes fall back to the density-scaled sizes rather than to the 1.0f initialisers.
        _xPointLabelFontsize = a.getDimension(R.styleable.g2Graphview_x_point_label_fontsize, _xsmallFont);
        _yLabelPoint = a.getBoolean(R.styleable.g2Graphview_y_label_point, _yLabelPoint);
        _yPointLabelColor = a.getInt(R.styleable.g2Graphview_y_point_label_color, _yPointLabelColor);
        _yPointLabelFontsize = a.getDimension(R.styleable.g2Graphview_y_point_label_fontsize, _xsmallFont);

        _verticalGridLines= a.getBoolean(R.styleable.g2Graphview_vertical_grid_lines, _verticalGridLines);
        _horizontalGridLines = a.getBoolean(R.styleable.g2Graphview_horizontal_grid_lines, _horizontalGridLines);

        // TypedArray.getString returns null for an absent attribute, which is why onDraw
        // null-checks both titles before measuring them.
        _xAxisTitle = a.getString(R.styleable.g2Graphview_x_axis_title);
        _xAxisTitleColor = a.getInt(R.styleable.g2Graphview_x_axis_title_color, _xAxisTitleColor);
        _xAxisTitleFontsize = a.getDimension(R.styleable.g2Graphview_x_axis_title_fontsize, _mediumFont);
        _xAxisLabels = a.getBoolean(R.styleable.g2Graphview_x_axis_labels, _xAxisLabels);
        _xAxisLabelColor = a.getInt(R.styleable.g2Graphview_x_axis_label_color, _xAxisLabelColor);
        _xAxisLabelFontsize = a.getDimension(R.styleable.g2Graphview_x_axis_label_fontsize, _smallFont);
        _yAxisTitle = a.getString(R.styleable.g2Graphview_y_axis_title);
        _yAxisTitleColor = a.getInt(R.styleable.g2Graphview_y_axis_title_color, _yAxisTitleColor);
        _yAxisTitleFontsize = a.getDimension(R.styleable.g2Graphview_y_axis_title_fontsize, _mediumFont);
        _yAxisLabels = a.getBoolean(R.styleable.g2Graphview_y_axis_labels, _yAxisLabels);
        _yAxisLabelColor = a.getInt(R.styleable.g2Graphview_y_axis_label_color, _yAxisLabelColor);
        _yAxisLabelFontsize = a.getDimension(R.styleable.g2Graphview_y_axis_label_fontsize, _smallFont);

        // The stored integer is used as an index into values(). An out-of-range value from XML
        // throws ArrayIndexOutOfBoundsException here.
        int i = a.getInt(R.styleable.g2Graphview_barchart_separation,_barchartSeparation.ordinal());  // ordinal of barcodeSeperation
        _barchartSeparation = barcodeSeperation.values()[i];
        _lineChartShowNodes  = a.getBoolean(R.styleable.g2Graphview_line_chart_show_nodes,_lineChartShowNodes);
        _zeroBaseXAxis = a.getBoolean(R.styleable.g2Graphview_zero_base_x_axis, _zeroBaseXAxis);
        _zeroBaseYAxis = a.getBoolean(R.styleable.g2Graphview_zero_base_y_axis, _zeroBaseYAxis);

        // Show sample data in the layout editor
        if (this.isInEditMode()){
            initTestData();
        }
    }

    /**
     * Appends the series without redrawing, so call invalidate afterwards. The same object added
     * twice is drawn twice.
     */
    public void AddSeries(Series pSeries) {
        this._series.add(pSeries);
    }

    /**
     * Removes only the series. Explicit axis labels and y overrides stay in place.
     */
    public void ClearData() {
        this._series.clear();
    }

    @Override
    public void onLayout(boolean pWhat, int pLeft, int pTop, int pRight, int pBottom)
    {
        // The Canvas given to onDraw is already translated to the view origin, so the bounds start
        // at 0,0 and store only width and height.
        _controlBounds = new Rect(0, 0, pRight - pLeft, pBottom - pTop);

        super.onLayout(pWhat, pLeft, pTop, pRight, pBottom);
    }

    @Override
    protected void onDraw(Canvas pCanvas)
    {
        // ImageView paints its drawable first, so the chart is drawn over it.
        super.onDraw(pCanvas);


        _plotColorIdx = 0;
        // Starting the minimums at MAX_VALUE and the maximums at -MAX_VALUE means the first point
        // scanned sets all four bounds.
        _minY = Double.MAX_VALUE;
        _minX = Double.MAX_VALUE;
        _maxY = -Double.MAX_VALUE;
        _maxX = -Double.MAX_VALUE;

        for (int i=0;i<_series.size();i++) {
            Series s =_series.get(i);
            for (int j=0;j<s.points.size();j++) {
                if (s.points.get(j)._x < _minX)
                    _minX = s.points.get(j)._x;
                if (s.points.get(j)._y < _minY)
                  _minY = s.points.get(j)._y;

                if (s.points.get(j)._x > _maxX)
                    _maxX = s.points.get(j)._x;
                if (s.points.get(j)._y > _maxY)
                    _maxY = s.points.get(j)._y;
            }
        }

    // Explicit overrides replace the scanned extremes, so they take precedence over the data.
    if (_yMax != Double.MIN_VALUE) _maxY =_yMax;
    if (_yMin != Double.MAX_VALUE ) _minY = _yMin;

        // Zero-basing runs last and so wins over setYMin. With _zeroBaseYAxis true, setYMin(20)
        // has no effect and the axis starts at 0.
        if (_zeroBaseXAxis)
            _minX = 0.0;
        if (_zeroBaseYAxis)
            _minY = 0.0;

        // Margin values in pixels. xLab is how far the last centred x label overhangs to the
        // right, and xLabHeight is the label row under the plot. ylab is the width of the y labels
        // on the left. yLabOffset is half a label ascent at the top, so the top label is not cut
        // off.
        float xLab = 0;
        float xLabHeight = 0;
        int ylab =0;
        float yLabOffset = 0;

        int xTitleHeightPx = 0;
        float yTitleWidthPx = 0;

        if (_xAxisTitle != null && _xAxisTitle.trim().length() > 0) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_xAxisTitleFontsize);
            // Paint.ascent is negative, so abs(ascent) plus descent gives one line height. That
            // height is reserved under the plot for the x title.
            xTitleHeightPx = (int) (Math.abs(p.ascent()) + p.descent());

        }

        if (_yAxisTitle != null && _yAxisTitle.trim().length() >0 ) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_yAxisTitleFontsize);
            // The y title is drawn rotated, so its line height becomes a width reserved at the
            // left edge.
            yTitleWidthPx = Math.abs(p.ascent()) + p.descent();
        }

        if (_xAxisLabels) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_xAxisLabelFontsize);
            // Calculate the amount of space we'll need all around the chart...
            xLabHeight = (int) (-p.ascent() + p.descent())+5;
            // Labels are centred on their ticks, so only half of the last label's width overhangs
            // the plot. Explicit labels measure the last list entry, and otherwise the formatted
            // _maxY is measured. Two pixels are added as a gap.
            if (_xLabels.size() > 0)
                xLab = p.measureText(_xLabels.get(_xLabels.size() - 1));
            else {
                xLab = p.measureText(new DecimalFormat(axisLabelFormat).format(_maxY));
            }
            xLab = xLab / 2.0f+2.0f;
        }
        if (_yAxisLabels) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_yAxisLabelFontsize);
            // Formats _maxY + 0.5 as a sample of the widest label and adds a 5px gap. For example,
            // a maximum of 100 measures the text "100.5".
            ylab = (int) p.measureText(new DecimalFormat(axisLabelFormat).format(_maxY + 0.5)) + 5;
            yLabOffset = Math.abs((int) p.ascent()) / 2;
        }

        // Define the rect we'll be drawing our plot on top of
        // This is the area inside the labels and titles
        float top = _controlBounds.top + yLabOffset;
        float right = _controlBounds.right -xLab;
        float bottom = _controlBounds.bottom - xTitleHeightPx - xLabHeight;
        float left = _controlBounds.left + yTitleWidthPx + ylab;

        // Pixels per data unit
        double xSpacing = (right - left) / (_maxX - _minX);
        double ySpacing = (bottom - top) / (_maxY - _minY);

        // Draw the background
        Paint paint = new Paint();
        paint.setColor(_background_color);
        pCanvas.drawRect(left, top, right, bottom, paint);

        // Draw the border
        Paint border = new Paint();
        border.setColor(_borderColor);
        border.setStrokeWidth(_borderWidth);
        // Strokes are centred on the line, so insetting each edge by 1 or by the border width
        // keeps the whole stroke inside the plot rectangle.
        pCanvas.drawLine(left, top + 1, right, top + 1, border);
        pCanvas.drawLine(right - _borderWidth, top, right - _borderWidth, bottom, border);
        pCanvas.drawLine(left, bottom - _borderWidth, right, bottom - _borderWidth,border);
        pCanvas.drawLine(left + 1, top, left + 1, bottom, border);

        if (_xAxisTitle != null && _xAxisTitle.trim().length() > 0) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_xAxisTitleFontsize);
            // Centred under the plot. The baseline sits one descent above the view bottom, so
            // descenders stay visible.
            float x = left + ((right-left) / 2.0f) - p.measureText(_xAxisTitle) / 2.0f;
            pCanvas.drawText(_xAxisTitle, x, _controlBounds.bottom -p.descent(), p);
        }

        if (_yAxisTitle != null && _yAxisTitle.trim().length() >0 ) {
            Paint p = new Paint();
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            p.setTextSize(_yAxisTitleFontsize);
            // After a -90 rotation the text runs upward from its start point. Starting half the
            // text width below the plot's centre therefore centres the title vertically. Using the
            // ascent as x puts the tops of the glyphs at the view's left edge.
            float y = top + ((bottom-top) / 2.0f) + p.measureText(_yAxisTitle) / 2.0f;
            float xx = Math.abs(p.ascent());
            pCanvas.rotate(-90,xx,y); // left/bottom corner for text - used later to rotate back
            pCanvas.drawText(_yAxisTitle,xx,y, p);
            pCanvas.rotate(90,xx,y); // set back
        }

        // draw horizontal Ylines
        if (_horizontalGridLines || _yAxisLabels) {

            Paint p = new Paint();
            p.setColor(_horizontalGridColor);
            p.setStrokeWidth(_borderWidth);
            p.setTextSize(_yAxisLabelFontsize);

            // ylab is reused here as a baseline offset of half the ascent, which centres each
            // label vertically on its row. The margin it held earlier is no longer needed.
            ylab = (int) (-p.ascent()/2.0f);
            // The row count comes from physical density. For example, 480px at 320 dpi with 5
            // lines per inch gives 480 / 64 = 7 rows. A non-empty _yLabels overrides this count.
            int lines = (int) (bottom - top) / (_dpi / _horizontalLinesPerIn);
            int labels = _yLabels.size() > 0 ? _yLabels.size() : (lines < 1 ? 1 : lines);

            // Rows run from top to bottom inclusive, so the spacing divides by labels - 1. With
            // 480px and 7 rows that is 80px, and each row steps the value by one sixth of the
            // range.
            float _ySpacing = (bottom - top) / (labels - 1.0f);
            double _yRange = (_maxY - _minY) / (labels - 1);

            NumberFormat df = new DecimalFormat(axisLabelFormat);
            // Row i lies at top + i * spacing, so i = labels - 1 is the bottom row. Index labels -
            // i - 1 maps list entry 0 to the bottom, and values rise upward.
            for (int i = labels - 1; i >= 0; i--) {

                if (_horizontalGridLines) {
                    float y = top + (i * _ySpacing);
                    pCanvas.drawLine(left, y, right, y, p);
                }
                if (_yAxisLabels) {
                    String label ="";
                    if (_yLabels.size() > 0)
                        label = _yLabels.get(labels - i-1);
                    else {
                        if (_zeroBaseYAxis && i == (labels - 1))
                            label = "";
                        else
                            label = df.format(_minY + ((labels - i - 1) * _yRange));
                    }
                    // Right-aligned, 5px left of the plot's left edge.
                    pCanvas.drawText(label, left - (int) p.measureText(label) - 5.0f,
                            ((top + (i * _ySpacing)) + ylab), p);
                }
            }
        }

        if ((_graphType == LINECHART) || (_graphType == SCATTERCHART)|| (_graphType == SMOOTH)) {
            // Draw bottom labels and vertical grid lines
            float xMinD =(float)_minY;
            float xMaxD =(float)_maxY;
            float xMinP = (float)_minX;
            float xMaxP =(float)_maxX;

            float xMinPorig = (float)_minX;
            float xMaxPorig =(float)_maxX;

            Paint p = new Paint();
            if (_xLabelPoint || _yLabelPoint) {
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                // With point labels on, the top bound rises by one text ascent converted to data
                // units. The left bound drops by the pixel width of _maxX as text. Both scales are
                // then recomputed so labels above and beside points fit inside the frame.
                xMaxD = (float) (xMaxD + (-p.ascent() / ySpacing));
                xMinP = (float) (xMinP - (p.measureText(Integer.toString((int) _maxX)) / xSpacing));
                xSpacing = (right - left) / (xMaxP - xMinP);
                ySpacing = (bottom - top) / (xMaxD - xMinD);
            }
            if (_graphType == SCATTERCHART || (_graphType == LINECHART && _lineChartShowNodes) || (_graphType == SMOOTH && _lineChartShowNodes)) {
                // Pads by three node radii on the left, top, right and bottom. Each pixel pad is
                // converted with the scale from before padding, then the scale is recomputed over
                // the widened range. For example, radius 10 at 53 px per unit widens the left edge
                // by about 0.57 units.
                xMinP = (float)(xMinP - ((_pointRadius*3)/xSpacing));
                xMaxD = (float)(xMaxD + ((_pointRadius * 3) / ySpacing));
                xSpacing = (right -left) / ((float)(xMaxP + ((_pointRadius * 3) / xSpacing)) - xMinP);
                ySpacing = (bottom -top) / (xMaxD - (float)(xMinD- ((_pointRadius * 3)/ySpacing)));
            }

            // Pixel x positions of the true data minimum and maximum under the padded mapping.
            // Passing these lines the x labels and grid up with the data rather than with the
            // padding.
            float xmindp = (float)((xMinPorig-xMinP) * xSpacing + left);
            float xmaxdp = (float)((xMaxPorig-xMinP) * xSpacing + left);

            drawXLabels(pCanvas, xmindp, xmaxdp, top, bottom, _verticalGridLines);

            Paint p3 = new Paint();
            p3.setTextSize(_xsmallFont);
            NumberFormat df = new DecimalFormat(axisLabelFormat);
            float lastX = 0;
            float lastY = 0;
            //draw each set of points
            for (int i=0;i<_series.size();i++) {
                if (_series.get(i).color == Color.TRANSPARENT)
                    p3.setColor(_plotColors[_plotColorIdx++ % _plotColors.length]);
                else
                    p3.setColor(_series.get(i).color);
                p3.setStrokeWidth(_series.get(i).lineWidth);
                p3.setAntiAlias(true);
                Series s =_series.get(i);

                // Points map with y inverted: cy = top + (xMaxD - y) * ySpacing. For example, with
                // xMaxD 110 and 3 px per unit, y = 80 lands 90px below the top.
                if ((_graphType==SCATTERCHART)||(_graphType==LINECHART)) {
                    for (int j = 0; j < s.points.size(); j++) {

                        // Translate our points into pixel coordinates
                        float cx = left + (float) (((s.points.get(j)._x - xMinP) * xSpacing));
                        float cy = top + (float) ((xMaxD - s.points.get(j)._y) * ySpacing);
                        if (_graphType == SCATTERCHART || (_graphType == LINECHART && _lineChartShowNodes)) {
                                pCanvas.drawCircle(cx, cy, _pointRadius, p3);
                            }
                         // Point labels are centred above their point, drawn in the series colour
                         // at the extra-small font.
                         if (_xLabelPoint || _yLabelPoint) {
                            String label = "";
                            if (_xLabelPoint && _yLabelPoint)
                                label = df.format(s.points.get(j)._x) + "," + df.format(s.points.get(j)._y);
                            if (_xLabelPoint)
                                label = df.format(s.points.get(j)._x);
                            if (_yLabelPoint)
                                label = df.format(s.points.get(j)._y);
                            pCanvas.drawText(label, cx - (p.measureText(label) / 2.0f), cy - p.descent(), p3);
                        }

                        // lastX and lastY carry the previous pixel point. The j > 0 test keeps
                        // each series from joining onto the end of the one before, because its
                        // first point only seeds them.
                        if (_graphType == LINECHART) {
                            if (j > 0) {
                                pCanvas.drawLine(lastX, lastY, cx, cy, p3);
                            }
                            lastX = cx;
                            lastY = cy;
                        }
                    }
            }
            // Nodes and labels are drawn per point as for line charts. The connecting curve is
            // drawn separately afterwards.
            if (_graphType == SMOOTH) {

                for (int j = 0; j < s.points.size(); j++) {

                    float cx = left + (float) (((s.points.get(j)._x - xMinP) * xSpacing));
                    float cy = top + (float) ((xMaxD - s.points.get(j)._y) * ySpacing);
                    if (_lineChartShowNodes) {
                        pCanvas.drawCircle(cx, cy, _pointRadius, p3);
                    }
                    if (_xLabelPoint || _yLabelPoint) {
                        String label = "";
                        if (_xLabelPoint && _yLabelPoint)
                            label = df.format(s.points.get(j)._x) + "," + df.format(s.points.get(j)._y);
                        if (_xLabelPoint)
                            label = df.format(s.points.get(j)._x);
                        if (_yLabelPoint)
                            label = df.format(s.points.get(j)._y);
                        pCanvas.drawText(label, cx - (p.measureText(label) / 2.0f), cy - p.descent(), p3);
                    }
                }
            // Generate smoothed chart line only ...

            // convert Series into collections of X and Y values.
            List<Float> x = new ArrayList<>();
            List<Float> y = new ArrayList<>();
                for (int j = 0; j < s.points.size(); j++) {
                    x.add((float)s.points.get(j)._x);
                    y.add((float)s.points.get(j)._y);
                  }

             // A curve is built for each series and then sampled through interpolate in the loop
             // below.
             SplineCurve sc = SplineCurve.createMonotoneCubicSpline(x, y);

                // interpolate a value every 0.1 units along the x axis
                lastX = 0;
                lastY = 0;
                // Samples every 0.1 data units across the overall x range shared by all series.
                // For example, x from 5 to 19 gives about 140 samples. Repeatedly adding 0.1 as a
                // float drifts, so the last sample can fall slightly short of _maxX.
                for (float j = (float)_minX; j < _maxX; j = (float)(j + 0.1)) {
                    float cx = left + (float) (((j - xMinP) * xSpacing));
                    float cy = top + (float) ((xMaxD - sc.interpolate(j)) * ySpacing);

                    // Resetting lastX and lastY to 0 makes this check skip the first sample, which
                    // only seeds the previous point. Samples at non-positive x are not joined
                    // either.
                    if	( j > 0 && lastX >0 && lastY >0) {
                        pCanvas.drawLine(lastX, lastY, cx, cy, p3);
                    }
                    lastX = cx;
                    lastY = cy;
                }
            }


         }
        }

        // Bars are grouped by point index, one bar per series within each group. Each bar runs
        // from the point's value down to the bottom of the plot.
        if (_graphType == BARCHART) {
        double seperation = 0.0;
        double ex = 0.0;

        // Find the maximum number of points in a series.
        int maxPoints=0;
        for (int i=0;i<_series.size();i++) {
            Series s =_series.get(i);
            if (s.points.size() > maxPoints)
                maxPoints = s.points.size();
        }
        // Raises the y maximum by three node radii' worth of pixels, leaving room for value labels
        // above the tallest bar. For example, 300px over 0..100 is 3 px per unit, so 10 units are
        // added and the maximum becomes 110.
        _maxY = _maxY + ((_pointRadius * 3) / ((bottom -top) / (_maxY - _minY)));
        double _ySpacing = (bottom -top) / (_maxY - _minY);
        // ex is the bar width. In Normal mode the width is split into maxPoints * (series + 1) + 1
        // equal slots: each group uses one slot per series plus a gap, and there is one leading
        // gap. For example, 300px with 4 points and 2 series gives 13 slots of about 23px.
        if (_barchartSeparation == barcodeSeperation.None)
            ex = (right -left) / ( maxPoints * _series.size());
        else
        if (_barchartSeparation == barcodeSeperation.Small) {
            seperation = 2.0f;
            ex = ((double) (right -left)- (seperation * maxPoints)) / (_series.size() * maxPoints);
        }
        else {
            ex = (right -left) / (maxPoints * (_series.size() + 1) + 1);
            seperation = ex;
        }

            Paint p3 = new Paint();
            p3.setTextSize(_smallFont);

            NumberFormat df = new DecimalFormat(axisLabelFormat);

            for (int si=0;si<_series.size();si++) {
                if (_series.get(si).color == Color.TRANSPARENT)
                    p3.setColor(_plotColors[_plotColorIdx++ % _plotColors.length]);
                else
                    p3.setColor(_series.get(si).color);
                p3.setStrokeWidth(_series.get(si).lineWidth);
                p3.setAntiAlias(true);
                Series s = _series.get(si);
                for (int x = 0; x < s.points.size(); x++) {
                    // The bar's x position is the leading gap, plus the gap and all bars of each
                    // earlier group, plus one bar width per earlier bar in this group.
                    float startx = (float) (left + seperation + (x * (_series.size() * ex + seperation)) + (si * ex));
                    // The bar top is converted from the value using the padded _maxY, and its
                    // bottom edge is the bottom of the plot.
                    float starty = top + (float) ((_maxY - s.points.get(x)._y) * _ySpacing);
                    pCanvas.drawRect(startx, starty, (float) (startx + ex),bottom, p3);
                    if (_yLabelPoint) {
                        border.setColor(_yPointLabelColor);
                        border.setStrokeWidth(_borderWidth);
                        border.setTextSize(_yPointLabelFontsize);
                        String label = df.format(s.points.get(x)._y);
                        // startx - ex/2 + ex is the bar's centre, and the label is centred on it
                        // just above the bar top. The frame is already drawn, so restyling the
                        // border paint here affects only these labels.
                        pCanvas.drawText(label,(float)(startx -(ex/2.0f)+ex) - (int)border.measureText(label)/2,starty -border.descent(),border);
                    }
                    // An x label is drawn under every bar, so with several series the same entry
                    // repeats under each bar of a group.
                    if (_xAxisLabels) {
                        border.setColor(_verticalGridColor);
                        border.setStrokeWidth(_borderWidth);
                        border.setTextSize(_xAxisLabelFontsize);
                        // The x label list is indexed by point position. Points without an entry
                        // get an empty label.
                        String label = x < _xLabels.size() ? _xLabels.get(x) : "";
                        pCanvas.drawText(label,(float)(startx -(ex/2.0f)+ex) - (int)border.measureText(label)/2,bottom + -border.ascent(),border);

                    }
                }
        }

    }

    }

    /**
     * Draws x tick labels and vertical grid lines across the pixel span pStartX to pEndX, placing
     * the text just below _controlBottom.
     */
    private void drawXLabels(Canvas pCanvas, float pStartX, float pEndX, float _controlTop, float _controlBottom, boolean vertline ) {

        if (_verticalGridLines || _xAxisLabels) {
            Paint p = new Paint();

            p.setColor(_verticalGridColor);
            p.setStrokeWidth(_borderWidth);
            p.setTextSize(_xAxisLabelFontsize);

            // Example: 600px at 320 dpi with 4 lines per inch gives 600 / 80 = 7 ticks. A
            // non-empty _xLabels sets the count to its size instead.
            int lines = (int) (pEndX - pStartX) / (_dpi / _verticalLinesPerIn);
            int labels = lines;
            if (_xLabels.size() > 0)
                labels = _xLabels.size();
            else if (lines < 1)
                labels = 1;
            // Ticks span both ends, so with 7 ticks over 600px the spacing is 100px and the values
            // step by one sixth of the x range.
            float _ySpacing = (pEndX - pStartX) / (float) (labels - 1);
            double _yRange = (_maxX - _minX) / (labels - 1);

            NumberFormat df = new DecimalFormat(axisLabelFormat);

            for (int i = 0; i < labels; i++) {

                // Skipping i = 0 leaves out the line at the data minimum, which sits at or near
                // the left border.
                if (vertline && i > 0) {
                    float x = pStartX + (i * _ySpacing);
                    pCanvas.drawLine(x, _controlTop, x , _controlBottom, p);
                }
                if (_xAxisLabels) {
                    String label ="";
                    if (_xLabels.size() > 0)
                      label = _xLabels.get(i);
                    else {
                    // With a zero-based x axis the origin label is left blank. The other labels
                    // show _minX + i * _yRange.
                    if (_zeroBaseXAxis && i == 0)
                        label = "";
                    else
                        label = df.format(_minX + (i * _yRange));
                    }
                    // Centred on its tick, with the baseline one ascent below the plot bottom.
                    pCanvas.drawText(label, pStartX + (i * _ySpacing) - (int) p.measureText(label)/2 , _controlBottom + -p.ascent(),p);
                }
            }
        }
    }

    /**
     * Recolours only the plot rectangle drawn in onDraw. Super is not called, so the view's own
     * background is left as it was, and the change shows on the next draw.
     */
    @Override
    public void setBackgroundColor(int color) {
        this._background_color = color;
    }

    /**
     * Sets the width of the outer border around the plot.
     * @param borderWidth
     */
    public void setBorderWidth(int borderWidth) {
        this._borderWidth = borderWidth;
    }

    /**
     * Sets the color of the outer border of the plot.
     * @param borderColor
     */
    public void setBorderColor(int borderColor) {
        this._borderColor = borderColor;
    }

    /**
     * Sets the vertical grid flag.
     * @param verticalGrid
     */
    public void setVerticalGrid(boolean verticalGrid) {
        this._verticalGrid = verticalGrid;
    }

    /**
     * Set color of the vertical grid lines and x axis labels.
     * @param verticalGridColor
     */
    public void setVerticalGridColor(int verticalGridColor) {
        this._verticalGridColor = verticalGridColor;
    }

    /**
     * Set number of lines per inch to render on the background of the chart
     * @param verticalLinesPerIn
     */
    public void setVerticalLinesPerIn(int verticalLinesPerIn) {
        this._verticalLinesPerIn = verticalLinesPerIn;
    }

    /***
     * Sets the horizontal grid flag.
     * @param horizontalGrid
     */
    public void setHorizontalGrid(boolean horizontalGrid) {
        this._horizontalGrid = horizontalGrid;
    }

    /**
     * This colour also paints the y-axis label text, because onDraw uses one paint for both the
     * rows and their labels.
     */
    public void setHorizontalGridColor(int horizontalGridColor) {
        this._horizontalGridColor = horizontalGridColor;
    }

    public void setHorizontalLinesPerIn(int horizontalLinesPerIn) {
        this._horizontalLinesPerIn = horizontalLinesPerIn;
    }

    /**
     * Expects one of the type constants, read on the next onDraw.
     */
    public void setGraphType(int type) {
        this._graphType = type;
    }

    public void setLabelPointX(boolean pXLabelPoint) {
        this._xLabelPoint = pXLabelPoint;
    }
    public void setXPointLabelColor(int pXPointColor) {
        this._xPointLabelColor = pXPointColor;
    }
    public void setXPointLabelFontSize(int pXPointsize) {
        this._xPointLabelFontsize = pXPointsize;
    }

    public void setLabelPointY(boolean pYLabelPoint) {
        this._yLabelPoint = pYLabelPoint;
    }
    public void setYPointLabelColor(int pYPointColor) {
        this._yPointLabelColor = pYPointColor;
    }
    public void setYPointLabelFontSize(int pYPointsize) {
        this._yPointLabelFontsize = pYPointsize;
    }
    public void setXAxisTitle(String pXTitle) {
        this._xAxisTitle = pXTitle;
    }
    public void setXAxisTitleColor(int pXTitleColor) {
        this._xAxisTitleColor = pXTitleColor;
    }
    public void setXAxisTitleFontSize(int pXTitlesize) {
        this._xAxisTitleFontsize = pXTitlesize;
    }
    public void setLabelXAxis(boolean pXLabels) {
        this._xAxisLabels = pXLabels;
    }
    public void setXAxisLabelColor(int pXnColor) {
        this._xAxisLabelColor = pXnColor;
    }
    /**
     * Pixel size for the x-axis labels, used by drawXLabels and by the bar-chart labels. It also
     * sizes the bottom margin.
     */
    public void setXAxisLabelFontSize(int pXnsize) {
        this._xAxisLabelFontsize = pXnsize;
    }
    public void setYAxisTitle(String pYTitle) {
        this._yAxisTitle = pYTitle;
    }
    public void setYAxisTitleColor(int pYTitleColor) {
        this._yAxisTitleColor = pYTitleColor;
    }
    public void setYAxisTitleFontSize(int pYTitlesize) {
        this._yAxisTitleFontsize = pYTitlesize;
    }
    public void setLabelYAxis(boolean pYLabels) {
        this._yAxisLabels = pYLabels;
    }
    public void setYAxisLabelColor(int pYnColor) {
        this._yAxisLabelColor = pYnColor;
    }
    public void setYAxisLabelFontSize(int pYnsize) {
        this._yAxisLabelFontsize = pYnsize;
    }
    /**
     * Stores the list reference itself, so later addXAxisLabel calls append to the caller's list.
     * Changes the caller makes show on the next draw.
     */
    public void setXAxisLabels(ArrayList<String> pXLabels) {
        this._xLabels = pXLabels;
    }
    public void addXAxisLabel(String pLabel) { this._xLabels.add(pLabel); }
    public void setYAxisLabels(ArrayList<String> pYLabels) {
        this._yLabels = pYLabels;
    }
    public void addYAxisLabel(String pLabel) {this._yLabels.add(pLabel);}

    public void setVerticalGridLines(boolean verticalGridLines) {
        this._verticalGridLines = verticalGridLines;
    }
    public void setHorizontalGridLines(boolean horizontalGridLines) {
        this._horizontalGridLines = horizontalGridLines;
    }
    /**
     * Replaces the scanned y maximum on every draw. Zero-basing does not touch the maximum.
     */
    public void setYMax(double pMaxY) {
        this._yMax=pMaxY;
    }
    /**
     * Has no effect while _zeroBaseYAxis is true, because zero-basing runs after the override.
     */
    public void setYMin(double pMinY) {
        this._yMin=pMinY;
    }
    public void setBarchartSeparation(barcodeSeperation pBarchartSeparation) {
        this._barchartSeparation= pBarchartSeparation;
    }
    public void setLineChartShowNodes(boolean pNodes) {this._lineChartShowNodes= pNodes; }

    public void zeroBaseXAxis(boolean pZeroBasePosX) {
        this._zeroBaseXAxis = pZeroBasePosX;
    }
    public void zeroBaseYAxis(boolean pZeroBasePosY) {
        this._zeroBaseYAxis = pZeroBasePosY;
    }

    /**
     * Preview data: one series at x 5 to 19 with a matching 15-entry x label list. There are also
     * three explicit y labels, shown bottom to top, and a fixed maximum of 100. The x axis is not
     * zero-based, so it starts at the first point.
     */
    private void initTestData() {

        Series s =  new Series();
        s.addPoint(5,15.0,"5");
        s.addPoint(6,61.0,"6");
        s.addPoint(7,35.0,"7");
        s.addPoint(8,34.0,"8");
        s.addPoint(9,37.0,"9");
        s.addPoint(10,30.0,"10");
        s.addPoint(11,57.0,"11");
        s.addPoint(12,44.0,"12");
        s.addPoint(13,46.0,"1");
        s.addPoint(14,42.0,"2");
        s.addPoint(15,46.0,"3");
        s.addPoint(16,76.0,"4");
        s.addPoint(17,81.0,"5");
        s.addPoint(18,82.0,"6");
        s.addPoint(19,27.0,"7");
        s.setLineWidth(4);
        s.setColor(Color.parseColor("#FF0000FF"));
        this.AddSeries(s);
        this.addXAxisLabel("");this.addXAxisLabel("");this.addXAxisLabel("8am");this.addXAxisLabel("");this.addXAxisLabel("6am");this.addXAxisLabel("10am");
        this.addXAxisLabel("");
        this.addXAxisLabel("Noon");
        this.addXAxisLabel("");
        this.addXAxisLabel("2pm");
        this.addXAxisLabel("");
        this.addXAxisLabel("4pm");
        this.addXAxisLabel("");
        this.addXAxisLabel("6pm");
        this.addXAxisLabel("");
        this.zeroBaseXAxis(false);
        this.setLabelXAxis(true);
        this.setLabelYAxis(false);
        this.setHorizontalLinesPerIn(10);
        this.setHorizontalGridLines(true);
        this.addYAxisLabel("");
        this.addYAxisLabel("50%");
        this.addYAxisLabel("100%");
        this.setYMax( 100.0f);
        this.setLabelYAxis(true);
        this.setBarchartSeparation(GraphView.barcodeSeperation.Small);
    }

    private int convertDPsToPixels( Context pContext, int pDps)
    {
        // Converts dp to pixels with the display metrics and truncates toward zero. For example,
        // 10dp at density 2.0 gives 20px.
        int Pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDps, pContext.getResources().getDisplayMetrics());
        return Pixels;
    }
}
