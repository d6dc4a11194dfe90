package com.rensavia.graphview;

/**
 * @name			:	Point
 * @description		:	Model class containing one X,Y point on the graph
 * */
public class Point {
    protected double _x;		// X value of the point
    protected double _y;		// Y value of the point

    protected String _label;	// Point label

    /**
     * A point made this way sits at 0,0 with a null label; the two-value constructor also leaves
     * the label null.
     */
    public Point() {}

    public Point(double x, double y) {
        this._x = x;
        this._y = y;
    }

    public Point(double x, double y, String label) {
        this._x = x;
        this._y = y;

        this._label = label;
    }
}
