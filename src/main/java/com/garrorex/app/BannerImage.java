/*
 * Serializable holder for one banner image's text, bytes, format and id.
 */
package com.garrorex.app;

import java.io.Serializable;

public class BannerImage implements Serializable{
	public String ImageBinary;
	public String ImageFormat;
	public int ImageID;
	public byte[] ImageByteArray;
}
