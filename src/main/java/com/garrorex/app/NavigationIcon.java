/*
 * Holds a navigation entry's id, thumb value, label, alpha and visibility, with getters for the
 * first three.
 */
package com.garrorex.app;

public class NavigationIcon {
	public int id;
	public int thumb;
	public String iconLabel;
	public int alpha;
	public boolean visible;

	/**
	 * Defaults alpha to 100 and visible to true.
	 */
	public NavigationIcon(int id, int thumb, String iconLabel) {
		super();
		this.id = id;
		this.thumb = thumb;
		this.iconLabel = iconLabel;
		this.alpha = 100;
		this.visible = true;
	}
	
	public NavigationIcon(int id, int thumb, String iconLabel, boolean visible) {
		super();
		this.id = id;
		this.thumb = thumb;
		this.iconLabel = iconLabel;
		this.alpha = 100;
		this.visible = visible;
	}
	
	public NavigationIcon(int id, int thumb, String iconLabel, boolean visible, int alpha) {
		super();
		this.id = id;
		this.thumb = thumb;
		this.iconLabel = iconLabel;
		this.alpha = alpha;
		this.visible = visible;
	}

	/**
	 * Leaves id, thumb and alpha at 0, the label null and visible false.
	 */
	public NavigationIcon() {
	}

	public int getId() {
		return id;
	}

	public int getThumb() {
		return thumb;
	}

	public String getIconLabel() {
		return iconLabel;
	}
}
