/*
 * Holds what one calendar cell shows for one date: the day, month and year, an optional cell
 * color, and a list of CellText entries. The constructors differ only in how the date is given
 * (separate ints, a Calendar or a Date) and in which of text, text colors and cell color they set.
 * Anything not given keeps its default, so _color stays 0 and _text stays an empty list. setColor
 * is the only way to change a value after construction.
 */
package com.rensavia.calendarview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CellData {

	// Instance Variables
	protected int					_day;
	/**
	 * When taken from a Calendar or Date this is the zero-based Calendar.MONTH value (January is
	 * 0); the int constructors store whatever number they are given.
	 */
	protected int					_month;
	protected int					_year;
	/**
	 * Stays 0 unless a color argument or setColor supplies one; the fontColor and backgroundColor
	 * arguments go to the CellText instead.
	 */
	protected int					_color				= 0;
	/**
	 * Starts empty so the single-string constructors can add one entry; the list constructors
	 * replace it with the caller's list itself, so later changes to that list show up here.
	 */
	protected ArrayList<CellText>	_text				= new ArrayList<CellText>();

	// Constructors
	public CellData( int day, int month, int year, String text ) {

		_day = day;
		_month = month;
		_year = year;
		_text.add( new CellText( text ) );

	}

	public CellData( int day, int month, int year, String text, int color ) {

		_day = day;
		_month = month;
		_year = year;
		_text.add( new CellText( text ) );
		_color = color;

	}

	public CellData( int day, int month, int year, String text, int fontColor, int backgroundColor ) {

		_day = day;
		_month = month;
		_year = year;
		_text.add( new CellText( text, fontColor, backgroundColor ) );

	}

	public CellData( int day, int month, int year, String text, int fontColor, int backgroundColor, int color ) {

		_day = day;
		_month = month;
		_year = year;
		_text.add( new CellText( text, fontColor, backgroundColor ) );
		_color = color;

	}

	public CellData( int day, int month, int year, ArrayList<CellText> text ) {

		_day = day;
		_month = month;
		_year = year;
		_text = text;

	}

	public CellData( int day, int month, int year, ArrayList<CellText> text, int color ) {

		_day = day;
		_month = month;
		_year = year;
		_text = text;
		_color = color;

	}

	public CellData( Calendar date, String text ) {

		_day = date.get( Calendar.DAY_OF_MONTH );
		_month = date.get( Calendar.MONTH );
		_year = date.get( Calendar.YEAR );
		_text.add( new CellText( text ) );

	}

	public CellData( Calendar date, String text, int color ) {

		_day = date.get( Calendar.DAY_OF_MONTH );
		_month = date.get( Calendar.MONTH );
		_year = date.get( Calendar.YEAR );
		_text.add( new CellText( text ) );
		_color = color;

	}

	public CellData( Calendar date, ArrayList<CellText> text ) {

		_day = date.get( Calendar.DAY_OF_MONTH );
		_month = date.get(  Calendar.MONTH );
		_year = date.get( Calendar.YEAR );
		_text = text;

	}

	public CellData( Calendar date, ArrayList<CellText> text, int color ) {

		_day = date.get( Calendar.DAY_OF_MONTH );
		_month = date.get( Calendar.MONTH );
		_year = date.get( Calendar.YEAR );
		_text = text;
		_color = color;

	}

	/**
	 * Splits the Date with the default time zone and locale of Calendar.getInstance, so the same
	 * instant can give a different day in another zone; no text is added, leaving _text empty.
	 */
	public CellData( Date date ) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );

		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );

	}

	public CellData( Date date, int color ) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );

		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );
		_color = color;

	}

	public CellData( Date date, String text ) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );
		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );

		_text.add( new CellText( text ) );

	}

	public CellData( Date date, String text, int color ) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );

		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );
		_text.add( new CellText( text ) );
		_color = color;

	}

	public CellData( Date date, ArrayList<CellText> text ) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );

		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );
		_text = text;

	}

	public CellData( Date date, ArrayList<CellText> text, int color) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime( date );

		_day = calendar.get( Calendar.DAY_OF_MONTH );
		_month = calendar.get( Calendar.MONTH );
		_year = calendar.get( Calendar.YEAR );
		_text = text;
		_color = color;

	}

	// Class Setters
	public void setColor( int color )		{ _color = color; }

}
