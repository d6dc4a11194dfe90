/*
 * Plays a video from a URL onto a SurfaceView with MediaPlayer, and times how long it plays.
 * Clients bind to the service and get the instance through LocalBinder. They then call init with a
 * surface and a URL, which replaces the player and starts asynchronous preparation. onPrepared
 * starts playback only when autoStart was requested; otherwise the caller must call start once the
 * player is prepared. On completion, start's listener adds the final span to the elapsed time and
 * calls the VideoPlayerServiceInterface callback, and disconnect and reconnect detach and reattach
 * the display around surface changes.
 */
package com.garrorex.lib;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Calendar;

public class VideoPlayerService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * Reassigned by init(), so a reference taken before an init() call points at the player that
     * init() released.
     */
    public MediaPlayer mPlayer;
    private SurfaceView vidSurface;
    private SurfaceHolder vidHolder;
    private String url;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set by each init() call and read only in onPrepared to decide whether playback begins
     * without a start() call.
     */
    private boolean _autoStart = false;
    private VideoPlayerServiceInterface onVideoDoneCallback;
    /**
     * A value of 0 means no timing span is open; start() or RestartTimer() sets it to the current
     * millisecond time.
     */
    public long _startTime = 0;
    /**
     * Nonzero only briefly inside the completion listener; GetElapsedTime treats 0 here as "timer
     * still running".
     */
    public long _endTime = 0;
    /**
     * Total played milliseconds across all spans; ResetTimer clears the span fields but leaves
     * this total in place.
     */
    public long _elapsedTime = 0;
    public int videoHeight = 0;
    public int videoWidth = 0;
    private static final String TAG = "VideoPlayerService";
    private boolean prepared = false;
    /**
     * Only reconnect's reload path sets it; while nonzero, start() seeks from it instead of
     * rewinding to 0.
     */
    int previousPosition = 0;

    public VideoPlayerService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public VideoPlayerService getService() {
            return VideoPlayerService.this;
        }
    }

    public void setVideoDoneCallback(VideoPlayerServiceInterface callback) {
        onVideoDoneCallback = callback;
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This player is released and replaced by init().
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.release();

    }

    public void init(SurfaceView surface,String url) {
        init(surface,url,false);
    }

    public void init(SurfaceView surface,String url,boolean autoStart){
        vidSurface = surface;
        this.url = url;
        _autoStart = autoStart;

        // The previous player is released first, so any playback in progress ends and listeners
        // set by earlier init() or start() calls stop firing.
        mPlayer.release();
        mPlayer=new MediaPlayer();

        // Returning false leaves the error unhandled, so OnCompletion follows it and playback ends.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        // Refits the surface each time the stream reports new dimensions, using the surface's
        // current pixel size as the bounds.
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
                videoHeight = h;
                videoWidth = w;
                ResetSize(vidSurface.getHeight(), vidSurface.getWidth());
            }
        });

        try {
            vidHolder = vidSurface.getHolder();
            mPlayer.setDisplay(vidHolder);

            // A freshly created player is not playing, so the source is set here and prepareAsync
            // returns at once; onPrepared runs later.
            if(!mPlayer.isPlaying()) {
                mPlayer.setOnPreparedListener(this);
                mPlayer.setDataSource(this.url);
                mPlayer.prepareAsync();
            }
        } catch (Exception ex) {
            Log.d(TAG, "Init error: " + ex.getMessage());
        }
    }

    /**
     * Both position and duration are in milliseconds, as MediaPlayer reports them.
     */
    public int GetCurrentPosition(){
        return mPlayer.getCurrentPosition();
    }

    public int GetDuration(){
        return mPlayer.getDuration();
    }


    /**
     * Returns whole seconds, truncated. A call while the timer runs adds the span since
     * _startTime and moves _startTime to now, so each span counts once.
     */
    public int GetElapsedTime() {
        // If we started timer but never stop timer finish the elapsed time calculation.
        if(_startTime > 0 && _endTime == 0) {
            long now = Calendar.getInstance().getTimeInMillis();
            _elapsedTime += now - _startTime;
            _startTime = now;
        }

        // Example: 2,500 ms accumulated returns 2.
        return (int) (_elapsedTime/1000);
    }

    /**
     * After this, GetElapsedTime adds nothing more until start() or RestartTimer() sets _startTime
     * again.
     */
    public void ResetTimer() {
        _startTime = 0;
        _endTime = 0;
    }

    /**
     * Opens a new span from now and keeps the accumulated total.
     */
    public void RestartTimer() {
        _startTime = Calendar.getInstance().getTimeInMillis();
        _endTime = 0;
    }

    public void disconnect() {

        // On JELLY_BEAN_MR2 an http stream keeps its display, because reconnect reloads that
        // stream instead. url must be set and be at least four characters long, or substring
        // throws.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(!this.url.substring(0,4).equalsIgnoreCase("http")){
                mPlayer.setDisplay(null);
            }
        } else {
            mPlayer.setDisplay(null);
        }
    }
    /**
     * Attaches the new holder and, on most paths, records the new surface for ResetSize. On
     * JELLY_BEAN_MR2 with an http URL it saves the position, then resets and re-prepares the
     * player. The resumed playback then depends on _autoStart or a later start(), which seeks from
     * previousPosition.
     */
    public void reconnect(SurfaceHolder holder,SurfaceView surface) {
        try {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2){
                mPlayer.setDisplay(holder);
                vidSurface = surface;
                return;
            } else {
                if(!this.url.substring(0,4).equalsIgnoreCase("http")){
                    mPlayer.setDisplay(holder);
                    vidSurface = surface;
                    return;
                } else {
                    mPlayer.setDisplay(holder);
                    previousPosition = mPlayer.getCurrentPosition();
                    mPlayer.reset();
                    mPlayer.setDataSource(this.url);
                    mPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {}

    }

    public void start() {

        // Only a fresh start opens a timing span; a resume after reconnect's reload leaves the
        // timer as it was.
        if(previousPosition == 0) {
            _startTime = Calendar.getInstance().getTimeInMillis();
            // Seek forward and back to the start before playing.
            mPlayer.seekTo(50);
            mPlayer.seekTo(0);
        } else {
            mPlayer.seekTo(previousPosition+3600); // Resume slightly past the saved position.
        }
        mPlayer.start();
        // The completion listener is set again on each start(), replacing the previous one on the
        // same player.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // With a callback, the final span is added and the timer is cleared before
                // notifying, so GetElapsedTime inside OnVideoDone returns the total. Without a
                // callback, the player just rewinds to 0 and does not play on.
                if(onVideoDoneCallback != null) {
                    _endTime = Calendar.getInstance().getTimeInMillis();
                    _elapsedTime += _endTime - _startTime;
                    ResetTimer();
                    onVideoDoneCallback.OnVideoDone();
                } else {
                    mPlayer.seekTo(0);
                }
            }
        });
    }
    /**
     * Ends playback, frees the player and asks the system to stop this service.
     */
    public void stop(){
        mPlayer.stop();
        mPlayer.release();
        this.stopSelf();
    }
    /**
     * Keeps the video aspect ratio: portrait fits the width, otherwise fits the height. Example:
     * 1280x720 video into height 600 gives width (1280/720)*600 = 1066. While the video size is
     * unknown (zero), the surface keeps its size.
     */
    public void ResetSize(int height,int width){
        videoWidth = mPlayer.getVideoWidth();;
        videoHeight = mPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) return;
        ViewGroup.LayoutParams lp = vidSurface.getLayoutParams();


        // Parameters are the surface bounds. Height greater than width counts as portrait.
        // Example: a 1280x720 video in a 400-wide portrait surface gets height (720/1280)*400 =
        // 225.
        if(height > width) {
            lp.width = width;
            lp.height = (int) (((float) videoHeight / (float) videoWidth) * (float) width);
        } else {
            lp.height = height;
            lp.width = (int) (((float) videoWidth / (float) videoHeight) * (float) height);

        }

        vidSurface.setLayoutParams(lp);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins here only for init(...,true); otherwise the player waits prepared for
        // start().
        prepared = true;
        if(_autoStart) {
            start();
        }

    }
}
