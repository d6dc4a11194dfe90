/*
 * Downloads the photo for the club ID given in the string extra id and saves it as <id>.jpg in the
 * ClubPhotos folder under app files. It broadcasts ACTION_DONE on success. The URL is the
 * R.string.URL_ClubPicture prefix with the file name appended, so ID 12 gives prefix plus
 * "12.jpg".
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.App;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.io.File;

public class DownloadClubPhotoService extends IntentService {
	public static final String ACTION_DONE = "com.garrorex.DownloadClubPhoto.intent.RECEIVER_DONE";
	
	public DownloadClubPhotoService(String name) {
		super(name);
	}
	public DownloadClubPhotoService() {
		super("DownloadClubPhotoService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String clubID = intent.getStringExtra("id");

		Context con = App.AppContext();
		
		if (clubID == null)
			return;
				
		String clubPicturesURL = App.AppContext().getResources().getString(R.string.URL_ClubPicture);

		String fileName = clubID + ".jpg";
		String clubPictureURL = clubPicturesURL + fileName;

		Util Util = new Util();
		
		try
		{
			// if necessary, create file that holds photos
			String photosPath = con.getFilesDir().getPath() + "/ClubPhotos";
			File photosFile = new File(photosPath);

			// The folder must exist before DownloadFile writes into the ClubPhotos path.
			if (!photosFile.exists())
				photosFile.mkdir();
			
			// download file and save
			String result = Util.DownloadFile(clubPictureURL, con, "ClubPhotos/" + fileName);
			
			// DownloadFile reports success with an empty string, and any other result sends no
			// broadcast.
			if (result.equals(""))
			{
				Intent intent2 = new Intent();
				intent2.setAction(ACTION_DONE);
				this.sendBroadcast(intent2);
			}
		}
		catch(Exception ex) {}
	}
}
