/*
 * Backs a list of downloaded videos, where each row shows a video's name, duration, on-disk size
 * in MB and a Base64-decoded thumbnail, with taps to play, delete or open details. Row views are
 * recycled through a ViewHolder, and each click handler finds its video by reading the row
 * position stored in a view tag when getView last bound that row. Deleting removes the file from
 * the app's PTVIDEOS folder, drops the item from the list shared with ArrayAdapter, logs a
 * tracking event and rewrites the caller's summary TextView with a fresh total. Playing stores the
 * local file path in the video and passes it to VideoPlayerActivity.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.PTVideo;
import com.garrorex.app.TrackingLib;
import com.garrorex.lafitnesslib.R;

import java.io.File;
import java.util.ArrayList;

public class PTVideoSettingAdapter extends ArrayAdapter<PTVideo> {
	/**
	 * Same list object passed to the ArrayAdapter constructor, so removing an item through the
	 * base class also shrinks this list and the counts read from it.
	 */
	private ArrayList<PTVideo> videos;
	private Context context;
	/**
	 * Summary label owned by the hosting screen; this adapter rewrites it after each delete.
	 */
	private TextView textview_summary;
	
	public PTVideoSettingAdapter(Context context, ArrayList<PTVideo> items, TextView tv) {
		super(context, R.layout.v_ptvideolist_row_item,items);
		this.videos = items;
		this.context = context;
		this.textview_summary = tv;
	}
	
	public PTVideo getClass(int position){
		return videos.get(position);
	}
	
	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public PTVideo getItem(int position) {
		return videos.get(position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View theview = convertView;
		ViewHolder holder;
		PTVideo video = videos.get(position);
		
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if (theview != null) {
			holder = (ViewHolder) theview.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theview = vi.inflate(R.layout.v_ptvideosetting_row_item, parent, false);
			holder = new ViewHolder();
			holder.Name = (TextView)theview.findViewById(R.id.textview_name);
			holder.Duration = (TextView)theview.findViewById(R.id.textview_duration);
			holder.ThumbNailImage = (ImageView)theview.findViewById(R.id.imgThumbnail);
			holder.imageview_delete = (ImageView)theview.findViewById(R.id.imageview_delete);
			holder.imgPlayVideo = (ImageView)theview.findViewById(R.id.imgPlayVideo);
			holder.textview_vsize = (TextView)theview.findViewById(R.id.textview_vsize);
			holder.imageview_detail = (ImageView)theview.findViewById(R.id.imageview_detail);
		}
		theview.setTag(holder);
		// Positions are stored again on every bind because a recycled row may now show a different
		// item; the listeners read the tag at click time instead of capturing the position when
		// they were created.
		holder.ThumbNailImage.setTag(position);
		holder.imgPlayVideo.setTag(position);
		holder.ThumbNailImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				PTVideo video = videos.get(pos);
				PlayVideo(video);				
			}
		});
		holder.imgPlayVideo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				PTVideo video = videos.get(pos);
				PlayVideo(video);				
			}
		});
		
		holder.imageview_delete.setTag(position);
		holder.imageview_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				PTVideo vid = videos.get(pos);
				ConfirmDelete(vid);
			}
		});
				
		//Set Info Details
		holder.position = position;
		// The detail icon carries the whole holder, so the click reads both the position and the
		// IsDownloading flag as they are at tap time.
		holder.imageview_detail.setTag(holder);
		holder.imageview_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)v.getTag();
				int pos = holder.position;
				PTVideo vid = videos.get(pos);
				Intent intent = new Intent(getContext(),PTVideoInfoActivity.class );
				intent.putExtra("VideoID", vid.ID);
				intent.putExtra("PTVIDEO_ISDOWNLOADING", holder.IsDownloading);//Send ViewHolder Status
				intent.putExtra("PTVIDEO_POSITION",pos);
				getContext().startActivity(intent);
			}
		});
		
		holder.Name.setText(video.Name);
		holder.Duration.setText(video.Duration);
		// Integer division by 1,000,000 truncates to whole decimal megabytes, so a 2,700,000-byte
		// file shows "2 MB" and a missing file shows "0 MB".
		long size = GetFileSize(video.VideoID)/1000000;
		holder.textview_vsize.setText(String.valueOf(size)+" MB");
		// Only a non-null thumbnail replaces the image; otherwise a recycled ImageView keeps the
		// bitmap it already had.
		if (video.Thumbnail != null){
			byte[] decodedString = Base64.decode(video.Thumbnail, 0);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);	
			holder.ThumbNailImage.setImageBitmap(decodedByte);
		}
		return theview;
	}

	/**
	 * Returns the byte length of the named file in the PTVIDEOS folder, or 0 when the file doesn't
	 * exist or any exception is thrown.
	 */
	private long GetFileSize(String name){
		try{
			String file_path = this.context.getFilesDir().getPath()+"/PTVIDEOS";//Folder path
			File file = new File(file_path,name);
			if (file.exists()){
				return file.length();
			}
		}catch(Exception ex){
			//DO NOTHING
		}
		return 0;
	}
	
	/**
	 * Asks for confirmation before deleting; only the Yes button reaches deleteVideo, and both
	 * buttons dismiss the dialog.
	 */
	private void ConfirmDelete(final PTVideo vid){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Delete Video");
        builder.setMessage(this.context.getResources().getString(R.string.DeleteVideo_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	  deleteVideo(vid);
        	  dialog.dismiss();
          }});

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	  dialog.dismiss();
          }
        });

        builder.show();
	}
	
	/**
	 * The list entry is removed and the total refreshed only when the file existed, but the
	 * delete_<ID> tracking event is logged either way; any exception is swallowed.
	 */
	private void deleteVideo(PTVideo v){
	  try{
			String file_path = this.context.getFilesDir().getPath()+"/PTVIDEOS";//Folder path
			String vid = v.VideoID;
			File file = new File(file_path,vid);
			if (file.exists()){
				file.delete();
				// ArrayAdapter.remove works on the shared list, so the row disappears once the
				// data set change is signalled.
				this.remove(v);
				GetTotalSpace();
			}
			new TrackingLib().UserTrack(this.context, "delete_"+String.valueOf(v.ID));
	  }catch(Exception ex){
	  }
	}
	
 	/**
 	 * Recomputes the total from the files on disk rather than from the list, then refreshes the
 	 * rows.
 	 */
 	private void GetTotalSpace(){
		String html = "Total space used by videos:" + "\n" +"<b>"+ String.valueOf(getDownloadSpace()) + " MB" +"</b>";
		textview_summary.setText(Html.fromHtml(html));
		notifyDataSetChanged();
 	}
 	
	private void PlayVideo(PTVideo vid){
		Intent intent = new Intent(this.context ,VideoPlayerActivity.class );
		String file_path = this.context.getFilesDir().getPath();//Folder path
		file_path += "/PTVIDEOS";//Folder path
		// StreamLink and Thumbnail are changed on the list's own object, so later binds of this
		// row skip the thumbnail decode.
		vid.StreamLink = this.context.getFilesDir().getPath()+"/PTVIDEOS/"+vid.VideoID;
		vid.Thumbnail = null;//The thumbnail is not passed with the intent
		intent.putExtra("VIDEOINFO", vid);
		this.context.startActivity(intent);	
	}	
	
	/**
	 * Sums the sizes of files in PTVIDEOS, skipping any whose name before the last dot contains
	 * "tmp_". Each file is truncated to whole MB before it is added, so two 1,500,000-byte files
	 * give 2. A missing folder gives 0, and an exception returns whatever was summed so far.
	 */
	private int getDownloadSpace(){
		int tot = 0;
		try{
			String file_path = this.context.getFilesDir().getPath()+"/PTVIDEOS";//Folder path
			File f = new File(file_path);
			if (!f.exists()){ return tot;}
			File[] files = f.listFiles();
			for (int i = 0;i < files.length;i++) {
				f = files[i];
				String b = f.getName();
				int index = b.lastIndexOf(".");
			   	// index > 0 keeps a name that starts with its only dot, such as ".x", whole.
			   	if (index > 0) {
			   		b = b.substring(0, index);
			   	}
			   	if (!b.contains("tmp_")){
			   		tot = (int) (tot+(f.length()/1000000));
			   	}
			}
		}catch(Exception ex){
		}
		return tot;
	}
	
	/**
	 * Caches a row's child views together with its bound position and download flag; it is stored
	 * in the row's tag.
	 */
	public static class ViewHolder {
		TextView Name;
		TextView Duration;
		ImageView ThumbNailImage;
		boolean IsDownloading;
		ImageView imageview_delete;
		ImageView imgPlayVideo;
		TextView textview_vsize;
		ImageView imageview_detail;
		int position;
	}
	
}
