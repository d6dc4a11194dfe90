/*
 * Shows personal-training videos and categories from a local database as one list, interleaved by
 * their Seq values. The list covers either one category (CategoryID) or, with CategoryID 0, the
 * top level; the studio-zone flag changes which audience ids are used and which headers show.
 * onCreate reads the category and studio flag from the hosting activity's intent extras, and
 * onCreateView builds the header views and the optional video-training links. onResume registers
 * two receivers, starts the list-download service and reloads the list. onPause unregisters both
 * receivers, and the registered flag keeps the two calls paired. A list-service broadcast reloads
 * the whole list, while a file-download broadcast updates only the visible row for that video.
 */
package com.garrorex.garrorex.ptvideos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.DownloadPTVideoFileService;
import com.garrorex.app.DownloadPTVideosService;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoAndCategory;
import com.garrorex.app.PTVideoCategory;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PTVideoListFragment extends Fragment {
    PTVideolistAdapter adapter;
    TextView textview_title2, textview_CatDescription, textview_note;
    ListView listview_videos;
    View v;

    /**
     * intentFilters matches the file-download progress broadcast, which is registered on the
     * activity. intentFilters2 matches the four list-service actions, which are registered through
     * LocalBroadcastManager. Each sender must use the matching broadcast mechanism for its
     * receiver to fire.
     */
    private IntentFilter intentFilters, intentFilters2;
    Context context;
    ImageView imageview_CatImage;

    Util u;
    ArrayList<PTVideo> VideoList;
    /**
     * Merged rows shown by the adapter. Merge clears and refills this same list object rather than
     * assigning a new one.
     */
    ArrayList<PTVideoAndCategory> vcList;
    ArrayList<PTVideoCategory> CategoryList;
    /**
     * Set by GetSelectedCategory and read by UpdateCategoryImage, so it holds whatever the last
     * successful lookup returned.
     */
    PTVideoCategory cat;
    LinearLayout linealayout_reservept, linearlayout_category,linearlayout_TrainingVideo;
    int CategoryID;
    boolean isStudioZone;
    /**
     * True while both receivers are registered. It prevents a second registration in onResume and
     * an unregister without a registration in onPause.
     */
    boolean registered;

    DownloadReceiver downloadReceiver;
    DownloadPTVideosReceiver downloadPTVideoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps these fields, including the receivers and the registered
        // flag, when the activity is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.DownloadPTVideoFileService.intent.RECEIVER_DONE");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        intentFilters2 = new IntentFilter();
        intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.DATAREADY");
        intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_ICONREADY");
        intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_IMAGEREADY");
        intentFilters2.addAction("com.garrorex.DownloadPTVideosService.intent.ACTION_THUMBNAILREADY");
        intentFilters2.addCategory(Intent.CATEGORY_DEFAULT);

        // If the intent has no extras, bundle is null and the exception is swallowed. CategoryID
        // then stays 0 and isStudioZone stays false, which gives the top-level, non-studio list.
        try {
            Bundle bundle = getActivity().getIntent().getExtras();
            CategoryID = bundle.getInt("CategoryID");
            isStudioZone = bundle.getBoolean("STUDIOZONEFLAG");
        } catch (Exception e) {
        }
        vcList = new ArrayList<PTVideoAndCategory>();

        context = getActivity();

        u = new Util();
    }


    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                // Both ints default to 0. A broadcast without extras throws here and is ignored.
                int position = extras.getInt("PTVIDEO_POSITION", 0);
                int videoid = extras.getInt("VideoID", 0);
                String progress = extras.getString("PTVIDEO_DOWNLOADPROGRESS");
                updateView(position, progress, videoid);
            } catch (Exception e) {
            }

        }
    }

    public class DownloadPTVideosReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Every one of the four list-service actions triggers a full reload from the
                // database. There is no per-item update.
                LoadVideos();
            } catch (Exception e) {
            }

        }
    }

    public void onResume() {
        super.onResume();

        try {

            if(downloadReceiver == null)
                downloadReceiver = new DownloadReceiver();
            if(downloadPTVideoReceiver == null)
                downloadPTVideoReceiver = new DownloadPTVideosReceiver();



            if(!registered) {
                // The progress receiver is registered on the activity and the list receiver
                // through the local broadcast manager.
                getActivity().registerReceiver(downloadReceiver, intentFilters);
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadPTVideoReceiver, intentFilters2);
                registered = true;
            }

            try {
                // The service is started on every resume. Whenever it sends one of the
                // intentFilters2 actions, the list reloads again.
                Intent scheduleservice = new Intent(getActivity(), DownloadPTVideosService.class);
                getActivity().startService(scheduleservice);
            } catch (Exception ex) {
            }
            // textview_note is assigned in onCreateView, which runs before onResume.
            if (CategoryID != 0)
                textview_note.setTextColor(Color.GRAY);




            // Only when no file download is running is the saved map of downloading video ids
            // emptied (see Cleanup).
            if(!DownloadPTVideoFileService.isIntentServiceRunning)
                Cleanup();

            LoadVideos();
        } catch (Exception e) {

        }
    }



    /**
     * The position is the adapter position. The ListView only has child views for visible rows, so
     * the child index is position minus the first visible position. For example, position 12 with
     * row 9 at the top gives child 3. If the row is off screen there is no child, and nothing is
     * updated.
     */
    private void updateView( int position, String progress, int videoid){
            // determine visible range
        ListView mListView = listview_videos;
            int relPosition =
                    position - mListView.getFirstVisiblePosition();
            // determine visible item
            View item = mListView.getChildAt(relPosition);
            if (item == null)
                return;

           // Row views are reused for other items, so the row's textview_vid text must equal the
           // broadcast's video id. Otherwise the progress belongs to another video and is ignored.
           if(!((String)((TextView)item.findViewById(R.id.textview_vid)).getText()).equals(String.valueOf(videoid)))
               return;

            // update progress text
            ((TextView)item.findViewById(R.id.textview_progress))
                    .setText(progress);
            // Only the exact text "100%" counts as finished. The progress views are hidden, the
            // icon becomes delete with the label "Delete", and the adapter is notified so every
            // row rebinds.
            if(progress.equals("100%")) {
                ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progressBar_download);
                progressBar.setVisibility(View.GONE);
                FrameLayout framelayout_progress = (FrameLayout) item.findViewById(R.id.framelayout_progress);
                framelayout_progress.setVisibility(View.GONE);

                ImageView view = (ImageView) item.findViewById(R.id.imageview_download);
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete_icon));
                ((TextView) item.findViewById(R.id.textview_download)).setText("Delete");
                adapter.notifyDataSetChanged();
            }
        }

    @Override
    public void onPause() {
        // Errors while unregistering are swallowed, and the flag is still reset so that the next
        // onResume registers again.
        if(registered) {
            try {
                getActivity().unregisterReceiver(downloadReceiver);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadPTVideoReceiver);
            } catch (Exception ex) {
            }
            registered = false;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        v = inflater.inflate(
                com.garrorex.lafitnesslib.R.layout.v_pt_videolist, container, false);
        listview_videos = (ListView) v.findViewById(com.garrorex.lafitnesslib.R.id.listview_videos);
        linealayout_reservept = (LinearLayout) v.findViewById(com.garrorex.lafitnesslib.R.id.linealayout_reservept);
        // Customers with unlimited training or unlimited private training open their
        // UnlimitedTrainingURL in the web page screen. Everyone else, including when no customer
        // is saved, goes to the reservation screen.
        linealayout_reservept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util util = new Util();
                CustomerBasic c = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                if (c != null && (c.HasUnlimitedTraining || c.HasUnlimitedPrivateTraining)) {

                    // The page opens only when Lib.WarnIfNoConnection returns true.
                    if(Lib.WarnIfNoConnection()) {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);

                        intent.putExtra("url", c.UnlimitedTrainingURL);
                        startActivity(intent);
                    }
                } else {

                    Intent intent = new Intent(getActivity(), ReservationActivity.class);
                    startActivity(intent);
                }

            }
        });

        textview_title2 = (TextView) v.findViewById(com.garrorex.lafitnesslib.R.id.textview_title2);
        textview_CatDescription = (TextView) v
                .findViewById(com.garrorex.lafitnesslib.R.id.textview_CatDescription);
        imageview_CatImage = (ImageView) v
                .findViewById(com.garrorex.lafitnesslib.R.id.imageview_CatImage);
        linearlayout_category = (LinearLayout) v
                .findViewById(com.garrorex.lafitnesslib.R.id.linearlayout_category);
        // Inside a category or the studio zone, the secondary title and the reserve section are
        // hidden.
        if (CategoryID > 0 || isStudioZone) {
            textview_title2.setVisibility(View.GONE);
            linealayout_reservept.setVisibility(View.GONE);
        }

        textview_note = (TextView) v.findViewById(R.id.textview_note);
        MyZone myzone = (MyZone)u.LoadObject(getActivity(),"myzone");

        linearlayout_TrainingVideo = (LinearLayout) v.findViewById(R.id.linearlayout_TrainingVideo);
        // A value of 0 hides the training-video links section. Any other value fills it with links
        // from the club database.
        if(myzone.IsVideoSessionAvailable == 0 ){
            linearlayout_TrainingVideo.setVisibility(View.GONE);

        }
        else {
            AddVideoTrainingSection();

        }

        return v;
    }


    /**
     * Each link for this fixed section and subsection becomes one text view, added in the order
     * the database returns them.
     */
    private void AddVideoTrainingSection(){
        String section="VIDEOTRAINING";
        String subsection="VideoTraining_StudioZone";

        ArrayList<MobileAppLink> links = getMobileAppLinks(section,subsection);
        for (final MobileAppLink ml : links) {
            AddTextView(ml);
        }

    }


    /**
     * Renders the link's HTML text, highlights the link whose Sequence is 1, and appends it to the
     * training-video section. The side padding comes from the fragment's root view, with 16 pixels
     * above and below.
     */
    private void AddTextView(final MobileAppLink appLink) {
        TextView textview = new TextView(context);
        textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String str = appLink.Text;
        // The Html.fromHtml overload with flags exists from API 24, so older devices use
        // HtmlCompat with the same legacy mode.
        if (Build.VERSION.SDK_INT >= 24) {
            textview.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textview.setText(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        if (appLink.Sequence == 1)
            textview.setBackgroundColor(ContextCompat.getColor(context,R.color.AliceBlue));



        textview.setPadding(v.getPaddingLeft(), 16, v.getPaddingRight(), 16);

        linearlayout_TrainingVideo.addView(textview);

        // A link with an empty URL is added as plain text with no click action.
        if (!appLink.URL.isEmpty()) {
            textview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = appLink.URL;
                    CustomerBasic c = (CustomerBasic) u.LoadObject(getActivity(), "CustomerBasic");
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    Intent newIntent = null;
                    newIntent = new Intent(context, WebPageActivity.class);
                    // For a logged-in user with a saved customer, the encrypted id is appended as
                    // a query parameter. For example, "page" becomes "page?CustId=…" and
                    // "page?a=1" becomes "page?a=1&CustId=…". Because the check is indexOf > 0, a
                    // "?" at index 0 is treated as absent.
                    if (lib.IsUserLoggedIn(context) && c!=null) {
                        if (url.indexOf("?") > 0) {
                            url += "&CustId=" + c.EncryptedID;
                        } else {
                            url += "?CustId=" + c.EncryptedID;
                        }
                    }
                    newIntent.putExtra("url", url);
                    context.startActivity(newIntent);


                }
            });
        }

    }



    /**
     * Returns an empty list when the database does not open or the read throws. The helper is
     * closed only after a successful read.
     */
    private ArrayList<MobileAppLink> getMobileAppLinks (String section, String subsection) {
        ArrayList<MobileAppLink> links =  new ArrayList<MobileAppLink>();
        try {
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(getActivity());
            if (dbh.open()) {
                links = dbh.GetMobileLinks(section,subsection);
                dbh.close();
            }
        } catch (Exception ex) {
            Log.d("e",ex.getMessage());
        }
        return links;
    }


    /**
     * The order matters: GetSelectedCategory sets cat, which UpdateCategoryImage reads after the
     * list is rebuilt.
     */
    private void LoadVideos() {
        GetSelectedCategory();
        GetVideos(false);
        UpdateCategoryImage();

    }

    private void GetSelectedCategory() {

        try {
            PTVideoDBOpenHelper dbh = PTVideoDBOpenHelper.getInstance(getActivity());
            // On failure the error is logged and cat keeps its previous value, which may be null.
            cat = dbh.GetCategoryInfo(CategoryID);
            ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(cat.CategoryName);
        } catch (Exception ex) {
            Log.d("image", ex.getMessage());
            ex.printStackTrace();
        }


    }

    private void UpdateCategoryImage() {
        try {

            if (cat != null) {
                // && binds tighter than ||. The header is hidden when the category has neither an
                // image nor a description, or on the top-level, non-studio list.
                if (cat.Image == null && cat.Description == null || CategoryID == 0 &&  !isStudioZone ) {
                    linearlayout_category.setVisibility(View.GONE);
                } else {
                    linearlayout_category.setVisibility(View.VISIBLE);
                    if (cat.Description == null) {
                        textview_CatDescription.setVisibility(View.GONE);
                    } else {
                        textview_CatDescription.setVisibility(View.VISIBLE);
                        textview_CatDescription.setText(cat.Description);
                    }
                    if (cat.Image == null) {
                        imageview_CatImage.setVisibility(View.GONE);
                    } else {
                        imageview_CatImage.setVisibility(View.VISIBLE);

                        // The category image is stored as Base64 text. It is decoded to bytes and
                        // then to a bitmap.
                        byte[] bytes = Base64.decode(cat.Image, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.
                                decodeByteArray(bytes, 0, bytes.length);

                         imageview_CatImage.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds vcList by walking both lists with two indexes, as in the merge step of merge sort,
     * always taking the smaller Seq first. On equal Seq the video goes before the category. Each
     * row's Seq is rewritten to its index in the merged list. For example, categories with Seq 1
     * and 3 and videos with Seq 2 and 3 give category 1, video 2, video 3, category 3 at positions
     * 0 to 3. The result is ordered only if both inputs are already sorted by Seq.
     */
    private void Merge(ArrayList<PTVideoCategory> CategoryList, ArrayList<PTVideo> VideoList) {
        if (vcList != null)
            vcList.clear();
        else
            vcList = new ArrayList<PTVideoAndCategory>();

        int y = 0;
        int z = 0;

        // When one side is empty, the other side is copied in order with no interleaving.
        if (VideoList == null || CategoryList == null || VideoList.size() == 0 || CategoryList.size() == 0) {
            if (VideoList == null || VideoList.size() == 0) {
                for (y = 0; y < CategoryList.size(); y++) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = null;
                    vc.Category = CategoryList.get(y);
                    vc.Seq = y;
                    vcList.add(y, vc);
                }
            }
            if (CategoryList == null || CategoryList.size() == 0) {
                for (z = 0; z < VideoList.size(); z++) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = VideoList.get(z);
                    vc.Category = null;
                    // Here y starts at 0 because no categories were added, and it serves as both
                    // the index and the Seq.
                    vc.Seq = y;
                    vcList.add(y, vc);
                    y++;
                }
            }
        } else {
            // y walks the categories, z the videos, pos the merged list
            int pos = 0;
            while (y < CategoryList.size() && z < VideoList.size()) {

                if (CategoryList.get(y).Seq > VideoList.get(z).Seq) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = VideoList.get(z);
                    vc.Category = null;
                    vc.Seq = pos;
                    vcList.add(pos, vc);
                    pos++;
                    z++;
                } else if (CategoryList.get(y).Seq < VideoList.get(z).Seq) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = null;
                    vc.Category = CategoryList.get(y);
                    vc.Seq = pos;
                    vcList.add(pos, vc);
                    pos++;
                    y++;
                } else if (CategoryList.get(y).Seq == VideoList.get(z).Seq) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = VideoList.get(z);
                    vc.Category = null;
                    vc.Seq = pos;
                    vcList.add(pos, vc);
                    pos++;
                    z++;
                    PTVideoAndCategory vc2 = new PTVideoAndCategory();
                    vc2.Video = null;
                    vc2.Category = CategoryList.get(y);
                    vc2.Seq = pos;
                    vcList.add(pos, vc2);
                    pos++;
                    y++;
                }
            }

            // After the main loop at least one list is exhausted, so at most one of these two
            // tails adds rows.
            if (y == CategoryList.size() && z < VideoList.size()) {
                while (z < VideoList.size()) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = VideoList.get(z);
                    vc.Category = null;
                    vc.Seq = pos;
                    vcList.add(pos, vc);
                    pos++;
                    z++;
                }
            }
            if (y < CategoryList.size() && z == VideoList.size()) {
                while (y < CategoryList.size()) {
                    PTVideoAndCategory vc = new PTVideoAndCategory();
                    vc.Video = null;
                    vc.Category = CategoryList.get(y);
                    vc.Seq = pos;
                    vcList.add(pos, vc);
                    pos++;
                    y++;
                }
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.ptvideo_setting_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up from inside a category restarts the list activity at CategoryID 0, clearing the
        // activities above it and keeping the studio flag. At the top level it returns false, so
        // default handling applies.
        if (itemId == android.R.id.home) {
            if (CategoryID > 0) {
                Intent i = new Intent(getActivity(), PTVideoListActivity.class);
                i.putExtra("CategoryID", 0);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("STUDIOZONEFLAG", isStudioZone);
                getActivity().startActivity(i);
                return true;

            }
            return false;
        }
        if (itemId == R.id.menu_ptvideo_view) {
            startActivity(new Intent(getActivity(), PTVideoSettingActivity.class));

            return true;
        }

        return false;

    }

    /**
     * Reloads categories and videos for the current category and audience ids, merges them, and
     * shows the result. Any failure is swallowed, leaving the list as it was.
     */
    private void GetVideos(boolean addData) {
        try {
            Lib lib = new Lib();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
            String video_audienceIds = "";

            // The studio list reads the studio audience ids; with none saved, an empty string is
            // passed to the queries.
            String audienceKey = isStudioZone ? "PTVIDEO_STUDIOZONE_AudienceIDS" : "PTVideo video audience ids";
            if (sp.contains(audienceKey))
                video_audienceIds = sp.getString(audienceKey, "");

            //Load Categories and Videos from localdb
            PTVideoDBOpenHelper dbh = PTVideoDBOpenHelper.getInstance(getActivity());
            // Both queries use the same audience ids and category, and their results feed Merge.
            CategoryList = dbh.GetCategories2(video_audienceIds, CategoryID);
            VideoList = dbh.getPTVideos2(CategoryID, video_audienceIds);

            Merge(CategoryList, VideoList);

            adapter = new PTVideolistAdapter(getActivity(), vcList, CategoryID);
            adapter.isStudioZone = isStudioZone;
            // On the first load the new adapter is attached. Later, the same category only pushes
            // vcList into the existing adapter, while a different category attaches the newly
            // built one.
            if (listview_videos.getAdapter() == null) {
                listview_videos.setAdapter(adapter);
            } else {
                int catid = ((PTVideolistAdapter) listview_videos.getAdapter()).getCategoryID();
                if (catid == CategoryID) {
                    ((PTVideolistAdapter) listview_videos.getAdapter()).setData(vcList);
                } else {
                    listview_videos.setAdapter(adapter);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Empties the saved map of downloading video ids and saves it back. Nothing is written when no
     * map is stored.
     */
    private void Cleanup(){
        Util util = new Util();
        HashMap<Integer, String> videos = (HashMap<Integer, String>) util.LoadObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID");
        if(videos!=null){
            videos.clear();
            util.SaveObject(App.AppContext(), "PTVIDEO_DOWNLOADINGVIDEOID", videos);
        }
    }

}
