/*
 * Plain holder for a link's display text, target url and identifier.
 */
package com.garrorex.app;

public class WebLink
{
    public String text;
    public String url;
    public String webLinkId;
}
