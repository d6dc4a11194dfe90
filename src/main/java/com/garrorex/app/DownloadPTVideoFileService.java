/*
 * Downloads a personal-training video, looked up by the VideoID extra, from its HD or SD link into
 * a temporary file under PTVIDEOS. It renames the file to the video's VideoID once progress
 * reaches 100%. Progress text is broadcast with ACTION_DONE together with the list position and
 * the video's ID. Static state lets other code cancel one video through cancelDownload and lets
 * onDestroy stop the read loop. The PTVIDEO_DOWNLOADINGVIDEOID map loses this video's entry on
 * completion or on an exception.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPTVideoFileService extends IntentService {
	
	public static final String ACTION_DONE = "com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE";
	
	int VideoID;
	int position;
	String VideoQuality;
	PTVideo video;
	Util util;
	/**
	 * The list is static and shared by every run. It is checked against video.VideoID before the
	 * download, after each chunk and after the loop, and each match is removed once it is used.
	 */
	private static ArrayList<String> canceledUrl;
	/**
	 * Set when an intent is handled and cleared in onDestroy; the read loop stops as soon as it
	 * reads false.
	 */
	public static boolean isIntentServiceRunning = false;
	public static boolean stopDownloading = false;
	
	public DownloadPTVideoFileService(String name) {
		super(name);
	}

	public DownloadPTVideoFileService() {
		super("DownloadPTVideoFileService");
	}
	
	public static void cancelDownload(String url) {
		if(canceledUrl==null)
			canceledUrl = new ArrayList<String>();
		canceledUrl.add(url);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(isIntentServiceRunning==false){
			isIntentServiceRunning = true;
		}
		VideoID = intent.getIntExtra("VideoID", 0);
		position = intent.getIntExtra("PTVIDEO_POSITION",0);
		VideoQuality = intent.getStringExtra("PTVideo video quality");
		PTVideoDBOpenHelper ptvideoDb = new PTVideoDBOpenHelper(App.AppContext());
		video = ptvideoDb.getPTVideoInfo(VideoID);
		DownloadFile();
	}
	
	@Override
	public void onDestroy(){
		isIntentServiceRunning = false;
		super.onDestroy();
	}
		
	private boolean DownloadFile(){

		if(video == null)
			return false;
		if(canceledUrl != null && canceledUrl.contains(video.VideoID)){
			canceledUrl.remove(video.VideoID);
			return false;
		}
		
		String photosPath = getFilesDir().getPath() + "/PTVIDEOS";	
				
		InputStream input = null;
		OutputStream output = null;
		try{
			File file = new File(photosPath);
			if (!file.exists())
				file.mkdir();
			
			String url = video.SDVideoLink;
			// Only an exact "HD" selects the HD link. Null, empty, "SD" or any other value uses
			// the SD link.
			if(VideoQuality==null || VideoQuality.equals("") || VideoQuality.equals("SD") ){
				url = video.SDVideoLink;
			}else{
				if(VideoQuality.equals("HD")){
					url = video.HDVideoLink;
				}else{
					url = video.SDVideoLink;
				}
			}
			
			int count = 0;
	         URL urll = new URL(url);
	         URLConnection conection = urll.openConnection();
	         conection.connect();
	         long lenghtOfFile = conection.getContentLength();
	         // A reported length of -1 (unknown) or 0 aborts the download, because progress is
	         // computed as a fraction of this length.
	         if(lenghtOfFile<=0)
	        	 return false;
	         input = new BufferedInputStream(urll.openStream());
	         // Writing to a tmp_ file keeps a partial download from ever carrying the final name.
	         String tmpVideoFile = "tmp_" + video.VideoID;
	         File outFile = new File(photosPath, tmpVideoFile);
	         if ( outFile.exists() )
	          {
	            outFile.delete();
	          }
	         output = new FileOutputStream(outFile);
	         byte data[] = new byte[1024];
	         long total = 0;
	         String progress = "";
	         String pregressBkp = "";
	         
	         // Progress is total divided by length, truncated: 512000 of 1024000 bytes gives
	         // "50%". A value is broadcast only when its text changes, and "100%" is held back
	         // here so the final broadcast comes after the rename.
	         while ((count = input.read(data)) != -1 && isIntentServiceRunning == true) {
	        	if(canceledUrl != null && canceledUrl.contains(video.VideoID)){
	     			canceledUrl.remove(video.VideoID);
	     			return false;
	     		}
	        	total += count;
	            if(total<=lenghtOfFile)
	            	progress = "" + (int)((float) total / lenghtOfFile * 100.0F) + "%";
	        	output.write(data, 0, count);
	        	if(progress.equals("100%")==false && pregressBkp.equals(progress) == false){
	        		Broastcast(progress);
	        	}
	        	pregressBkp = progress;
	         }
	         // If more bytes arrived than were announced, progress stopped updating below 100% in
	         // the loop, so "100%" is broadcast now and recorded for the completion check.
	         if(total>lenghtOfFile){
	        	 Broastcast("100%");
	        	 pregressBkp = "100%";
	         }
	         if(isIntentServiceRunning == false)
	        	 return false;
	         if(canceledUrl != null && canceledUrl.contains(video.VideoID)){
	     			canceledUrl.remove(video.VideoID);
	     			return false;
	     	 }
	         
	         output.flush();
	         output.close();
	         input.close();
			// The entry is cleared and the file renamed only when progress reached 100%. Otherwise
			// the method still returns true and leaves the temporary file in place.
			if(pregressBkp.equals("100%")){
				//removing video downloading status;
				util = new Util();
				HashMap<Integer,Integer> downloadingVideoId = (HashMap<Integer,Integer>) util.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
				if(downloadingVideoId!=null && downloadingVideoId.containsKey(video.ID)){
					// position is replaced with the value stored for this video, so the final
					// broadcast refers to that list position.
					position = downloadingVideoId.get(video.ID);
					downloadingVideoId.remove(Integer.valueOf(video.ID));
					util.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", downloadingVideoId);
				}
				//renaming file
				RenameFile(photosPath);
				
				Broastcast(pregressBkp);
			}
			return true;
		} 
		catch(Exception ex){
			ex.printStackTrace();
			try{
				util = new Util();
				HashMap<Integer,Integer> downloadingVideoId = (HashMap<Integer,Integer>) util.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
				// After an exception this video's entry is dropped, and the map is saved only if
				// an entry was actually removed.
				if(downloadingVideoId!=null && downloadingVideoId.remove(Integer.valueOf(video.ID))!=null)
					util.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", downloadingVideoId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		finally{
			// Every return above, and the catch, leave the streams to be closed here.
			closeQuietly(input, output);
		}
		
		return false;
	}
	/**
	 * Each stream is closed in its own try, so a failure closing the output still lets the input
	 * be closed.
	 */
	private void closeQuietly(InputStream input, OutputStream output){
		try{ if(output != null) output.close(); }catch(Exception e){}
		try{ if(input != null) input.close(); }catch(Exception e){}
	}
	private void Broastcast(String progress){
		Intent intent = new Intent();
		intent.putExtra("PTVIDEO_DOWNLOADPROGRESS", progress);
		intent.setAction(ACTION_DONE);
		intent.putExtra("PTVIDEO_POSITION", position);
		intent.putExtra("VideoID", video.ID);
		sendBroadcast(intent);
	}
	
	/**
	 * Deletes any file that already has the final name, then renames the temporary file to it.
	 * Returns false when the temporary file is missing, the rename fails or an exception occurs.
	 */
	private boolean RenameFile(String path){
		try{
			String tmpVideoFile = "tmp_" + video.VideoID;
			String videoFile = video.VideoID;
			File tmpFile = new File(path,tmpVideoFile);
			File videFile = new File(path,videoFile);
			if(videFile.exists()){
				videFile.delete();
			}	
			if(tmpFile.exists()){
				return tmpFile.renameTo(videFile);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}
}
