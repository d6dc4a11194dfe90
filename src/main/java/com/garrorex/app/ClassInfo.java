/*
 * Holds one class's details and four level values, all set once by the constructor.
 */
package com.garrorex.app;

public class ClassInfo {
	public int _classesID;
	public String _name;
	public String _description;
	public int _classCategoryId;
	public String _whatToBring;
	public String _calories;
	public String _youtubeID;
	
	public int _cardioLevel;
	public int _balanceLevel;
	public int _toneLevel;
	public int _rythemicLevel;
	
	/**
	 * Stores each argument unchecked in the field of the same position. The four trailing ints
	 * fill the cardio, balance, tone and rythemic levels in that order.
	 */
	public ClassInfo(int classesID, String name, String description,
			int classCategoryId, String whatToBring, String calories,
			String youtubeID, 
			
			int cardioLevel,
			int balanceLevel,
			int toneLevel,
			int rythemicLevel		
	
	) {
		_classesID = classesID;
		_name = name;
		_description = description;
		_classCategoryId = classCategoryId;
		_whatToBring = whatToBring;
		_calories = calories;
		_youtubeID = youtubeID;
		
		_cardioLevel = cardioLevel;
		_balanceLevel = balanceLevel;
		_toneLevel = toneLevel;
		_rythemicLevel = rythemicLevel;
	}
}
