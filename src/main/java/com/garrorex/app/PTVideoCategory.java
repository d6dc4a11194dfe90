/*
 * Serializable data holder for a video category: ids, parent id, name, description, sequence,
 * image and icon bytes, text color, and created and modified dates.
 */
package com.garrorex.app;

import java.io.Serializable;

public class PTVideoCategory implements Serializable
{
	public int CategoryID;
	public String CategoryName;
	public String Description;
	public int Seq;
	public int ParentCategoryID;
	public byte[] Image;
	public byte[] Icon;
	public String TextColor;
	public long CreatedDate;
	public long ModifiedDate;

}
