/*
 * Fetches the homepage banner list when a connection is available, stores each banner in the
 * banner database, and fetches and stores its image first when the image is not already stored,
 * then broadcasts ACTION_RESP. GetBanners makes the API request and onHandleIntent does the
 * storing. An exception anywhere ends the run with no broadcast.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class DownloadBannersService extends IntentService {
	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.DownloadBannersService";
	private boolean isSucess = false;
	public DownloadBannersService(String name) {
		super(name);
	}
	 public DownloadBannersService() {
		    super("RefreshServiceDaily");
	}
	    
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			BannersOpenHelper BannerDB = BannersOpenHelper.getInstance(App.AppContext());
			Util Util = new Util();
			Lib lib = new Lib();
			if(com.garrorex.lib.Lib.ConnectionState() != -1) {
				ArrayList<Banner> BannersList = GetBanners();
				if (isSucess == true){
					//delete banners that do not appear on current browse 
					String Ids = "";
					int totalcount = BannersList.size();
					if (totalcount > 0) {
						// IDs are joined with commas and none follows the last one, so banners 4
						// and 9 give "4,9".
						for (int cti = 0 ; cti < totalcount; cti++) {
							Banner B = BannersList.get(cti);
							Ids+=B.BannerID;
							if(cti != totalcount - 1 ) //Apply comma after each ID but the last one.
								Ids+=",";	
						}
					}
					BannerDB.deleteExpired(Ids);
				}
				//then update with latest
				if (BannersList.size() > 0) {
					
					for (Banner b : BannersList) {
						if (b.ImageID > 0) {
							// The image is fetched only when the database lacks it. The banner row
							// is written whenever the fetch returned an object, even one with
							// empty binary; otherwise a tracking event naming the image ID is sent
							// and the banner is skipped.
							if (BannerDB.IsImageExist(b.ImageID) == false) {
								
								BannerImage bi = null;
								try {
									bi = lib.GetBannerImage(App.AppContext(), b.ImageID);
									if (bi.ImageBinary != null && !bi.ImageBinary.isEmpty()) {
										
										BannerDB.Insert_BannerImage(bi.ImageID, bi.ImageBinary);
									}
								} catch (Exception e) {}
								
								if (bi != null) {
									BannerDB.Insert_Banner(b);
								} else {
									new TrackingLib().UserTrack(App.AppContext(), "HomeBanImgNotFound_" + b.ImageID);
								}
							} else {
								BannerDB.Insert_Banner(b);
							}
							
						} else {
							BannerDB.Insert_Banner(b);
						}
					}
					// Image cleanup and the ready flag run only after every banner in a non-empty
					// list has been written.
					BannerDB.deleteImages();
					BannerDB.SetBannerReady();
					
				}
				Broadcast();
				
			}
		} catch (Exception ex) {}
	}

	private void Broadcast() {
		Intent BroadcastIntent = new Intent();
		BroadcastIntent.setAction(ACTION_RESP);
		this.sendBroadcast(BroadcastIntent);
	}
	private ArrayList<Banner> GetBanners() {
		Lib apiLib = new Lib();
		ArrayList<Banner> bans = new ArrayList<Banner>();
		boolean IsLoggedIn = apiLib.IsUserLoggedIn(this);
		
		// The login state only picks the boolean passed to the request, and the result is the
		// response's Data field cast to a banner list.
		if (!IsLoggedIn)
			bans = (ArrayList<Banner>) apiLib.GetBanners(this, "homepage",false).Data;
		else
			bans = (ArrayList<Banner>) apiLib.GetBanners(this, "homepage",true).Data;
		
		return bans;
	}

}
