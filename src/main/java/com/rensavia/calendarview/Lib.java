/*
 * Static helpers that fit text into a width by measuring it with an antialiased Paint at the given
 * text size. truncateText cuts a string to a single line. wrapText breaks words into lines and
 * keeps as many as fit the height, handing any word too wide for a line to wrapWord, which splits
 * it by characters.
 */
package com.rensavia.calendarview;

import android.graphics.Paint;

public class Lib {

	protected static String truncateText( final String text, final float maxWidth, final float textSize ) {

		String retText = "";
		Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );

		textPaint.setTextSize( textSize );

		for ( int i = 0; i < text.length(); i++ ) {

			// Stops at the first character that would overflow, so for "abcd" where only "abc"
			// fits the result is "abc"; an empty text returns an empty string.
			if ( textPaint.measureText( retText + text.substring( i, i + 1 ) ) > maxWidth ) {

				break;

			}

			retText += text.substring( i, i + 1 );

		}

		return retText;

	}

	protected static String[] wrapText( final String text, final float maxWidth, final float maxHeight, final float textSize ) {

		// At most 20 lines are collected; when the array is full the loop stops and the pending
		// line is written into the last slot.
		String[] retStringArray = new String[ 20 ];
		String[] splitStringArray = text.split( "[ ]+" );
		String testString;

		Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );

		textPaint.setTextSize( textSize );

		int lineCount = 0;
		testString = splitStringArray[ 0 ];

		for ( int i = 1; i < splitStringArray.length; i++ ) {

			if ( textPaint.measureText( testString + " " + splitStringArray[ i ] ) > maxWidth ) {

				retStringArray[ lineCount ] = testString;
				++lineCount;

				// A single word wider than the line is broken up by characters
				if ( textPaint.measureText( splitStringArray[ i ] ) > maxWidth ) {

					String[] tempStringArray = wrapWord( splitStringArray[ i ], maxWidth, textSize );

					for ( int ii = 0; ii < tempStringArray.length - 1; ii++ ) {

						if ( lineCount < retStringArray.length ) {

							retStringArray[ lineCount ] = tempStringArray[ ii ];
							++lineCount;

						}

					}

					// The last piece of the split word may still share its line with the words
					// that follow.
					testString = tempStringArray[ tempStringArray.length - 1 ];

				} else {

					testString = splitStringArray[ i ];

				}

			} else {

				testString += " " + splitStringArray[ i ];

			}

			if ( lineCount >= retStringArray.length ) {

				--lineCount;
				break;

			}

		}

		if ( testString.length() > 0 ) {

			retStringArray[ lineCount ] = testString;
			++lineCount;

		}

		// Number of lines that fit into the available height
		int heightAvailable = ( int )( maxHeight / ( -textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom ) );

		// Lines that fit are maxHeight divided by the font height (bottom minus top) and rounded
		// down; e.g. maxHeight 50 and height 20 keep 2 lines, and the rest are dropped.
		if ( heightAvailable > lineCount ) {

			heightAvailable = lineCount;

		}

		if ( heightAvailable > retStringArray.length ) {

			heightAvailable = retStringArray.length;

		}

		String[] finalStringArray = new String[ heightAvailable ];

		for ( int i = 0; i < finalStringArray.length; i++ ) {

			finalStringArray[ i ] = retStringArray[ i ];

		}

		return finalStringArray;

	}

	protected static String[] wrapWord( final String text, final float maxWidth, final float textSize ) {

		// Each piece holds at least one character, so text.length() slots always suffice, and a
		// character wider than maxWidth still gets a piece of its own. Expects a non-empty word,
		// since the first character is taken before any check.
		String[] retStringArray = new String[ text.length() ];
		Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );
		int lineCount = 0;

		textPaint.setTextSize( textSize );

		String testString = text.substring( 0, 1 );

		for ( int i = 1; i < text.length(); i++ ) {

			if ( textPaint.measureText( testString + text.substring( i, i + 1 ) ) > maxWidth ) {

				retStringArray[ lineCount ] = testString;
				++lineCount;
				testString = text.substring( i, i + 1 );

			} else {

				testString += text.substring( i, i + 1 );

			}

		}

		if ( testString.length() > 0 ) {

			retStringArray[ lineCount ] = testString;
			++lineCount;

		}

		String[] finalStringArray = new String[ lineCount ];

		for ( int i = 0; i < finalStringArray.length; i++ ) {

			finalStringArray[ i ] = retStringArray[ i ];

		}

		return finalStringArray;

	}

}
