/*
 * Shows the videos stored on disk and the total space they use. On every resume it lists the
 * PTVIDEOS folder, quotes each non-temporary file name, joins the names with commas and asks the
 * video database for the matching records, which then feed a PTVideoSettingAdapter. The summary
 * label is written here from the fragment's own size count and rewritten by the adapter after a
 * delete.
 */
package com.garrorex.garrorex.ptvideos;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.io.File;
import java.util.ArrayList;

public class PTVideoSettingFragment extends Fragment {
	ListView listview_videos;
	PTVideoSettingAdapter adapter;
	ArrayList<PTVideo> VideoList;
    TextView textview_summary;
    int CategoryID;
    PTVideo vid;
    /**
     * Total MB of the listed files, filled as a side effect of getVideoFiles.
     */
    int size;
    
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Keeps this fragment instance across configuration changes.
       setRetainInstance(true);
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Rebuilding on each resume makes videos downloaded or deleted elsewhere appear on return;
    	// the views from onCreateView exist by this point.
    	GetDownloadedVideos();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.v_pt_video_setting, parent,false);
       listview_videos = (ListView)v.findViewById(R.id.listview_videos);
       textview_summary = (TextView)v.findViewById(R.id.textview_summary);
       return v;
    }
    
	private ArrayList<String> getVideoFiles(){
		
		//Collects the quoted names of the downloaded video files and
		//sums their size in MB at the same time.
		
		size = 0;
		ArrayList<String> FileList = new ArrayList<String>();
		String file_path = this.getActivity().getFilesDir().getPath()+"/PTVIDEOS";//Folder path
		File f = new File(file_path);
		if (f.exists()){
			File[] files = f.listFiles();
			for (int i = 0;i < files.length;i++) {
				f = files[i];
				String b = f.getName();
				// Any name containing "tmp" is left out of both the list and the total.
				if (!b.contains("tmp")){
			   		// Each file is truncated to whole MB before it is added, so a 900,000-byte
			   		// file adds 0.
			   		size = (int) (size+(f.length()/1000000));
					FileList.add("'" + b + "'");
				}
			}
		}
		return FileList;
	}
    
	/**
	 * For example, the files a.mp4 and b.mp4 become the query string 'a.mp4','b.mp4'. Any
	 * exception silently stops the update partway.
	 */
	private void GetDownloadedVideos() {
		try{
			ArrayList<String> videoFiles = getVideoFiles();
			StringBuffer sb = new StringBuffer("");
			for(int i = 0; videoFiles!=null && i < videoFiles.size(); i++) {
				sb.append(videoFiles.get(i));
				if(i < videoFiles.size() - 1) {
					sb.append(',');
				}
			}
			String videoIDs = sb.toString();

			PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(this.getActivity());
			VideoList = db.getPTVideoByVideoID(videoIDs);
			// With no matches, the adapter is cleared so the list shows nothing.
			if (VideoList.size() >0){
				adapter = new PTVideoSettingAdapter(this.getActivity(), VideoList, textview_summary);
				listview_videos.setAdapter(adapter);
			} else {
				adapter = null;
				listview_videos.setAdapter(null);
			}
			String html = "Total space used by videos:" + "\n" +"<b>"+ String.valueOf(size) + " MB" +"</b>";
			textview_summary.setText(Html.fromHtml(html));
		}catch(Exception ex){
			
		}
	}
    
}
