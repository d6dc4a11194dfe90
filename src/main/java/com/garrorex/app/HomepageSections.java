/*
 * Serializable row of getHomePageSections: section name, id and layout type.
 */
package com.garrorex.app;

import java.io.Serializable;

public class HomepageSections implements Serializable {

	public String sectionName;
	public int sectionId;
	public String layoutName;
}
