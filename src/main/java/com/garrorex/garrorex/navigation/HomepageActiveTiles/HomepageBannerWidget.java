/*
 * Shows a horizontally scrolling, auto-rotating banner carousel with radio-button dots.
 * Construction runs init and then draw. draw calls SetupSlideShow to load the current customer's
 * banners and build the dots, then wires the adapter, scroll listener, snap helper and click
 * handler, and starts rotation. Rotation is a Handler chain: startBanners posts runBanner, and
 * runBanner reposts itself every BannerRotateInMs until stopBanners clears it. A user drag, a dot
 * tap or the view becoming hidden stops it, and becoming visible restarts it from the first
 * banner. position, bannersStarted and stopRotation are shared between these paths. A banner tap
 * is logged to analytics and tracking, and then, depending on BannerActionTypeID, opens a web page
 * or an in-app screen parsed from ActionEndPoint.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.g2.lib.G2ScreenLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailsServiceActivity;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HomepageBannerWidget extends LinearLayout {
    boolean loggedIn = false;
    HomepageBannerWidget thisControl ;
    String[] data;
    RecyclerView lvList;
    RadioGroup rgDots;
    ArrayList<RadioButton> dots;
    LinearLayoutManager lm;
    /**
     * Milliseconds between automatic advances: the stored seconds preference times 1000, so the
     * default of 5 gives 5000.
     */
    private int BannerRotateInMs;
    private TypedArray adImgs;
    private TypedArray adLinks;
    private int adCount;
    private ArrayList<Banner> banners;
    private int itemNumber;
    private Context context;
    /**
     * Checked by runBanner before it reposts, so stopBanners ends the chain even if the runnable
     * is already executing.
     */
    private boolean stopRotation=false;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the view, so
     * runBanner runs on that thread.
     */
    private Handler handler = new Handler();
    private boolean isVisible=false;
    /**
     * Keeps startBanners from posting a second runnable chain when it is called again, for example
     * by onVisibilityChanged after draw already started rotation.
     */
    boolean bannersStarted=false;

    Util util=new Util();

    public HomepageBannerWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageBannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageBannerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageBannerWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * All setup happens here through draw, so banners and preferences are read only once, when the
     * widget is constructed.
     */
    private void init(Context mcontext, AttributeSet attrs) {
        thisControl = this;
        context = mcontext;

        itemNumber = itemNumber;
        draw();
    }
    @Override
    protected void onVisibilityChanged(View changedView,int visibility){
        // Becoming visible restarts rotation from banner 0; any other visibility (INVISIBLE or
        // GONE) cancels the pending advance.
        if (visibility == VISIBLE) {
            isVisible = true;
            startBanners();
        } else {
            isVisible = false;
            stopBanners();
        }
    }
    /**
     * Index the carousel last moved to; runBanner advances it, SetupSlideShow sets the start and
     * startBanners resets it to 0.
     */
    private int position=0;

    /**
     * Snaps a fling to a neighbouring visible item instead of letting it skip several banners.
     * With banners 2 and 3 partly visible, a velocityX of 900 targets 3 and 100 targets 2. Exactly
     * 400 keeps the position of the current snap view.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

            // Returning NO_POSITION tells the snap helper not to handle the fling.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;

            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();

            int currentPosition = layoutManager.getPosition(currentView);

            int targetPosition = currentPosition;

            if (velocityX > 400) {
                targetPosition = position2;
            }else if (velocityX < 400){
                targetPosition = position1;
            }
            if (targetPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }
            return targetPosition;
        }
    }
    /**
     * With 3 banners the sequence is 0→1→2→0. The wrap back to 0 uses an instant scroll and checks
     * dot 0 directly. Forward steps smooth-scroll, and the scroll listener checks the dot once
     * scrolling settles.
     */
    private Runnable runBanner=new Runnable() {
        @Override
        public void run() {
            try {

                // Uses >= rather than == so a position at or past the last index also wraps to 0.
                if (position >= banners.size() - 1) {
                    position = 0;
                    lvList.scrollToPosition(position);
                    if (dots.size() > 1) {
                        dots.get(position).setChecked(true);
                    }
                } else {
                    position++;
                    lvList.smoothScrollToPosition(position);
                }

                if (!stopRotation) {
                    handler.postDelayed(runBanner, BannerRotateInMs);
                }
            } catch (Exception ex){ ex.printStackTrace();}
        }

    };
    /**
     * SetupSlideShow needs lvList and rgDots already found, since it scrolls the list and adds
     * dots to the group. The adapter must be built after it because it receives the banners it
     * loads.
     */
    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_banner_widget, this, true);
        lvList = (RecyclerView) view.findViewById(R.id.lvList);
        rgDots = (RadioGroup) view.findViewById(R.id.rgDots);
        SetupSlideShow();
        try {
            HomepageBannerAdapter mAdapter = new HomepageBannerAdapter(context, banners);

            lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            lvList.setLayoutManager(lm);
            lvList.setHasFixedSize(true);
            lvList.setAdapter(mAdapter);


            lvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView,dx,dy);
                    // Programmatic smooth scrolls report SETTLING, not DRAGGING, so only a finger
                    // drag stops automatic rotation.
                    if(recyclerView.getScrollState()== RecyclerView.SCROLL_STATE_DRAGGING){
                        stopBanners();
                    }
                }
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,int newState){
                    int i=-1;
                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // shown, which the i >= 0 test skips.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        i= lm.findFirstCompletelyVisibleItemPosition();
                        if (dots.size() > 1) {
                            if (i >= 0 && i <= dots.size()) {
                                dots.get(i).setChecked(true);
                            }
                        }
                    }
                }
            });
            SnapHelperOneByOne snapHelper = new SnapHelperOneByOne(); // Or use LinearSnapHelper
            snapHelper.attachToRecyclerView(lvList);


            mAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Maps the tapped row view back to its adapter index, which the adapter's
                        // get turns into the Banner.
                        int pos=lvList.getChildLayoutPosition(v);
                        HomepageBannerAdapter homepageBannerAdapter = (HomepageBannerAdapter) lvList.getAdapter();
                        Banner banner=homepageBannerAdapter.get(pos);
                        bannerClicked(banner);
                }
            });

            // Runs before the view is attached; bannersStarted stops the later VISIBLE callback
            // from starting a second chain.
            startBanners();

        }catch(Exception ex){}
    }
    private void SetupSlideShow(){
        try {
            // Must be set before getBanners, whose customer filter depends on it.
            loggedIn = new Lib().IsUserLoggedIn(context);
            banners = getBanners();
            BannerRotateInMs = PreferenceManager.getDefaultSharedPreferences(context).getInt("HomeScreen_BannerRotateInSeconds",5) *1000;
            // A single empty Banner gives the adapter one row, which it draws with the built-in
            // drawable.
            if(banners==null || banners.isEmpty()) {
                    banners=new ArrayList<>();
                    Banner b=new Banner();
                    banners.add(b);
            }
            adCount = banners.size();

            //Reset the listview or set initial position
            if(App.BannerStart) {
                App.BannerStart=false;
                position = 0;
                lvList.smoothScrollToPosition(position);
            } else {
                position=new Random().nextInt(adCount);
                lvList.smoothScrollToPosition(position);
            }

            dots = new ArrayList<>();
            // Dots exist only for two or more banners; with one banner the group is hidden, and
            // startBanners, which needs more than one dot, never rotates.
            if(banners.size()>1) {
                for (int i = 0; i < banners.size(); i++) {
                    RadioButton rbDot = new RadioButton(context);
                    // The index is stored as id and tag so the click handler can read back which
                    // banner to scroll to.
                    rbDot.setId(i);
                    rbDot.setTag(i);

                    // 36 >> 1 gives 18 dp per side, converted to pixels; rightMargin is in raw
                    // pixels.
                    int dpValue = 36; //dot size is half of this, in dp
                    int pxValue=G2ScreenLib.convertDPsToPixels(context,dpValue >> 1);
                    LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(pxValue,pxValue);
                    params.rightMargin = 10;
                    rbDot.setButtonDrawable(R.drawable.banner_dots);
                    rbDot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A dot tap ends automatic rotation before jumping to that banner.
                            stopBanners();
                            int dotClicked = (int)v.getTag();
                            lvList.smoothScrollToPosition(dotClicked);
                        }
                    });
                    rgDots.addView(rbDot, i, params);
                    dots.add(rbDot);
                }
                // Selects dot 0 before any scroll listener or rotation has run.
                dots.get(0).setChecked(true);
            } else {
                rgDots.setVisibility(GONE);
            }

        }
        catch (Exception ex) { }
    }

    // Only banners for the current customer (0 when not logged in)
    private ArrayList<Banner> getBanners() {
        // customerID stays 0 unless the user is logged in and a saved CustomerBasic loads. An
        // exception returns whatever was collected so far, possibly nothing.
        ArrayList<Banner> vBanners = new ArrayList<Banner>();

        try {
            BannersOpenHelper bannersOpenHelper=BannersOpenHelper.getInstance(context);
            int customerID=0;
            if(loggedIn){
                CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context,"CustomerBasic");
                if(customerBasic!=null)
                    customerID=customerBasic.ID;
            }
            ArrayList<Banner> banners=bannersOpenHelper.getBanners();
            for(Banner b: banners) {
                if (b.CustomerID == customerID) {
                    vBanners.add(b);
                }
            }
        }catch(Exception ex){ }
        return vBanners;
    }
    /**
     * Starts only when not already running and there are at least two dots. It jumps instantly to
     * banner 0, and the first advance comes one full interval later.
     */
    private void startBanners() {
        if(!bannersStarted) {
            if (dots != null && dots.size() > 1) {
                bannersStarted=true;
                stopRotation = false;
                position = 0;
                lvList.scrollToPosition(position);
                dots.get(position).setChecked(true);
                handler.postDelayed(runBanner, BannerRotateInMs);
            }
        }
    }
    private void stopBanners() {
        // Clearing bannersStarted lets the next VISIBLE callback start rotation again.
        bannersStarted=false;
        handler.removeCallbacks(runBanner);
        stopRotation=true;
    }
    /**
     * The banner ID goes into both event names, e.g. ID 12 gives "hl_banner12" (logged in) and
     * "click_bannerID_12". Action type 3 opens a web page, type 2 routes to an in-app screen, and
     * any other type only records the click.
     */
    private void bannerClicked(Banner b) {
        String tag="";
        Intent intent=null;

        tag=String.valueOf(b.BannerID);
        if(loggedIn){
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin),"hl_banner" + tag,"");
        } else {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home),"hnl_banner" + tag,"");
        }

        TrackingLib trackingLib = new TrackingLib();
        trackingLib.UserTrack(context,"click_bannerID_" + tag );
        if(b.BannerActionTypeID==3) {
            // Type 3 stops here without opening anything when the connection check returns false.
            if(!com.garrorex.lib.Lib.WarnIfNoConnection()) {
                return;
            }
            intent = new Intent(context, WebPageActivity.class);
            intent.putExtra("url",b.ActionEndPoint!=null?b.ActionEndPoint:"");
        } else if(b.BannerActionTypeID==2) {
            // Type 2 endpoints have the form "target?key=value&...". Without a '?' there is
            // nothing to route, so the click only records events.
            if((b.ActionEndPoint.indexOf("?") == -1))
            {return;}//Couldn't parse the URL
            String strPoint=b.ActionEndPoint.substring(0, b.ActionEndPoint.indexOf("?"));
            // "clubdetail?clubid=42" splits into target "clubdetail" and query "clubid=42", giving
            // clubid 42.
            HashMap<String, String> hmURLs = GetQueryString(b.ActionEndPoint.substring(b.ActionEndPoint.indexOf("?")+1, b.ActionEndPoint.length()));
            int clubid=0;
            int classid=0;
            int amenityid=0;
            // Keys are lower-cased by GetQueryString, so "ClubID=42" also matches; absent keys
            // leave the id at 0.
            if(hmURLs.containsKey("clubid")) {
                clubid = Integer.parseInt(hmURLs.get("clubid"));
            }
            if(hmURLs.containsKey("classid")){
                classid = Integer.parseInt(hmURLs.get("classid"));
            }
            if(hmURLs.containsKey("licensedamenityid")){
                amenityid = Integer.parseInt(hmURLs.get("licensedamenityid"));
            }
            if(strPoint.equalsIgnoreCase("clubdetail")) {
                // A club-detail link with no positive clubid opens nothing.
                if(clubid>0) {
                    intent = new Intent(context, ClubDetailActivity.class);
                    intent.putExtra("selectedClub",String.valueOf(clubid));
                }
            } else if(strPoint.equalsIgnoreCase("classbytype")) {
                // The location is read once and GPS is stopped immediately. The search centre is
                // the linked club's coordinates when clubid is given, otherwise the device
                // location, otherwise 0,0.
                GPSTracker gpsTracker = new GPSTracker(context);
                Location location = gpsTracker.getLocation();
                gpsTracker.stopUsingGPS();
                double mylatitude=0;
                double mylongitude=0;
                AppUtil appUtil = new AppUtil();
                int userDistanceSearch=appUtil.GetSearchRadious(context);
                if(clubid>0){
                    //Selected Club Center
                    ClubDBOpenHelper clubDBOpenHelper=ClubDBOpenHelper.getInstance(context);
                    Club superClub = clubDBOpenHelper.getClubByClubID(String.valueOf(clubid));
                    mylatitude = superClub.getLatitude();
                    mylongitude = superClub.getLongitude();
                } else if (location != null){
                    //User Center
                    mylatitude=location.getLatitude();
                    mylongitude=location.getLongitude();
                }
                // A class link opens the list only when it carries a positive classid.
                if(classid>0) {
                    intent = new Intent(context, FindClassByTypeOneListActivity.class);
                    intent.putExtra("latitude",mylatitude);
                    intent.putExtra("longitude",mylongitude);
                    intent.putExtra("userDistanceSearch",userDistanceSearch);
                    intent.putExtra("selectedClass", classid);
                    intent.putExtra("citySelection", "");
                }
            } else if(strPoint.equalsIgnoreCase("licensedamenity")) {
                // Unlike the other targets, this one opens even when licensedamenityid is absent
                // and amenityid is still 0.
                intent = new Intent(context, ClubDetailsServiceActivity.class);
                intent.putExtra("licensedamenityid", amenityid);
            }
        }
        // intent stays null for unknown targets or missing ids, and then nothing is started.
        if(intent!=null) {
            context.startActivity(intent);
        }
    }

    /**
     * Splits on '&' and cuts each pair at its first '='. The key is lower-cased, and the value is
     * kept as written without URL decoding. "ClubId=7&classid=3" gives {clubid="7", classid="3"},
     * and a repeated key keeps its last value. A pair with no '=' makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    private  HashMap<String, String> GetQueryString(String strQueryString) {
        String[] arrPairs=strQueryString.split("&");
        HashMap<String, String> hmURLs = new HashMap<String, String>();
        if(arrPairs.length>0) {
            for(int i = 0; i < arrPairs.length; i++) {
                hmURLs.put(arrPairs[i].substring(0,arrPairs[i].indexOf("=")).toLowerCase(), arrPairs[i].substring(arrPairs[i].indexOf("=") + 1, arrPairs[i].length()));
            }
        }
        return hmURLs;
    }

    public void update(){

    }
}
