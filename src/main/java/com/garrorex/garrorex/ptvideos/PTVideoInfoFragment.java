/*
 * Shows one PT video's details and lets the user play it, download it in HD or SD, stop a running
 * download or delete the downloaded file. The video row is read from PTVideoDBOpenHelper using the
 * id in the launching intent, and a file under filesDir/PTVIDEOS decides whether the video counts
 * as downloaded. Downloads run in DownloadPTVideoFileService. A map from video ID to list
 * position, stored under the key PTVIDEO_DOWNLOADINGVIDEOID, combines with the service's running
 * flag to mark which downloads are in progress. Progress comes back as broadcasts caught by
 * DownloadReceiver, which is registered in onResume and unregistered in onPause.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.app.DownloadPTVideoFileService;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.io.File;
import java.util.HashMap;

public class PTVideoInfoFragment extends Fragment {
    TextView textview_name;
    TextView textview_description;
    TextView textview_duration;
    TextView textview_Size;
    ImageView imgThumbnail;
    ImageView imageview_downloading;
    TextView textview_downloading;
    TextView textview_progress;
    ProgressBar progressBar_download;
    FrameLayout framelayout_progress;
    ImageView imageview_play;

    private static boolean downloadstatus = true;
    /**
     * Matches only the service's RECEIVER_DONE action in the default category; it is built once in
     * onCreate and reused for each registration.
     */
    private IntentFilter intentFilters;
    DownloadReceiver downloadReceiver;
    /**
     * True between a registerReceiver in onResume and the unregister in onPause, so onPause only
     * unregisters a receiver that this fragment registered.
     */
    boolean registered;

    ProgressDialog progressDialog=null;
    /**
     * Loaded from the database and kept across configuration changes by the retained instance; its
     * int ID keys the database, the download map and broadcasts, while its string VideoID names
     * the file on disk.
     */
    PTVideo video;
    /**
     * Database id taken from the launching intent's VideoID extra; 0 when the extra is absent.
     */
    int VideoID;
    /**
     * List row position from the launching intent, passed on to the service and stored as the
     * value in the download map.
     */
    int position;
    /**
     * In-memory copy of the persisted map from video ID to list position; an entry means a
     * download was started for that video and not removed by RemoveObject.
     */
    HashMap<Integer, Integer> DownloadVideos;
    /**
     * Cached result of IsDownloading(), also set true directly when DownloadVideo starts the
     * service.
     */
    boolean IsDownloading;
    Util util;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so video stays loaded and
        // GetVideoDetail does not query the database again.
        setRetainInstance(true);
        VideoID=getActivity().getIntent().getIntExtra("VideoID",0);
        position = getActivity().getIntent().getIntExtra("PTVIDEO_POSITION",0);
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);
        //Create PTVIDEO_DOWNLOADINGVIDEOID object if doesn't exist
        util=new Util();
        // Seeding and saving an empty map when nothing is stored lets later LoadObject calls in
        // IsDownloading and RemoveObject get a map instead of null.
        DownloadVideos=(HashMap<Integer, Integer>)util.LoadObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID");
        if (DownloadVideos==null){
            DownloadVideos=new HashMap<Integer, Integer>();
            util.SaveObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID",DownloadVideos);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(downloadReceiver==null){
            downloadReceiver = new DownloadReceiver();
        }
        if(registered==false || IsDownloading==true) {
            getActivity().registerReceiver(downloadReceiver, intentFilters);
            registered=true;
        }
        // The detail load must come before UpdateUI, which reads video to choose the progress or
        // button state.
        GetVideoDetail();
        UpdateUI();
    }

    /**
     * Recomputes the download flag, then shows either the progress ring or the download/delete
     * button. The button is labelled Delete when the file exists and Download otherwise. Any
     * exception, such as a null video after a failed lookup, ends the update silently.
     */
    private void UpdateUI(){
        try {
            IsDownloading();
            if (IsDownloading) {
                progressBar_download.setVisibility(View.VISIBLE);
                framelayout_progress.setVisibility(View.VISIBLE);
                imageview_downloading.setVisibility(View.GONE);
            } else {
                progressBar_download.setVisibility(View.GONE);
                framelayout_progress.setVisibility(View.GONE);
                imageview_downloading.setVisibility(View.VISIBLE);
            }
            if (IsDownloaded(video)) {
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));
                textview_downloading.setText("Delete");
            }else {
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));
                textview_downloading.setText("Download");
            }
        }catch(Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v_pt_video_info, container, false);
        imgThumbnail=(ImageView)v.findViewById(R.id.imgThumbnail);
        imageview_downloading=(ImageView)v.findViewById(R.id.imageview_downloading);
        textview_downloading=(TextView)v.findViewById(R.id.textview_downloading);
        textview_name=(TextView)v.findViewById(R.id.textview_name);
        textview_description=(TextView)v.findViewById(R.id.textview_description);
        textview_duration=(TextView)v.findViewById(R.id.textview_duration);
        textview_Size=(TextView)v.findViewById(R.id.textview_Size);
        progressBar_download=(ProgressBar)v.findViewById(R.id.progressBar_download);
        framelayout_progress=(FrameLayout)v.findViewById(R.id.framelayout_progress);
        textview_progress=(TextView)v.findViewById(R.id.textview_progress);
        imageview_play=(ImageView)v.findViewById(R.id.imageview_play);

        imageview_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the video row has loaded do nothing; a downloaded file offers
                // deletion, otherwise the quality dialog opens only when Lib.ConnectionState() is
                // not -1.
                if (video != null) {
                    if (IsDownloaded(video))
                    {
                        ConfirmDelete();
                    }
                    else {
                        int connection_status=Lib.ConnectionState();
                        if(connection_status!=-1){
                            SelectVideoQuality();
                        }else{Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();}
                    }
                }
            }
        });

        imageview_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    PlayVideo();
                }
        }
        });

        // Flips the bar around its vertical axis, reversing the direction in which it fills.
        progressBar_download.setRotationY(180);
        framelayout_progress.setTag(position);
        // Tapping the progress overlay, which is shown while a download runs, asks whether to
        // cancel it.
        framelayout_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmStopDownloading();
            }
        });
        return v;

    }

    /**
     * Sets IsDownloading true only when the final file does not exist yet, the stored map has this
     * video's int ID and the service's static running flag is set. For example, a stale map entry
     * while the service is not running yields false.
     */
    private void IsDownloading(){
        DownloadVideos=(HashMap<Integer, Integer>)util.LoadObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID");
        if (DownloadVideos!=null && !IsDownloaded(video))
        {
            if (DownloadVideos.containsKey(video.ID) && DownloadPTVideoFileService.isIntentServiceRunning){
                IsDownloading= true;
            }else{IsDownloading= false;}
        }else{IsDownloading= false;
        }
    }

    /**
     * Plays the local file filesDir/PTVIDEOS/<VideoID> when it exists, otherwise the SD stream
     * link when online; when offline the link stays empty and nothing is launched.
     */
    private void PlayVideo(){
        String StreamLink="";
        if(IsDownloaded(video)){
            StreamLink=getActivity().getFilesDir().getPath()+ "/PTVIDEOS/"+video.VideoID;
        }else{
            int connection_status=Lib.ConnectionState();
            if(connection_status!=-1){
                StreamLink=video.SDVideoLink;
            }else{Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();}
        }
        if(StreamLink.length()>0) {
            Intent intent_videoplayer = new Intent(getActivity(), VideoPlayerActivity.class);
            // Clears the Base64 thumbnail on the shared video object so the extra carries no
            // thumbnail; the image view keeps the bitmap it already shows.
            video.Thumbnail=null;
            video.StreamLink=StreamLink;
            intent_videoplayer.putExtra("VIDEOINFO", video);
            getActivity().startActivity(intent_videoplayer);
        }
    }

    /**
     * Divides each size by 1,000,000 using integer division, so 52,400,000 HD and 18,900,000 SD
     * render as "52 MB(HD), 18 MB(SD)".
     */
    private String formatSize(String VideoID) {
        String HDVideoSize = String.valueOf(video.HDVideoSize /1000000)+" MB(HD)";
        String SDVideoSize = String.valueOf(video.SDVideoSize /1000000)+" MB(SD)";
        return HDVideoSize + ", "+ SDVideoSize;
    }

    /**
     * Fills the text views from video and decodes the Base64 thumbnail into a bitmap; the image
     * view is made visible only when a thumbnail is present.
     */
    private void LoadData(){
        if(video!=null){
            textview_name.setText(video.Name);
            textview_description.setText(video.Description);
            textview_duration.setText(video.Duration);
            textview_Size.setText(formatSize(video.VideoID));
            if(video.Thumbnail!=null){
                byte[] logo_byte = Base64.decode(video.Thumbnail, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(logo_byte, 0, logo_byte.length);
                imgThumbnail.setImageBitmap(bmp);
                imgThumbnail.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Reads the row only while video is null, so later resumes redraw from the cached object; a
     * failed lookup is swallowed and the views stay unfilled.
     */
    private void GetVideoDetail(){
        try {
            if(video==null){
                video=new PTVideoDBOpenHelper(getActivity()).getPTVideoInfo(VideoID);
            }
            LoadData();
        }catch(Exception e){}
    }

    /**
     * The Yes button runs deleteVideo, and No only closes the dialog.
     */
    private void ConfirmDelete(){
        PTVideo video=this.video;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Video");
        builder.setMessage(getResources().getString(R.string.DeleteVideo_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVideo();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A video counts as downloaded only when a file named by its string VideoID exists in
     * filesDir/PTVIDEOS; the partial file tmp_<VideoID> has a different name and does not count.
     */
    private boolean IsDownloaded(PTVideo video){
        String Filepath = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
        String FileName=video.VideoID;
        File Video = new File(Filepath, FileName);
        boolean VideoExist = Video.exists();
        if (VideoExist) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Removes the file, then calls DeleteVideo with the int ID and resets the button to Download;
     * nothing changes if the file is already gone.
     */
    private void deleteVideo() {
        try {
            String Filepath = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
            String FileName=video.VideoID;
            File Video = new File(Filepath, FileName);
            boolean VideoExist = Video.exists();
            if (VideoExist) {
                Video.delete();
                PTVideoDBOpenHelper ptVideoDBOpenHelper=new PTVideoDBOpenHelper(getActivity());
                ptVideoDBOpenHelper.DeleteVideo(video.ID);
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));
                textview_downloading.setText("Download");
            }
        }catch(Exception e){}
    }


    /**
     * Marks the download in progress, swaps the button for the progress ring, and starts the
     * service with the int ID, the HD or SD choice and the list position; when offline it only
     * shows a toast.
     */
    private void  DownloadVideo(String VideoSize){
        try {
           int connection_status=Lib.ConnectionState();
            if(connection_status!=-1){
                IsDownloading= true;
                progressBar_download.setVisibility(View.VISIBLE);
                framelayout_progress.setVisibility(View.VISIBLE);
                imageview_downloading.setVisibility(View.GONE);
                Intent intent_downloadpptvideo= new Intent(getActivity(), DownloadPTVideoFileService.class);
                intent_downloadpptvideo.putExtra("VideoID",video.ID);
                intent_downloadpptvideo.putExtra("PTVideo video quality",VideoSize);
                intent_downloadpptvideo.putExtra("PTVIDEO_POSITION", position);
                getActivity().startService(intent_downloadpptvideo);
            }else{Toast.makeText(getActivity(), "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();}
        }catch(Exception e){}
    }

    @Override
    public void onPause() {
        // Unregisters only when onResume registered, since unregistering a receiver that is not
        // registered throws.
        if(registered){
            getActivity().unregisterReceiver(downloadReceiver);
            registered=false;}
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Handles progress broadcasts from the service. It ignores other videos' IDs and writes the
     * progress text, such as "45%". On "100%" it also hides the progress ring and restores the
     * button as Delete. A missing progress extra or an unloaded video throws, and the exception is
     * swallowed.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String progress = intent.getStringExtra("PTVIDEO_DOWNLOADPROGRESS");
                int id = intent.getIntExtra("VideoID", 0);
                if (id == video.ID) {
                    if (progress.equals("100%")) {
                        // Refreshes IsDownloading, which turns false once the final file exists.
                        IsDownloading();
                        progressBar_download.setVisibility(View.GONE);
                        framelayout_progress.setVisibility(View.GONE);
                        imageview_downloading.setVisibility(View.VISIBLE);
                        imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));
                        textview_downloading.setText("Delete");
                    }
                    textview_progress.setText(progress);
                }
            }catch(Exception e){}
        }
    }
    /**
     * Offers HD and SD with sizes in whole MB, so 52,400,000 shows as 52 MB. The checked row index
     * is kept as the list view's tag because the positive-button listener does not receive the
     * selection.
     */
    private void SelectVideoQuality(){
        final CharSequence[] items={"High Definition ("+String.valueOf(video.HDVideoSize /1000000)+" MB)", "Standard Definition ("+String.valueOf(video.SDVideoSize /1000000)+" MB)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Video Quality");
        builder.setSingleChoiceItems(items, -1,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((AlertDialog) dialog).getListView().setTag(item);
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Integer selectedOption = (Integer)((AlertDialog) dialog).getListView().getTag();

                DownloadVideos.put(video.ID, position);
                util.SaveObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID",DownloadVideos);
                // With no row checked the tag stays null and no download starts; index 0 means HD
                // and any other index means SD.
                if (selectedOption != null) {
                    String VideoSize="";
                    if (selectedOption==0){
                        VideoSize="HD";
                    }else{VideoSize="SD";}
                    // Resets the progress label so no earlier value shows before the first
                    // broadcast arrives.
                    textview_progress.setText("0%");
                    DownloadVideo(VideoSize);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * On Yes, asks the service to cancel by the string VideoID, deletes the partial file and the
     * map entry, then restores the Download button.
     */
    private void ConfirmStopDownloading(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Stop Downloading");
        builder.setMessage(getActivity().getResources().getString(R.string.StopDownload_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadPTVideoFileService.cancelDownload(video.VideoID);
                StopDownloading();
                dialog.dismiss();
                progressBar_download.setVisibility(View.GONE);
                framelayout_progress.setVisibility(View.GONE);
                imageview_downloading.setVisibility(View.VISIBLE);
                imageview_downloading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.download_icon));
                textview_downloading.setText("Download");
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void StopDownloading(){
        DeleteFile();
        RemoveObject();
    }

    /**
     * Scans PTVIDEOS for the partial file tmp_<VideoID> and deletes it; returns true whether or
     * not a file was found or an exception occurred.
     */
    private boolean DeleteFile(){
        try {
            String filepath = getActivity().getFilesDir().getPath() + "/PTVIDEOS";
            File dir = new File(filepath);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        // only the partial download of this video
                        if (files[j].getName().equals("tmp_" + video.VideoID)) {
                            files[j].delete();
                        }
                    }
                }
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }
    }
    /**
     * Reloads the persisted map before removing this video's int ID and saving it back, so the
     * stored copy and the field agree.
     */
    private void RemoveObject(){
        Util util=new Util();
        DownloadVideos=(HashMap<Integer, Integer>)util.LoadObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID");
        DownloadVideos.remove(video.ID);
        util.SaveObject(getActivity(),"PTVIDEO_DOWNLOADINGVIDEOID",DownloadVideos);
    }
}
