/*
 * Runs doInBackground on a single-thread executor and delivers its result, its progress and any
 * timeout to callbacks on the main thread, through a Handler bound to the main Looper. execute
 * builds the handler and the worker, calls onPreExecute, submits the work and arms a Timer that
 * fires after taskTimeOut milliseconds. The first event wins: a posted result reaches onDone and
 * onPostExecute only while canceled is still false, and the timer, a thrown exception or cancel
 * each set canceled, so a late result is dropped. status goes from PENDING to RUNNING on the
 * worker thread and then to FINISHED.
 */
package com.g2.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class G2AsyncTask<Params, Result> {
    private static final String LOG_TAG = "G2AsyncTask";
    ExecutorService            executor;
    Future                     futureTask;
    Handler                    handler;
    Timer                      refreshTimer;
    /**
     * Copied from the static default when the object is built, so setDefaultTimeout only affects
     * instances created afterwards, and setTimeout must be called before execute to have any
     * effect.
     */
    int                        taskTimeOut=defaultTimeout;
    /**
     * Shared by the worker, the Timer thread and the main-thread Handler; once it is set, results
     * and progress are ignored.
     */
    boolean                    canceled=false;
    Runnable                   mActive;
    private   static int               defaultTimeout=45000; //45 sec timeout seems like a good default which can be changed with method setDefaultTimeout
    protected abstract Result  doInBackground(Params... params);
    private   static final int MESSAGE_POST_RESULT = 0x1;
    private   static final int MESSAGE_POST_PROGRESS = 0x2;
    private   static final int MESSAGE_POST_TIMEOUT = 0x4; 
    
    public enum Status {
    	PENDING,RUNNING,FINISHED
    }
    
    public G2AsyncTask(){
    	refreshTimer=new Timer();
    }
    private Status status=Status.PENDING;
	public void execute(Params... mParams){
         executeTask(this,mParams);
    }
    
    
    /**
     * The argument is not read: the future is always cancelled with interruption. onCancelled runs
     * on the caller's thread, and exceptions are swallowed.
     */
    public void cancel (boolean mayInterruptIfRunning){
		try{
			canceled=true;
			if(futureTask!=null)
			   futureTask.cancel(true);  //cancel is true  - even if task active
			status=Status.FINISHED;
			onCancelled();
		}catch(Exception e){
			
		}
	}
	
	
	protected void onCancelled(){}
	
	
	private void executeTask(G2AsyncTask thisInstance,Params... mParams){
		 // A new Handler is made on every execute; binding it to the main Looper puts every
		 // callback on the UI thread, whichever thread called execute.
		 handler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    Result result=(Result)msg.obj;
                    if (!canceled) {
                        // Stopping the timer here keeps a timeout from firing after a result has
                        // been delivered.
                        refreshTimer.cancel();
                        thisInstance.onDone(result);
                    }
                    break;
                case MESSAGE_POST_PROGRESS:
                    int percentage=((Integer)msg.obj).intValue();
                    onProgressUpdate(percentage);
                    break;
                case MESSAGE_POST_TIMEOUT:
                	// TimerMethod has already set canceled and FINISHED before this message
                	// arrives, so onTimeout only has to react in the UI.
                	thisInstance.onTimeout();
                default:
                    break;
                }
            }
        };
        
        
        // Calling shutdown right after submit lets the one submitted task finish while the
        // executor refuses any further work.
        executor  = Executors.newSingleThreadExecutor();
        
		Runnable task = new Runnable() {   //create a runnable task
            public void run() {
            	try{
	            	status=Status.RUNNING;
	                Result result = doInBackground(mParams);  //run doInBackground with mParams
	                Message message=new Message();
	                message.what=MESSAGE_POST_RESULT;
	                message.obj=result;
	                handler.sendMessage(message);
            	}catch(Exception e){
            		// A failed doInBackground ends the task now, through the timeout path.
            		TimerMethod();
            	}
            }
        };
		try{
			// Runs synchronously on the thread that called execute, before the work is submitted
			// and before the timeout clock starts.
			onPreExecute(); // call the onPreExecute on this instance
			futureTask=executor.submit(task);
			try{
			  executor.shutdown();
			}catch(Exception e){
				
			}
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, so TimerMethod hands the outcome to the main
					// thread through the handler.
					TimerMethod();
				}
			};
			//schedule a timer to cancel the task in taskTimeOut in millisecond
			refreshTimer.schedule(timerTask,taskTimeOut);
		}catch(Exception e){
			
		}
		 
	}
	
	
	public Status getStatus(){
		return status;
	}
	
	
	protected void onPreExecute() {}
	protected void onPostExecute(Result result) {}
	protected void onProgressUpdate(int progress) {}
	
	
	public boolean isRunning(){
		if(status==Status.RUNNING) return true;
		else return false;
	}
	
	/**
	 * Meant to be called from doInBackground. handler is created in execute, so progress can only
	 * be posted after execute; the int travels boxed as an Integer and is unboxed in
	 * handleMessage.
	 */
	protected final void publishProgress(int progress) {
        if (!canceled) {
			Message message=new Message();
            message.what=MESSAGE_POST_PROGRESS;
            message.obj=Integer.valueOf(progress);
            handler.sendMessage(message);
        }
    }
	//set timout to default value in millisecond - default is 45000
	public void setDefaultTimeout(int timOut){
		defaultTimeout=timOut;
	}
    //set a timout value in mSec
	public void setTimeout(int timOut){
		taskTimeOut=timOut;
	}
	/**
	 * Runs on the main thread after a result message has passed the canceled check; it marks the
	 * task FINISHED before calling onPostExecute.
	 */
	private void onDone(Result result){
		try{
		  status=Status.FINISHED;
		  onPostExecute(result);
		  if (!executor.isShutdown()){
			  executor.shutdownNow();
		  }
		}catch(Exception e){
			
		}
	}
	/**
	 * The canceled guard makes this act at most once, whether it is reached from the Timer thread
	 * or from the worker after an exception. It interrupts the future and posts a timeout message
	 * with a null payload.
	 */
	private void TimerMethod(){
		if (!canceled){
            status=Status.FINISHED;
			canceled=true;
        	futureTask.cancel(true);
            Message message=new Message();
            message.what=MESSAGE_POST_TIMEOUT;
            message.obj=(Result)null;
            handler.sendMessage(message);
        }
		
	}
	
	protected void onTimeout(){}
}
