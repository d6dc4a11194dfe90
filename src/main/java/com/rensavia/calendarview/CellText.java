/*
 * Holds one line of cell text with its font and background colors, both 0 unless the
 * three-argument constructor sets them.
 */
package com.rensavia.calendarview;

public class CellText {

	// Instance Variables
	protected int		_fontColor			= 0;
	protected int		_backgroundColor	= 0;
	protected String	_text;


	// Constructors
	public CellText( String text ) {

		_text = text;

	}

	public CellText( String text, int fontColor, int backgroundColor ) {

		_text = text;
		_fontColor = fontColor;
		_backgroundColor = backgroundColor;

	}

}
