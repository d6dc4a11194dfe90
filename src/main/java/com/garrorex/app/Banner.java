/*
 * Serializable holder for one banner: its schedule window, image bytes and Base64 text, manual
 * title, text and color, action type and endpoint, and rotation and refresh intervals.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class Banner implements Serializable{
	
	public boolean IsManualBanner;
	public int CustomerID;
	public int ClubID;
	public int Priority;
	public Date StartDate;
	public Date EndDate;
	public byte[] ImageBinary;
	public String ImageiOSSize;
	public String ManualBannerTitle;
	public String ManualBannerDescription;
	public String ManualBannerButtonName;
	public String ManualColorCode;
	/**
	 * A newly constructed banner starts with action type id 1.
	 */
	public int BannerActionTypeID = 1;
	public String BannerActionType;
	public String ActionEndPoint;
	public int BannerRotateInSeconds;
	public int BannerRefreshInMinutes;

	public int ImageID;
	public String ImageFormat;
	public int BannerID;

	public String ImageBinaryBase64;
}
