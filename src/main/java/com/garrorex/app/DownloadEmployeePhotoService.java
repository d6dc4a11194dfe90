/*
 * Fetches the photo for the int extra id and saves a cropped version. When the API returns no
 * photo it saves a cropped placeholder instead. It then records the employee in a cached-photo
 * list stored under a key picked by the type extra. Type 1 uses the trainer list, and any other
 * type, including a missing extra, uses the instructor list. ACTION_DONE is broadcast only when a
 * real photo was saved.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.lib.Util;

public class DownloadEmployeePhotoService extends IntentService {

	public static final String ACTION_DONE = "com.garrorex.DownloadPhoto.intent.RECEIVER_DONE";

	public DownloadEmployeePhotoService(String name) {
		super(name);
	}

	public DownloadEmployeePhotoService() {
		super("DownloadEmployeePhotoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int employeeId = intent.getIntExtra("id", 0);
		int typeId = intent.getIntExtra("type", 0);

		// ID 0 is also the default for a missing extra, so an intent without an ID does nothing.
		if (employeeId == 0)
			return;

		Util util = new Util();
		String cachedObjectId = "cachedTrainerPictures";

		if (typeId == 1) {
			cachedObjectId = "cachedTrainerPictures";
		} else {
			cachedObjectId = "cachedInstructorPictures";
		}

		try {
			Lib apiLib = new Lib();
			AppUtil AppUtil = new AppUtil();

			TrainerPhoto photo = apiLib.getEmployeePhoto(this, employeeId);

			boolean showPlaceholder = false;
			if (photo == null) {
				AppUtil.SaveEmployeePhoto(App.AppContext(), employeeId, 
						com.garrorex.lib.Lib.getCroppedPlaceHolder(this));
				showPlaceholder = true;
			} else {
				// save employee photo crop
				
				AppUtil.SaveEmployeePhoto(App.AppContext(),
						employeeId, com.garrorex.lib.Lib.getCroppedBitmap(this,photo.Photo));
			}

			CachedPhotos cachedPhotos = (CachedPhotos) util
					.LoadObject(App.AppContext(), cachedObjectId);

			if (cachedPhotos == null) {
				cachedPhotos = new CachedPhotos();
			}

			// When add returns a positive value, the photo just saved is deleted again.
			if (cachedPhotos.add(new CachedPhoto(employeeId, showPlaceholder)) > 0) {
				AppUtil.DeleteEmployeePhoto(App.AppContext(), employeeId);
			}

			util.SaveObject(App.AppContext(), cachedObjectId, cachedPhotos);

			if (!showPlaceholder) {
				Intent intent2 = new Intent();
				intent2.setAction(ACTION_DONE);
				this.sendBroadcast(intent2);
			}
		} catch (Exception ex) {
			// On any failure the chosen cache list is overwritten with an empty one.
			util.SaveObject(App.AppContext(), cachedObjectId, new CachedPhotos());
		}

	}
}
