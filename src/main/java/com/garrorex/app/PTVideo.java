/*
 * Serializable plain data holder for one video entry: its ids, start and end dates, SD, HD and
 * stream links with sizes, display text, rating, thumbnail bytes, download flag and sequence.
 */
package com.garrorex.app;

import java.io.Serializable;

public class PTVideo implements Serializable
{
	public int ID;
	public String VideoID;
	public long StartDate;
	public long EndDate;
	public String SDVideoLink;
	public String HDVideoLink;
	public String StreamLink;
	public int HDVideoSize;
	public int SDVideoSize;			
	public String Duration;
	public String Name;
	public String Description;
	public double Rating;
	public byte[] Thumbnail;
	public boolean IsDownloaded;
	public int Seq;
}
