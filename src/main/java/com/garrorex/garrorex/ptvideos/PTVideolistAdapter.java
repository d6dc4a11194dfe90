/*
 * Shows a mixed list in which each entry is either a training video or a subcategory, and handles
 * every tap on a row. Video rows show name, duration, sizes, thumbnail and rating stars, plus one
 * button that means Download or Delete. The button's state comes from two checks: whether a
 * finished file exists under the app's PTVIDEOS folder, and whether the video's ID is in a
 * download map that Util stores under "PTVIDEO_DOWNLOADINGVIDEOID". Taps open dialogs that start
 * DownloadPTVideoFileService, delete a file, stop a download or record a rating, and most
 * confirmed actions then reopen PTVideoListActivity for the same category. The rating dialog keeps
 * its star views and the chosen value in adapter fields that ImageClick redraws.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.DownloadPTVideoFileService;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoAndCategory;
import com.garrorex.app.PTVideoCategory;
import com.garrorex.app.TrackingLib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PTVideolistAdapter extends ArrayAdapter<PTVideoAndCategory> {

    /**
     * Rows to draw. getCount, getItem and getView all read this field, so the list that setData
     * puts here takes effect for them.
     */
    private ArrayList<PTVideoAndCategory> videos;
    private Context context;
    Lib lib;
    Util util;

    boolean IsDownloading;
    /**
     * Category shown by this list, passed back as "CategoryID" when StartNewActivity reopens the
     * list.
     */
    int CategoryID = 0;
    TrackingLib trackingLib;
    /**
     * Maps a video's numeric ID to its row position at the time its download started. It is
     * reloaded from storage before each use, so the saved copy decides which rows show download
     * progress.
     */
    HashMap<Integer, Integer> DownloadVideos;
    /**
     * Sent as "STUDIOZONEFLAG" to every PTVideoListActivity this adapter starts.
     */
    public boolean isStudioZone = false;

    /**
     * Star count chosen in the open rating dialog: 0 means none yet, and 1 to 5 are set by the
     * star taps.
     */
    private int rating;
    /**
     * Star views of the open rating dialog, not of list rows, which keep their own stars in
     * ViewHolder.
     */
    ImageView imgRatingStar1;
    ImageView imgRatingStar2;
    ImageView imgRatingStar3;
    ImageView imgRatingStar4;
    ImageView imgRatingStar5;
    ImageView imgThumbnail;

    CustomerBasic cust;

    public PTVideolistAdapter (Context context, ArrayList<PTVideoAndCategory> videos,int CategoryID) {
        super(context, R.layout.v_ptvideolist_row_item, videos);
        this.videos = videos;
        this.context = context;
        lib = new Lib();
        util = new Util();
        IsDownloading = false;
        this.CategoryID = CategoryID;
        trackingLib = new TrackingLib();
        // Loads the saved map, or creates and saves an empty one, so later loads in getView,
        // DownloadVideo and RemoveObject find a stored map.
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
        if (DownloadVideos == null) {
            DownloadVideos = new HashMap<Integer, Integer>();
            util.SaveObject(context, "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);
        }

        rating = 0;
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
    }

    public void setData(ArrayList<PTVideoAndCategory> videos){
        // notifyDataSetChanged makes the list view call getCount and getView again against the new
        // list.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public int getCategoryID(){
        return this.CategoryID;
    }

    /**
     * Overloads the name getClass with an int parameter and returns the same row as getItem, so
     * Object.getClass() is untouched.
     */
    public PTVideoAndCategory getClass(int position) {
        return videos.get(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public PTVideoAndCategory getItem(int position) {
        return videos.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        final PTVideoAndCategory video = videos.get(position);
        // Reloaded on every bind so that a download started or stopped since the last draw shows
        // up. The result may be null, which the check further down allows for.
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");

        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.v_ptvideolist_row_item, parent, false);
            holder = new ViewHolder();
            holder.Name = (TextView)view.findViewById(R.id.textview_name);
            holder.Duration = (TextView)view.findViewById(R.id.textview_duration);
            holder.ThumbNailImage = (ImageView)view.findViewById(R.id.imgThumbnail);
            holder.imageview_detail = (ImageView)view.findViewById(R.id.imageview_detail);
            holder.imageview_download = (ImageView)view.findViewById(R.id.imageview_download);
            holder.textview_download = (TextView)view.findViewById(R.id.textview_download);
            holder.relativeLayout_Video = (LinearLayout)view.findViewById(R.id.relativeLayout_Video);
            holder.textview_vsize = (TextView)view.findViewById(R.id.textview_vsize);

            holder.linearlayout_subcategory = (LinearLayout)view.findViewById(R.id.linearlayout_subcategory);
            holder.textview_catname = (TextView)view.findViewById(R.id.textview_catname);
            holder.textview_catdescription = (TextView)view.findViewById(R.id.textview_catdescription);
            holder.progressBar_download = (ProgressBar)view.findViewById(R.id.progressBar_download);
            holder.framelayout_progress = (FrameLayout)view.findViewById(R.id.framelayout_progress);
            holder.textview_progress = (TextView)view.findViewById(R.id.textview_progress);
            holder.position = position;

            // Mirrors the progress bar horizontally.
            holder.progressBar_download.setRotationY(180);
            holder.textview_vid = (TextView)view.findViewById(R.id.textview_vid);

            holder.llVideoRatings = (LinearLayout)view.findViewById(R.id.llVideoRatings);
            holder.llRatings = (LinearLayout)view.findViewById(R.id.llRatings);
            holder.imgRatingStar1 = (ImageView)view.findViewById(R.id.imgRatingStar1);
            holder.imgRatingStar2 = (ImageView)view.findViewById(R.id.imgRatingStar2);
            holder.imgRatingStar3 = (ImageView)view.findViewById(R.id.imgRatingStar3);
            holder.imgRatingStar4 = (ImageView)view.findViewById(R.id.imgRatingStar4);
            holder.imgRatingStar5 = (ImageView)view.findViewById(R.id.imgRatingStar5);
        }

        view.setTag(holder);

        // A null Category marks a video row; otherwise the entry is a subcategory header.
        if (video.Category == null) {
            holder.llVideoRatings.setVisibility(View.VISIBLE);

            holder.relativeLayout_Video.setVisibility(View.VISIBLE);
            holder.linearlayout_subcategory.setVisibility(View.GONE);

            holder.Name.setText(video.Video.Name);
            holder.Duration.setText(video.Video.Duration);
            // Sizes are whole decimal megabytes, for example HDVideoSize 152400000 and SDVideoSize
            // 48900000 give "152 MB(HD)" and "48 MB(SD)".
            holder.textview_vsize.setText(formatSize(video.Video.HDVideoSize) + " MB(HD)\n" + formatSize(video.Video.SDVideoSize) + " MB(SD)");

            // Progress widgets are reset on every bind because a reused view may still show the
            // state of the row it drew before.
            holder.textview_progress.setText("0%");
            holder.textview_vid.setText(String.valueOf(video.Video.ID));
            holder.progressBar_download.setVisibility(View.GONE);
            holder.framelayout_progress.setVisibility(View.GONE);
            holder.imageview_download.setVisibility(View.VISIBLE);
            // Progress replaces the button only when the ID is in the download map and the
            // finished file is not there yet. Once the file exists the row shows Delete, even if
            // the map still holds the ID.
            if (DownloadVideos != null && !IsDownloaded(video.Video)) {
                if (DownloadVideos.containsKey(video.Video.ID)) {
                    holder.progressBar_download.setVisibility(View.VISIBLE);
                    holder.framelayout_progress.setVisibility(View.VISIBLE);
                    holder.imageview_download.setVisibility(View.GONE);
                }
            }

            if (IsDownloaded(video.Video)) {
                holder.imageview_download.setImageDrawable(this.context.getResources().getDrawable (R.drawable.delete_icon));
                holder.textview_download.setText("Delete");
            }
            else
            {
                holder.imageview_download.setImageDrawable(this.context.getResources().getDrawable (R.drawable.download_icon));
                holder.textview_download.setText("Download");
            }

            holder.position = position;
            // The holder rides on the button, and the click reads position from it when tapped.
            // Since position is rewritten on each bind, a reused view's button acts on the row it
            // currently shows.
            holder.imageview_download.setTag(holder);
            holder.ID = video.Video.ID;
            holder.imageview_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder)v.getTag();
                    final int position = holder.position;
                    final PTVideoAndCategory vid = videos.get(position);

                    // A downloaded video offers deletion. Otherwise the quality dialog opens, but
                    // only when ConnectionState is not -1, which the code treats as no connection.
                    if (IsDownloaded(vid.Video))
                    {
                        ConfirmDelete(vid, holder.imageview_download);
                    }
                    else {
                        if (com.garrorex.lib.Lib.ConnectionState() != -1) {
                            SelectVideoQuality(holder);
                        }
                        else
                        {
                            Toast.makeText(context, "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The Integer tag lets the shared click code find the row to play.
            holder.ThumbNailImage.setTag(position);
            holder.ThumbNailImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos= (Integer) v.getTag();
                    final PTVideoAndCategory vid = videos.get(pos);

                    PlayVideo(vid.Video);
                }
            });

            holder.imageview_detail.setTag(holder);
            // VideoID comes from the video captured in this bind, and position comes from the
            // holder. Both PTVIDEO_POSITION puts carry the same value, and the second replaces the
            // first.
            holder.imageview_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder)v.getTag();
                    final int position = holder.position;
                    Intent intent = new Intent(context, PTVideoInfoActivity.class);
                    intent.putExtra("VideoID", video.Video.ID);
                    intent.putExtra("PTVIDEO_POSITION", holder.position);
                    intent.putExtra("PTVIDEO_POSITION", position);
                    context.startActivity(intent);
                }
            });

            // Thumbnail holds Base64 text as bytes. When the text decodes to no bytes or there is
            // no thumbnail, the image is set to null so a reused view does not keep the previous
            // row's picture.
            if (video.Video.Thumbnail != null && video.Video.Thumbnail.length > 0) {

                byte[] decodedString = Base64.decode(video.Video.Thumbnail, Base64.DEFAULT);

                if (decodedString.length > 0) {
                    // decodeByteArray returns null when the bytes are not a readable image, and
                    // setImageBitmap(null) then leaves the view empty.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    holder.ThumbNailImage.setImageBitmap(decodedByte);
                } else
                    holder.ThumbNailImage.setImageBitmap(null);
            } else
                holder.ThumbNailImage.setImageBitmap(null);

            holder.framelayout_progress.setTag(position);
            // Tapping the progress area asks whether to stop this row's download.
            holder.framelayout_progress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos= (Integer) v.getTag();
                    PTVideoAndCategory vid = videos.get(pos);
                    ConfirmStopDownloading(vid);
                }
            });
            holder.llVideoRatings.setTag(position);
            holder.llVideoRatings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos= (Integer) v.getTag();
                    final PTVideoAndCategory rVideo = videos.get(pos);

                    // Any failure while building the rating dialog is logged under "lavideo" and
                    // does not reach the list.
                    try {
                        showRatingDialog(rVideo.Video);
                    } catch (Exception ex){
                        Log.d("lavideo", ex.getMessage());
                    }
                }
            });

            // A Rating of 0 hides the stars. Otherwise star k is lit when Rating is greater than
            // k-1, so Rating 3 lights stars 1 to 3 and leaves 4 and 5 off.
            if (video.Video.Rating == 0) {
                holder.llRatings.setVisibility(View.GONE);
            } else {
                holder.llRatings.setVisibility(View.VISIBLE);

                if (video.Video.Rating > 0) {
                    holder.imgRatingStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                } else {
                    holder.imgRatingStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                }
                if (video.Video.Rating > 1) {
                    holder.imgRatingStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                } else {
                    holder.imgRatingStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                }
                if (video.Video.Rating > 2) {
                    holder.imgRatingStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                } else {
                    holder.imgRatingStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                }
                if (video.Video.Rating > 3) {
                    holder.imgRatingStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                } else {
                    holder.imgRatingStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                }
                if (video.Video.Rating > 4) {
                    holder.imgRatingStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_on));
                } else {
                    holder.imgRatingStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_star_off_big));
                }
            }
        }
        else {
            // Subcategory rows hide the video layout and the ratings area and show the category
            // name and description.
            holder.llVideoRatings.setVisibility(View.GONE);

            holder.relativeLayout_Video.setVisibility(View.GONE);
            holder.linearlayout_subcategory.setVisibility(View.VISIBLE);
            holder.textview_catname.setText(video.Category.CategoryName);

            String textColor = video.Category.TextColor;
            // The stored color has no leading '#', so "FF0000" becomes "#FF0000", which is red.
            // parseColor throws on text it cannot read, and the catch below then keeps the current
            // color.
            if (textColor != "" && textColor != null) {
                try {
                    holder.textview_catname.setTextColor(Color.parseColor("#" + textColor));
                }catch (Exception ex) {
                    //keep the current color if the value can't be parsed
                }
            }
            holder.textview_catdescription.setText(video.Category.Description);

            holder.linearlayout_subcategory.setTag(position);
            holder.linearlayout_subcategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos= (Integer) v.getTag();
                    final PTVideoCategory cat = videos.get(pos).Category;

                    // Records a tracking event such as "category_12" before opening that
                    // subcategory.
                    trackingLib.UserTrack(context, "category_" + String.valueOf(cat.CategoryID));

                    // Opens a new list for the tapped subcategory and carries the studio flag
                    // forward.
                    Intent intent = new Intent(context, PTVideoListActivity.class);
                    intent.putExtra("CategoryID", cat.CategoryID);
                    intent.putExtra("STUDIOZONEFLAG", isStudioZone);
                    context.startActivity(intent);
                 }
            });

        }
        return view;
    }

    /**
     * The dialog's star views and the chosen rating are stored in adapter fields, not local
     * variables, so ImageClick can redraw them. Opening a second dialog replaces these fields, and
     * each dialog starts with no rating.
     */
    public void showRatingDialog(final PTVideo vid){
        rating = 0;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Rate This Video");

        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated fresh for each dialog, so its stars start in the layout's default
        // state and only its thumbnail is filled in here.
        View view = inflater.inflate(R.layout.video_rating_dialog, null);
        imgRatingStar1 = (ImageView)view.findViewById(R.id.imgRatingStar1);
        imgRatingStar2 = (ImageView)view.findViewById(R.id.imgRatingStar2);
        imgRatingStar3 = (ImageView)view.findViewById(R.id.imgRatingStar3);
        imgRatingStar4 = (ImageView)view.findViewById(R.id.imgRatingStar4);
        imgRatingStar5 = (ImageView)view.findViewById(R.id.imgRatingStar5);
        imgThumbnail = (ImageView)view.findViewById(R.id.imgThumbnail);

        if (vid.Thumbnail != null && vid.Thumbnail.length > 0) {
            byte[] decodedString = Base64.decode(vid.Thumbnail, Base64.DEFAULT);

            if (decodedString.length > 0) {
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imgThumbnail.setImageBitmap(decodedByte);
            }
        }

        // Each star stores its own number as the rating and then redraws all five stars through
        // ImageClick.
        imgRatingStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = 1;
                ImageClick();
            }
        });
        imgRatingStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = 2;
                ImageClick();
            }
        });
        imgRatingStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = 3;
                ImageClick();
            }
        });
        imgRatingStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = 4;
                ImageClick();
            }
        });
        imgRatingStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating = 5;
                ImageClick();
            }
        });
        alertDialog.setView(view);

        alertDialog.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The rating is submitted only when a star has been tapped.
                            if (rating > 0) {
                                Lib lib = new Lib();
                                // Sends the video's numeric ID and the chosen star count. Any
                                // exception is logged under "lai", and the dialog closes either
                                // way.
                                lib.RecordVideoRating(vid.ID, rating);
                            }
                        } catch (Exception ex){
                            Log.d("lai", ex.getMessage());
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Lights star k when k is at most rating, using the large drawables. For example, rating 2
     * gives on, on, off, off, off. A rating of 0 leaves the stars as they are.
     */
    private void ImageClick() {
        if (rating > 0) {
            switch(rating) {
                case 1:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    break;
                case 2:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    break;
                case 3:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    break;
                case 4:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_off_big));
                    break;
                case 5:
                    imgRatingStar1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    imgRatingStar5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rating_star_on_big));
                    break;
            }
        }
    }

    /**
     * Adds the video to the download map before starting the service, so the next bind shows this
     * row's progress. Any exception, including one from a map that failed to load, is caught here,
     * and then no service is started.
     */
    void DownloadVideo(String VideoQuality, ViewHolder holder) {
        try {
            PTVideo video = videos.get(holder.position).Video;

            DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
            DownloadVideos.put(video.ID, holder.position);
            util.SaveObject(context, "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);

            Intent intent = new Intent(context, DownloadPTVideoFileService.class);
            intent.putExtra("VideoID", video.ID);
            // Quality is "HD" or "SD", as chosen in SelectVideoQuality.
            intent.putExtra("PTVideo video quality", VideoQuality);
            intent.putExtra("PTVIDEO_POSITION", holder.position);
            context.startService(intent);

            // Records a tracking event such as "download_57".
            trackingLib.UserTrack(context, "download_" + String.valueOf(video.ID));
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Divides by 1000000, so sizes are decimal megabytes truncated toward zero: 1999999 bytes
     * gives "1", and anything under 1000000 gives "0".
     */
    private String formatSize(long size) {
        long mb = size / 1000000;

        return String.valueOf(mb);
    }

    /**
     * Caches a row's child views. position and ID are rewritten on every bind of a video row, so
     * click handlers that read the holder see the row currently shown.
     */
    public static class ViewHolder  {
        TextView Name, Duration;
        ImageView ThumbNailImage, imageview_download, imageview_detail, imgRatingStar1, imgRatingStar2,
                imgRatingStar3, imgRatingStar4, imgRatingStar5;
        LinearLayout relativeLayout_Video, llVideoRatings, llRatings;
        int position;
        TextView textview_vsize, textview_catname, textview_catdescription;
        ProgressBar progressBar_download;
        FrameLayout framelayout_progress;
        TextView textview_progress, textview_vid, textview_download;
        int ID;
        LinearLayout linearlayout_subcategory;
        boolean IsDownloading;
    }

    /**
     * On Yes, deletes the finished file, records "delete_<ID>", and reopens the list so the row is
     * drawn again with a Download button.
     */
    private void ConfirmDelete(final PTVideoAndCategory vid, final ImageView image)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Delete Video");

        alertDialog.setMessage(context.getResources().getString(R.string.DeleteVideo_prompt));

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideo(vid, image);
                        dialog.dismiss();

                        trackingLib.UserTrack(context, "delete_" + String.valueOf(vid.Video.ID));
                        StartNewActivity();
                    }
                });

        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * On Yes, the service is told to cancel using the VideoID file name. The partial file and the
     * map entry keyed by the numeric ID are then removed, and the list is reopened.
     */
    private void ConfirmStopDownloading(final PTVideoAndCategory vid)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Stop Downloading");

        alertDialog.setMessage(context.getResources().getString(R.string.StopDownload_prompt));

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadPTVideoFileService.cancelDownload(vid.Video.VideoID);
                        StopDownloading(vid.Video.ID, vid.Video.VideoID);
                        dialog.dismiss();
                        StartNewActivity();
                    }
                });

        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Removes the finished file, which is named after VideoID inside filesDir/PTVIDEOS. Any error
     * is ignored, and the list is reopened afterwards either way.
     */
    private void deleteVideo(PTVideoAndCategory vid, ImageView imgview)
    {
        try {
            String path = context.getFilesDir().getPath() + "/PTVIDEOS";
            File file = new File(path, vid.Video.VideoID);

            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * A video counts as downloaded exactly when a file named VideoID exists in filesDir/PTVIDEOS.
     * PlayVideo, getView and the button click all rely on this check.
     */
    private boolean IsDownloaded(PTVideo vid) {
        String path = context.getFilesDir().getPath() + "/PTVIDEOS";
        File file = new File(path, vid.VideoID);
        if(file.exists())
            return true;
        return false;
    }

    /**
     * Looks for the partial-download name "tmp_" + VideoID, the same name DeleteFile removes.
     */
    private boolean IsDownloading(PTVideo vid) {
        String path = context.getFilesDir().getPath() + "/PTVIDEOS";
        File file = new File(path, "tmp_" + vid.VideoID);
        if(file.exists())
            return true;
        return false;
    }

    private void SelectVideoQuality(final ViewHolder hld)
    {
        PTVideo video = videos.get(hld.position).Video;

        // Sizes are shown as whole decimal megabytes, truncated as in formatSize.
        CharSequence[] items = {
                "High Definition (" + String.valueOf(video.HDVideoSize / 1000000) + " MB)",
                "Standard Definition (" + String.valueOf(video.SDVideoSize / 1000000) + " MB)"};

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Select Video Quality");
        // Nothing is preselected, given -1. The tapped index is stored as a tag on the dialog's
        // list view, because the OK handler is a separate listener and reads the choice from
        // there.
        alertDialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ((AlertDialog) dialog).getListView().setTag(new Integer(item));
            }
        });

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Integer selectedPosition = (Integer) ((AlertDialog) dialog).getListView().getTag();
                        // A null tag means no choice was made, so OK closes the dialog with no
                        // download. Index 0 means HD, and any other index means SD.
                        if (selectedPosition != null) {

                            String VideoQuality = "";
                            if (selectedPosition == 0) {
                                VideoQuality = "HD";
                            }
                            else {
                                VideoQuality = "SD";
                            }
                            DownloadVideo(VideoQuality, hld);

                            dialog.dismiss();
                            // Reopens the list so the row is rebuilt and can show progress for the
                            // download just added to the map.
                            StartNewActivity();
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Plays the local file when it exists. Otherwise it streams the SD link when connected and
     * records "stream_<ID>". With no connection the path stays empty, and no player starts.
     */
    private void PlayVideo(PTVideo vid) {
        String VideoPath = "";
        if (IsDownloaded(vid))
        {
            VideoPath = context.getFilesDir().getPath() +  "/PTVIDEOS";
            VideoPath = VideoPath + "/" + vid.VideoID;
        }
        else
        {
            if (com.garrorex.lib.Lib.ConnectionState() != -1) {
                VideoPath = vid.SDVideoLink;

                trackingLib.UserTrack(context, "stream_" + String.valueOf(vid.ID));
            } else {
                Toast.makeText(context, "Internet Connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        if (VideoPath.length() > 0)
        {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            // This changes the PTVideo held in the list itself, so a later bind of this row finds
            // Thumbnail null and draws no image. The chosen path travels in StreamLink.
            vid.Thumbnail = null;
            vid.StreamLink = VideoPath;
            intent.putExtra("VIDEOINFO", vid);
            context.startActivity(intent);
        }
    }

    /**
     * Reopens the list for this adapter's category with CLEAR_TOP, so that activity is reached
     * again and matching activities above it in the task are cleared. NEW_TASK lets the start
     * succeed when the context is not an Activity.
     */
    private void StartNewActivity() {
        Intent intent = new Intent(context, PTVideoListActivity.class);
        intent.putExtra("CategoryID", this.CategoryID);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("STUDIOZONEFLAG", isStudioZone);
        context.startActivity(intent);
    }

    /**
     * Removes the partial file first, then drops the numeric ID from the saved download map so
     * rows stop showing progress.
     */
    private void StopDownloading(int VID, String VideoID)
    {
        DeleteFile(VideoID);
        RemoveObject(VID);
    }

    /**
     * Scans the folder for the exact name "tmp_" + the given ID and deletes any match. It returns
     * true whether or not anything was found, and errors are only printed.
     */
    private boolean DeleteFile(String VideID)
    {
        try {
            String path = context.getFilesDir().getPath() + "/PTVIDEOS";

            File dir = new File(path);
            if (dir.exists() == true) {
                File[] Files = dir.listFiles();

                if (Files != null) {
                    for (int i = 0; i < Files.length; i++) {
                        if (Files[i].getName().equals("tmp_" + VideID)) {
                            Files[i].delete();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    private void RemoveObject(int VID)
    {
        Util util = new Util();
        DownloadVideos = (HashMap<Integer, Integer>) util.LoadObject(context, "PTVIDEO_DOWNLOADINGVIDEOID");
        // The key is boxed to Integer so it matches the map's Integer keys. The updated map is
        // saved straight back so the next load sees the removal.
        DownloadVideos.remove(Integer.valueOf(VID));
        util.SaveObject(context, "PTVIDEO_DOWNLOADINGVIDEOID", DownloadVideos);
    }


}
