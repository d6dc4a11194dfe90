package com.rensavia.graphview;

import java.util.ArrayList;

public class Series {
    protected ArrayList<Point> points = new ArrayList<Point>();		// The list containing all the points in the series
    protected ArrayList<String> pointLabel = new ArrayList<String>();	// The list containing labels for each point (if any).

    // Default parameters
    protected int lineWidth = 2;				// Width of the lines joining the all the points.
    protected int color = 0;					// Color of the lines joining the points.
    protected String label = "";					// Label for the series, used in legend.


    public Series() {}

    public Series(ArrayList<Point> points) {
        // The caller's list is kept as is, so later addPoint calls also change that list.
        this.points = points;
    }

    public void addPoint(Point point) {
        points.add(point);
    }

    public void addPoint(double x, double y) {
        points.add(new Point(x,y));
    }

    /**
     * The label goes into pointLabel, not into the Point, so its index matches the point's only if
     * every earlier point was also added with a label.
     */
    public void addPoint(double x, double y, String label) {
        points.add(new Point(x, y));
        pointLabel.add(label);
    }

    public void setColor(int color) { this.color = color; }

    public void setLabel(String label) { this.label = label; }

    public void setLineWidth(int width) { this.lineWidth = width; }
}
