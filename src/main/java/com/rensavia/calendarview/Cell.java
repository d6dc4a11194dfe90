/*
 * Represents one day of a month grid and paints itself inside its bounding Rect. draw first paints
 * decoration layers (selection style, then mark-cell and mark-date styles), each a bit set of
 * DateStyle flags mapped to a filled spot, a filled shade, an icon, a ring, an outline or a bold
 * date number. It then draws the day number at the position chosen by _dateAlignment and, unless
 * the number is centred, the CellText entries stacked below it, wrapped or truncated through Lib.
 * The setters change style fields between draws, and hitTest and getBound let the owning view map
 * touches to cells.
 */
package com.rensavia.calendarview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.rensavia.calendarview.G2CalendarView.DateStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Cell
{
	private final static String TAG = "Cell";
	protected Rect   _bound = null;
	protected int    _day = 1;
	protected int    _month;
	protected int    _year;
	/**
	 * Holds the font of the day number. draw resets its size, colour and typeface on every call,
	 * and circleDate reads its ascent, so circle sizes follow this paint's current text size.
	 */
	protected Paint  _paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	protected boolean _markDate;
	protected int _selectedCellColor = 0;
	/**
	 * Bit set of DateStyle values; when it equals DateStyle.none.value, draw paints no selection
	 * at all.
	 */
	protected int _selectedCellStyle = 0;
	protected int _selectedCellLineWidth = 2;
	
	protected int _markDateColor = Color.BLACK;
	protected int _markDateStyle = 0;
	protected int _markDateLineWidth = 2;
	protected int _markCellColor = 0;
	protected int _markCellStyle = 0;
	protected int _markCellLineWidth = 2;
	protected Drawable _DateIcon = null;
	protected Drawable _CellIcon = null;
	protected boolean _currentMonth = true;
	protected boolean _markCell;
	protected int _dateAlignment = 0;
	protected int _dateFontColor = Color.BLACK;
	/**
	 * Applied to the typeface only in the constructor; draw replaces the typeface according to
	 * whether any style layer sets the bold flag.
	 */
	protected boolean _dateFontBold = false; //Define paint textStyle.Default = PLAIN
	protected float _dateFontPx;
	
	protected int _textFontColor = Color.BLACK;
	protected int _textFontBackgroundColor = Color.TRANSPARENT;
	protected int _textFontSize = 0;
	protected boolean _textFontBold = false;
	protected float _textFontPx;
	/**
	 * Base size of the date number; a bold date is drawn 8 px larger, so 24 becomes 32.
	 */
	protected float _textSize = 0;
	
	/**
	 * Lines shown under the date, drawn in list order, one below the other.
	 */
	protected ArrayList<CellText> _text = new ArrayList<CellText>();
	protected boolean _wrapText = false;

	/**
	 * Scratch position fields that draw overwrites for the date number and then again for each
	 * text line.
	 */
	int dx;
	int dy;
	
	public Cell(int day,int month,int year, Rect bound, float textSize, boolean dateFontBold, int dateAlignment, boolean wrapText, boolean currentMonth)
	{
		_bound = bound;
		_paint.setTextSize(textSize);
		_paint.setColor(Color.BLACK);
		_wrapText = wrapText;
		_dateFontBold = dateFontBold;
		_textSize = textSize;
		
		if (_dateFontBold) {
			_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		} else {
			_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		_dateAlignment = dateAlignment;
		_currentMonth = currentMonth;
		_month = month;
		_day = day;
		_year = year;
	}
	/**
	 * Decorations are painted before the date and the text so the number sits on top. Within each
	 * layer the order spot, shade, icon, ring, outline puts filled shapes under stroked ones.
	 * circleDate runs before the date font is reset below, so ring sizes use whatever text size
	 * the last draw or the constructor left on _paint.
	 */
	protected void draw(Canvas canvas){
		boolean bold = false;
 
		if (_selectedCellStyle != DateStyle.none.value) {
			if((_selectedCellStyle & DateStyle.bold.value) == DateStyle.bold.value){
				bold = true;
			}
			if((_selectedCellStyle & DateStyle.spot.value) == DateStyle.spot.value){
				circleDate(canvas, _selectedCellColor, true, _selectedCellLineWidth);
			}
			if((_selectedCellStyle & DateStyle.shade.value) == DateStyle.shade.value){
				shadeCell(canvas, _selectedCellColor, true, false, _selectedCellLineWidth);
			}
			if((_selectedCellStyle & DateStyle.icon.value) == DateStyle.icon.value){
				if (_CellIcon != null) {
					drawIcon(canvas, _CellIcon);
				}
			}
			if((_selectedCellStyle & DateStyle.circle.value) == DateStyle.circle.value){
				circleDate(canvas, _selectedCellColor, false, _selectedCellLineWidth);
			}
			if((_selectedCellStyle & DateStyle.outline.value) == DateStyle.outline.value){
				shadeCell(canvas, _selectedCellColor, false, false, _selectedCellLineWidth);
			}
		}
		
		// With both marks on: if only the cell style is set, it alone is drawn; if only the date
		// style is set, it alone is drawn; if both are set, the date style is drawn first and the
		// cell style on top of it. If neither is set, nothing is drawn.
		if (_markDate && _markCell) {
			if (_markDateStyle == DateStyle.none.value && _markCellStyle != DateStyle.none.value) {

				if((_markCellStyle & DateStyle.bold.value) == DateStyle.bold.value){
					bold = true;
				}
				if((_markCellStyle & DateStyle.spot.value) == DateStyle.spot.value){
					circleDate(canvas, _markCellColor, true, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.shade.value) == DateStyle.shade.value){
					shadeCell(canvas, _markCellColor, true, false, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.icon.value) == DateStyle.icon.value){
					if (_CellIcon != null) {
						drawIcon(canvas, _CellIcon);
					}
				}
				if((_markCellStyle & DateStyle.circle.value) == DateStyle.circle.value){
					circleDate(canvas, _markCellColor, false, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.outline.value) == DateStyle.outline.value){
					shadeCell(canvas, _markCellColor, false, false, _markCellLineWidth);
				}
			}
			
			if (_markCellStyle == DateStyle.none.value && _markDateStyle != DateStyle.none.value) {
				if(_markDateStyle != DateStyle.none.value){	
					if((_markDateStyle & DateStyle.bold.value) == DateStyle.bold.value){
						bold = true;
					}
					if((_markDateStyle & DateStyle.spot.value) == DateStyle.spot.value){
						circleDate(canvas, _markDateColor, true, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.shade.value) == DateStyle.shade.value){
						shadeCell(canvas, _markDateColor, true, false, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.icon.value) == DateStyle.icon.value){
						if (_CellIcon != null) {
							drawIcon(canvas, _CellIcon);
						}
					}
					if((_markDateStyle & DateStyle.circle.value) == DateStyle.circle.value){
						circleDate(canvas, _markDateColor, false, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.outline.value) == DateStyle.outline.value){
						shadeCell(canvas, _markDateColor, false, false, _markDateLineWidth);
					}
				}
			}
			
			if (_markCellStyle != DateStyle.none.value && _markDateStyle != DateStyle.none.value) {
				if(_markDateStyle != DateStyle.none.value){	

					
					if((_markDateStyle & DateStyle.bold.value) == DateStyle.bold.value){
						bold = true;
					}
					if((_markDateStyle & DateStyle.spot.value) == DateStyle.spot.value){
						circleDate(canvas, _markDateColor, true, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.shade.value) == DateStyle.shade.value){
						shadeCell(canvas, _markDateColor, true, false, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.icon.value) == DateStyle.icon.value){
						if (_CellIcon != null) {
							drawIcon(canvas, _CellIcon);
						}
					}
					if((_markDateStyle & DateStyle.circle.value) == DateStyle.circle.value){
						circleDate(canvas, _markDateColor, false, _markDateLineWidth);
					}
					if((_markDateStyle & DateStyle.outline.value) == DateStyle.outline.value){
						shadeCell(canvas, _markDateColor, false, false, _markDateLineWidth);
					}
	
					if((_markCellStyle & DateStyle.bold.value) == DateStyle.bold.value){
						bold = true;
					}
					if((_markCellStyle & DateStyle.spot.value) == DateStyle.spot.value){
						circleDate(canvas, _markCellColor, true, _markCellLineWidth);
					}
					if((_markCellStyle & DateStyle.shade.value) == DateStyle.shade.value){
						shadeCell(canvas, _markCellColor, true, false, _markCellLineWidth);
					}
					if((_markCellStyle & DateStyle.icon.value) == DateStyle.icon.value){
						if (_CellIcon != null) {
							drawIcon(canvas, _CellIcon);
						}
					}
					if((_markCellStyle & DateStyle.circle.value) == DateStyle.circle.value){
						circleDate(canvas, _markCellColor, false, _markCellLineWidth);
					}
					if((_markCellStyle & DateStyle.outline.value) == DateStyle.outline.value){
						shadeCell(canvas, _markCellColor, false, false, _markCellLineWidth);
					}
				}
			}
		} else if(_markCell){
		
			if(_markCellStyle != DateStyle.none.value){	

				if((_markCellStyle & DateStyle.bold.value) == DateStyle.bold.value){
					bold = true;
				}
				if((_markCellStyle & DateStyle.spot.value) == DateStyle.spot.value){
					circleDate(canvas, _markCellColor, true, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.shade.value) == DateStyle.shade.value){
					shadeCell(canvas, _markCellColor, true, false, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.icon.value) == DateStyle.icon.value){
					if (_CellIcon != null) {
						drawIcon(canvas, _CellIcon);
					}
				}
				if((_markCellStyle & DateStyle.circle.value) == DateStyle.circle.value){
					circleDate(canvas, _markCellColor, false, _markCellLineWidth);
				}
				if((_markCellStyle & DateStyle.outline.value) == DateStyle.outline.value){
					shadeCell(canvas, _markCellColor, false, false, _markCellLineWidth);
				}
			}

		} else if (_markDate) {
			// Only the date mark is on, so just its style layer is applied.
			if(_markDateStyle != DateStyle.none.value){
				if((_markDateStyle & DateStyle.bold.value) == DateStyle.bold.value){
					bold = true;
				}
				if((_markDateStyle & DateStyle.spot.value) == DateStyle.spot.value){
					circleDate(canvas, _markDateColor, true, _markDateLineWidth);
				}
				if((_markDateStyle & DateStyle.shade.value) == DateStyle.shade.value){
					shadeCell(canvas, _markDateColor, true, false, _markDateLineWidth);
				}
				if((_markDateStyle & DateStyle.icon.value) == DateStyle.icon.value){
					if (_CellIcon != null) {
						drawIcon(canvas, _CellIcon);
					}
				}
				if((_markDateStyle & DateStyle.circle.value) == DateStyle.circle.value){
					circleDate(canvas, _markDateColor, false, _markDateLineWidth);
				}
				if((_markDateStyle & DateStyle.outline.value) == DateStyle.outline.value){
					shadeCell(canvas, _markDateColor, false, false, _markDateLineWidth);
				}
			}
		} 
	
		// The bold flag from any layer both enlarges and emboldens the number; the colour is
		// always _dateFontColor.
		if (bold){
				_paint.setTextSize(_textSize + 8);
				_paint.setColor(_dateFontColor);
				_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			
		} else {
				_paint.setTextSize(_textSize);
				_paint.setColor(_dateFontColor);
				_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}

		if (_dateAlignment == 0) {

			// Pads narrower numbers so a single digit sits centred in the width of a two-digit
			// "22". For example, if "22" is 28 px wide and "5" is 14 px, dx = left + (14 − 7) + 12
			// = left + 19. dy puts the baseline one ascent-plus-descent below the top.
			int dateWidth = (int) (_paint.measureText("22")/2) ;
			int dayWidth = (int) (_paint.measureText(String.valueOf(_day))/2) ;
			dx = _bound.left + (dateWidth-dayWidth) + 12;
			dy = _bound.top + (int)(-_paint.ascent()+_paint.descent());
			canvas.drawText(String.valueOf(_day),dx,dy,_paint);
		}

		if (_dateAlignment == 1)
		{
			int dateWidth = (int) (_paint.measureText("22")/2) ;
			int dayWidth = (int) (_paint.measureText(String.valueOf(_day))/2) ;
			// Mirror of the left case: with "22" 28 px wide and "15" 26 px, dx = right − 14 − 13 −
			// 12 = right − 39.
			dx = _bound.right - dateWidth - dayWidth - 12;
			dy = _bound.top + (int)(-_paint.ascent()+_paint.descent());
			canvas.drawText(String.valueOf(_day),dx,dy,_paint);
			}

		if (_dateAlignment == 2)
		{
			dx = (int)(_paint.measureText(String.valueOf(_day))/2);
			// Half of (−top − bottom) from the font metrics shifts the baseline so the glyph box
			// is centred on centerY.
			dy = (int)(-_paint.getFontMetrics().top - _paint.getFontMetrics().bottom)/2;
			canvas.drawText(String.valueOf(_day),_bound.centerX()-dx,_bound.centerY()+dy,_paint);
		}

		if (_dateAlignment == 3)
		{
			dx = (int)(_paint.measureText(String.valueOf(_day))/2);
			// Centred horizontally but kept on the top row, like the left and right cases.
			dy = _bound.top + (int)(-_paint.ascent()+_paint.descent());
			canvas.drawText(String.valueOf(_day),_bound.centerX()-dx,dy,_paint);
		}
		
		//For CellText
		if (_dateAlignment != 2 && _text.size() > 0)
		{
			// Running vertical offset shared by all entries, so each entry starts below the lines
			// of the previous one.
			float currTextHeight=0;
			CellText celltext;
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			p.setTextSize(_textFontPx);
			// Twice the width of "|" is used as the horizontal margin unit: text starts two units
			// in from the left and must stop two units before the right edge.
			float dateWidth = 2*p.measureText("|");
				for(int i=0; i<_text.size(); i++){
					celltext = _text.get(i);
					// A per-entry colour of 0 falls back to the cell-wide text colour.
					if (celltext._fontColor == 0) {
						p.setColor(_textFontColor);
					} else {
						p.setColor(celltext._fontColor);
					}

					// The first baseline is one date row, one text line and 5 px below the top.
					// With a circle cell mark, the date row is counted as 1.6 × ascent so the text
					// clears the ring, whose diameter is about that height.
					dx = _bound.left + 2* (int)dateWidth;
					//Leave room below the date when the cell is marked with a circle
					if(_markCell && (_markCellStyle == DateStyle.circle.ordinal()))
						dy = _bound.top + (int)(-_paint.ascent()*0.8f*2) + (int)(-p.ascent()+p.descent()) + 5;
					else
						dy = _bound.top + (int)(-_paint.ascent()+_paint.descent()) + (int)(-p.ascent()+p.descent()) + 5;

					//Calc width & height available & passed into truncate Text function
					float textWidth = _bound.right - dx - 2 * dateWidth;
					//Calc height available by subtracting height of date from height of cell
					float textHeight = (_bound.bottom - _bound.top) - ((int)(-_paint.ascent()+_paint.descent()));
					//Calc offset between lines
					float textOffset = ((int) (-p.ascent() + p.descent()));
					//Advance applied after each drawn line
					float lineHeight = -p.getFontMetrics().top + p.getFontMetrics().bottom;

					// Wrapped lines are drawn without checking the bottom of the cell, each
					// advanced by the full top-to-bottom font height; text that already fits
					// textWidth is drawn as a single line.
					if (_wrapText) {
						if (p.measureText(celltext._text) > textWidth) {
							String[] textToWrap = Lib.wrapText(celltext._text, textWidth, textHeight, _textFontPx);
							for (int j = 0; j < textToWrap.length; j++) {
								canvas.drawText(textToWrap[j], dx, dy + currTextHeight, p);
								currTextHeight += lineHeight;
							}
						} else {
							canvas.drawText(celltext._text, dx, dy + currTextHeight, p);
							currTextHeight += lineHeight;
						}
					} else {

						// Without wrapping, each entry becomes one truncated line and is drawn
						// only while its baseline plus one line offset stays above the bottom
						// edge; skipped entries still add the 10 px gap below.
						if (_bound.bottom > dy + currTextHeight + textOffset) {

							if (celltext._backgroundColor != 0)
							{
								Paint bgPaint = new Paint();
								bgPaint.setColor(celltext._backgroundColor);
								// The band runs from baseline minus ascent to baseline plus
								// descent, from one margin unit in on the left to two units in on
								// the right, so it covers exactly one text line.
								canvas.drawRect(_bound.left + dateWidth, dy + currTextHeight - -p.ascent(), _bound.right - 2 * dateWidth, dy + currTextHeight + p.descent(), bgPaint);
							}

							String resized = Lib.truncateText(celltext._text, textWidth, _textFontPx);

							canvas.drawText(resized, dx, dy + currTextHeight, p);
							currTextHeight += lineHeight;
						}

					}

					//Extra spacing between text entries
					currTextHeight += 10;
				}
		}
		
	}
	
	/**
	 * Stretches the drawable over the whole cell. setBounds changes the Drawable itself, so one
	 * Drawable shared by several cells is repositioned on each draw.
	 */
	private void drawIcon(Canvas canvas, Drawable icon) {
		icon.setBounds(_bound);
		icon.draw(canvas);
	}
	
	/**
	 * fill draws a solid spot; otherwise a ring of lineWidth. For left, right and top alignment
	 * the radius is 0.8 × the date font ascent: with an ascent of −30 the radius is 24 and the
	 * centre sits 28 px in from the corner. For centred dates the radius is 40% of the shorter
	 * side, so a 100×80 cell gets 32.
	 */
	private void circleDate(Canvas canvas, int color, boolean fill, int lineWidth) {
		Paint p = new Paint();
		p.setColor(color);
		
		
		
		if (!fill) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(lineWidth);
		} 
		//Alignment Left
		if (_dateAlignment == 0)
		{
			int cellCenter = (int)(-_paint.ascent()*0.8f);
			canvas.drawCircle(_bound.left+cellCenter+4, _bound.top+cellCenter+4, cellCenter, p);
		}
		//Alignment Right
		if (_dateAlignment == 1)
		{
			int cellCenter = (int)(-_paint.ascent()*0.8f);
			canvas.drawCircle(_bound.right-cellCenter-4, _bound.top+cellCenter+4, cellCenter, p);
		}

		if (_dateAlignment == 2)
		{
			int width = (_bound.right-_bound.left);
			int height = (_bound.bottom-_bound.top);
			
			float radius = ((height>width)?width:height)*0.8f/2;
			
			canvas.drawCircle(_bound.centerX(), _bound.exactCenterY(), radius, p);
		}

		if (_dateAlignment == 3)
		{
			int cellCenter = (int)(-_paint.ascent()*0.8f);
			canvas.drawCircle(_bound.centerX(), _bound.top+cellCenter+4, cellCenter, p);
		}
	}
	
	/**
	 * fill covers the whole bound. The outline is inset unevenly, 1 left, 4 top, 5 right and 1
	 * bottom, or 3, 6, 7 and 3 with offset, and every call in draw passes offset false.
	 */
	private void shadeCell(Canvas canvas, int color, boolean fill, boolean offset, int lineWidth) {
		Paint p = new Paint();
		p.setColor(color);
		if (fill) {
			canvas.drawRect(_bound.left, _bound.top, _bound.right, _bound.bottom, p);
		} else {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(lineWidth);
			if (offset) {
				canvas.drawRect(_bound.left+3, _bound.top+6, _bound.right-7, _bound.bottom-3, p);
			} else {
				canvas.drawRect(_bound.left+1, _bound.top+4, _bound.right-5, _bound.bottom-1, p);
			}
		}

	}
	
	public int getDayOfMonth() {
		return _day;
	}
	
	public int getDay() {
		return _day;
	}
	
	public int getMonth() {
		return _month;
	}
	
	public int getYear() {
		return _year;
	}

	/**
	 * Calendar months are zero-based, so _month must be 0–11 here. The time of day is left at the
	 * current time, so two calls can return different Date values for the same cell.
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.set(_year, _month, _day);
		
		return c.getTime();
	}
	/**
	 * Rect.contains includes the left and top edges but not the right and bottom ones, so a touch
	 * on a shared border maps to only one cell.
	 */
	public boolean hitTest(int x, int y) { return _bound.contains(x, y); }
	public Rect  getBound()  { return _bound; }
	@Override
	public String toString() { return String.valueOf(_day) + "(" + _bound.toString() + ")"; }
	
	public void setMarkDate(boolean d) {
		_markDate = d;
	}
	
	public void setMarkDateColor(int color) {
		_markDateColor = color;
	}
	
	public void setMarkDateStyle(int style) {
		_markDateStyle = style;
	}

	public void set_markDateLineWidth(int lineWidth) {
		_markDateLineWidth = lineWidth;
	}	
	
	public void setCellColor(int color) {
		_selectedCellColor = color;
	}
	
	public void setCellLineWidth(int lineWidth) {
		_selectedCellLineWidth = lineWidth;
	}
	
	public void setMarkCell(boolean d) {
		_markCell = d;
	}
	
	public void setMarkCellColor(int color) {
		_markCellColor = color;
	}
	
	public void setMarkCellStyle(int style) {
		_markCellStyle = style;
	}
	
	public void setMarkCellLineWidth(int lineWidth) {
		_markCellLineWidth = lineWidth;
	}	
	
	public void set_CellIcon(Drawable icon) {
		_CellIcon = icon;
	}
	
	public void set_DateIcon(Drawable icon) {
		_DateIcon = icon;
	}
	
	public void setTextColor(int color) {
		// Changes the colour of the day number only; CellText lines use their own colour or
		// _textFontColor.
		_dateFontColor = color;
	}
	
	public boolean isCurrentMonth() {
		return _currentMonth;
	}
}
