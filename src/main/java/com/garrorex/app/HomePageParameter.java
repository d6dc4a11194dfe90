/*
 * Serializable holder of one home page element's settings: parent, section and item ids, grid row
 * and column, two text lines, colors, an icon and further ids; it has no behavior.
 */
package com.garrorex.app;

import java.io.Serializable;

public class HomePageParameter implements Serializable {
    public int parentId;
    public int sectionId;
    public int itemId;
    public int itemParmId;
    public int row;
    public int col;
    public String urlId;
    public String controlType;
    public String textLine1;
    public String textLine2;
    public String backgroundColor;
    public String borderColor;
    public int alternate;
    public String text1Color;
    public String text2Color;
    public String iconName;
    public String iconColor;
    public int paramId;
}
