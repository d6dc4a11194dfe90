/*
 * Plays a downloaded video on a SurfaceView through a bound VideoPlayerService and drives the
 * service's player from a media controller. The video comes from the launching intent's VIDEOINFO
 * extra; onStart binds the service, and once it connects, playIt hands it the surface and stream
 * link. Surface creation and destruction reattach or detach the service, and the
 * MediaPlayerControl methods delegate to the service's player, returning defaults when that fails.
 * When the video ends it rewinds and pauses with the controls pinned; on destroy the watched time
 * is logged, TrackingUploadService is started, and the service is stopped and unbound.
 */
package com.garrorex.garrorex.ptvideos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.app.MyZoneLib;
import com.garrorex.app.PTVideo;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2MediaController;
import com.garrorex.lib.VideoPlayerService;
import com.garrorex.lib.VideoPlayerServiceInterface;

import java.text.DecimalFormat;

public class VideoPlayerFragment  extends Fragment implements SurfaceHolder.Callback, MediaController.MediaPlayerControl, VideoPlayerServiceInterface{
	public G2MediaController mMediaController;//Button Controller
	private SurfaceView vidSurface;//Video frame
	private SurfaceHolder vidHolder;//Video holder
    private ImageView btnMyZone;
    String url;
    View view;
    
    PTVideo video;

    boolean created = false;
	private boolean videoFinished = false;
    private VideoPlayerService mVideoPlayerService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // Binding is asynchronous, so playback starts here; the service reference stays null
	        // until this point.
	        mVideoPlayerService = ((VideoPlayerService.LocalBinder)service).getService();
	        playIt();
	        
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	    }
	};
	LinearLayout videoLayout;
	TextView title;
	int VideoID;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 

         super.onCreate(savedInstanceState);
         // Retaining the instance keeps the bound service reference across configuration changes,
         // so onStart doesn't bind again.
         setRetainInstance(true);
 		video = (PTVideo)getActivity().getIntent().getExtras().getSerializable("VIDEOINFO");


     }
     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
 		view = inflater.inflate(R.layout.v_pt_video_player, container, false);

    	this.getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
 		btnMyZone = (ImageView)view.findViewById(R.id.btnMyZone);
 		MyZoneLib myZone = new MyZoneLib();
 		boolean MyZoneInstalled = myZone.MyZoneInstalled(this.getActivity());	
 		// The MyZone button is hidden when that app is not installed and is otherwise wired to
 		// launch it.
 		if (!MyZoneInstalled) {
 			btnMyZone.setVisibility(View.INVISIBLE);
 		}else{
 	 		btnMyZone.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {				
 		     		MyZoneLib myzone = new MyZoneLib();
 		     		myzone.LaunchMyZoneApp(getActivity());
 				}
 			});		
 		}

 		vidSurface = (SurfaceView)view.findViewById(R.id.videoSurface);
 	 	vidHolder = vidSurface.getHolder();
 	 	// Surface callbacks let this fragment reattach the service whenever the surface is
 	 	// recreated.
 	 	vidHolder.addCallback(this);
 	 	mMediaController = new G2MediaController(this.getActivity());
 	 	// The controller calls back into this fragment's MediaPlayerControl methods below.
 	 	mMediaController.setMediaPlayer(this);
 	 	mMediaController.setAnchorView(vidSurface);

 		// url must be set before the service connects, because playIt reads it.
 		url=video.StreamLink;//Pass Video Link
 			
 	 	created = true;
         return view;
    }
 	
 	@Override
 	public void onStart(){
 		super.onStart();
 		if (mVideoPlayerService == null){
 	        Intent intentService = new Intent(this.getActivity(), VideoPlayerService.class);
 	        // Binding through the application context matches the unbind in onDestroy, which uses
 	        // the same context.
 	        this.getActivity().getApplicationContext().bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);
 		}
 	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	 	vidSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed.
				if (mVideoPlayerService!=null){//Only show the controls once the service is bound
					mMediaController.show(2000);
				}
				return false;
			}
	 	});
		// If the service is already bound, as when the surface is recreated, the new surface is
		// reattached and the player is resized to its frame, passing height before width.
		if (mVideoPlayerService!= null){
			mVideoPlayerService.reconnect(surfaceHolder,vidSurface);	
			int width = surfaceHolder.getSurfaceFrame().width();
			int height = surfaceHolder.getSurfaceFrame().height();
			mVideoPlayerService.ResetSize(height,width);
			// While paused, the controls are pinned so play can be pressed again.
			if (!mVideoPlayerService.mPlayer.isPlaying()){
				mMediaController.NeverHide = true;
	    		mMediaController.show();			
			}
		}
	}
	

	private void playIt() {
		try{
			// An empty link skips init so nothing plays; failures here are swallowed.
			if (url.length() > 0){
				mVideoPlayerService.init(vidSurface,url,true);
				// Registers this fragment so the service calls OnVideoDone at the end of playback.
				mVideoPlayerService.setVideoDoneCallback(this);
			}
		}catch(Exception ex){
			
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (mVideoPlayerService!= null){
			// Detaches the service from the surface; surfaceCreated reattaches it later.
			mVideoPlayerService.disconnect();
		}
	}

	
	@Override
    public void onDestroy(){

    	try{
    		// Only a bound service is logged, stopped and unbound, and the field is cleared so a
    		// later onStart would bind again.
    		if (mVideoPlayerService != null){
    			RecordTime();
	    		mVideoPlayerService.stop();
		        this.getActivity().getApplicationContext().unbindService(mServiceConnection);
		        mVideoPlayerService = null;
    		}
    	}catch(Exception ex){

    	}
    	super.onDestroy();

 	}

    
     /**
      * For example, 135 elapsed seconds give 2 minutes and 15 seconds, formatted as "02m:15s";
      * minutes are not capped, so 3725 seconds give "62m:05s".
      */
     private void RecordTime(){
 		int elapsedSeconds = mVideoPlayerService.GetElapsedTime();
 		TrackingLib tl = new TrackingLib();		
 		int minutes = elapsedSeconds/60;
 		int seconds = elapsedSeconds-(60*minutes);
 		DecimalFormat sdfm = new DecimalFormat("00");
 		String minute = sdfm.format(minutes);
 		String second = sdfm.format(seconds);
 		String duration = minute + "m:" + second + "s";
 		tl.UserTrack(this.getActivity(), "play_" + String.valueOf(video.ID) +"_"+duration);
 		Intent intent = new Intent(this.getActivity(),TrackingUploadService.class);
 		this.getActivity().startService(intent);
 	}

     
	/**
	 * Pins the controls, rewinds to the start and pauses; videoFinished makes the next start
	 * restart the service's timer.
	 */
	public void OnVideoDone() {
		try{
    		mMediaController.NeverHide = true;
    		mMediaController.show();
    		mVideoPlayerService.mPlayer.seekTo(0);
    		mVideoPlayerService.mPlayer.pause();
    		videoFinished = true;
		}catch(Exception ex){
			
		}
	}
   	
    public void start() {
 		try{
 			// After a finished video the timer restarts so the elapsed time counts the new
 			// playthrough; clearing NeverHide lets the controls hide again.
 			if (videoFinished){
 				mVideoPlayerService.RestartTimer();
 				videoFinished = false;
 			}
 			mVideoPlayerService.mPlayer.start();
       		mMediaController.NeverHide = false;
      	}catch(Exception ex){
     		
     	}	
    }                                           

    public void pause() {
		try{
			mVideoPlayerService.mPlayer.pause();
       		// Pausing pins the controls so they stay visible.
       		mMediaController.NeverHide = true;
    	}catch(Exception ex){
    		
    	}
    }

    /**
     * Each player accessor falls back to 0 or false on any exception, including when the service
     * is still unbound.
     */
    public int getDuration() {
    	try{
    		return mVideoPlayerService.mPlayer.getDuration();
    	}catch(Exception ex){
    		
    	}
		return 0;
    }

 
    public int getCurrentPosition() {
    	try{
    		return mVideoPlayerService.mPlayer.getCurrentPosition();
    	}catch(Exception ex){
    		
    	}
		return 0;
    }

    public void seekTo(int i) {
    	try{
    		mVideoPlayerService.mPlayer.seekTo(i);
    	}catch(Exception ex){
    		
    	}
    }

  	
    public boolean isPlaying() {
    	try{
    		return mVideoPlayerService.mPlayer.isPlaying();
    	}catch(Exception ex){
    		
    	}
		return false;
    }

    /**
     * Reports no buffering progress and no audio session; pausing and seeking in both directions
     * are always allowed.
     */
    public int getBufferPercentage() {
        return 0;
    }

   

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Size changes are ignored here; the player is resized only in surfaceCreated.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
}
