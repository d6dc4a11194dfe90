/*
 * Shows the details of one class: where and when it runs, who teaches it, effort levels,
 * description, what to bring, the other times it runs at the club, an optional video, and a block
 * for reserving a spot. onCreate reads the AerobicClass argument and the login state, onCreateView
 * binds views and click handlers, and each onResume calls LoadData, which fills the screen from
 * stored favorites and ClubDBOpenHelper rows and, inside the reserve-ahead window, starts
 * CheckAvailibility. The flags canReserveOrCancel, haveReservation and classCancelled and the
 * conflict fields are written by LoadData and the async tasks and read by ReserveClick and the
 * reservation tasks. Reserving runs ReserveClick, then ClassReservationDialog, then
 * onActivityResult, an optional calendar permission prompt, MakeTheReservation and the
 * MakeReservation task; cancelling uses request code 1 and CancelReservation.
 */
package com.garrorex.garrorex.search.findclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.CoachMarkLib;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassAvailableToReserve;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.FavoriteClass2;
import com.garrorex.app.FavoriteClasses3;
import com.garrorex.app.FavoriteInstructor2;
import com.garrorex.app.FavoriteInstructors2;
import com.garrorex.app.FavoritesChangeQueueManager;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.app.UserPreferences;
import com.garrorex.garrorex.instructor.InstructorDetailActivity;
import com.garrorex.garrorex.search.findclub.FindClubClassDescriptionAdapter;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements PermissionsPromptInterface so that BaseActivity.PromptForPermission, called from
 * onActivityResult, can return its answer through OnPermessionPromptResult and let the reservation
 * go ahead.
 */
public class FindClassDescriptionFragment extends Fragment implements PermissionsPromptInterface {

    private LinearLayout classTimeBlock;
    private LinearLayout reservationBlock;
    private TableLayout tblEffort;
    private TableLayout tblWhatToBring;

    /**
     * Switched between the active and the gray reserve drawables by the availability check and the
     * reservation tasks, so it follows whether a spot can be taken.
     */
    private ImageView imgReserve;

    /**
     * Catalogue row for the class, loaded in LoadData. For a substitute class that is not
     * cancelled it is the substitute's row, so the name, effort levels, description, what-to-bring
     * list and video all come from the substitute class.
     */
    private ClassInfo classSelected;
    private Club club;
    /**
     * All classes at this club from getClassesByClubIdTimeSensitive2. LoadData filters it by class
     * ID to build the schedule list.
     */
    private ArrayList<AerobicClass> classesListing;
    /**
     * Class schedule already reserved at the same time as this class, set by CheckAvailibility
     * when it finds a clash. It is passed to ClassReservationDialog and moved to a new date on
     * server error -4. It stays null until such a clash is found and is not reset by LoadData.
     */
    private AerobicClass conflictClass;
    /**
     * Shared instance from ClubDBOpenHelper.getInstance. LoadData opens it, reads the club, class
     * and listing, then closes it.
     */
    private ClubDBOpenHelper clubDb;
    private FindClubClassDescriptionAdapter adapter;

    private ListView scheduleList;
    private ScrollView scrollView;

    private TextView tvAddToCalendar;
    private ImageView imgAddToClassFavorite2;
    private FrameLayout rlayout;
    private ImageView imgThumbnail;
    private ImageView imgPlayVideo;
    private LinearLayout divSubstitute;
    private LinearLayout divSubstituteClass;
    private LinearLayout divCancelled;
    private TextView txtCancelled;
    private TextView txtSubstitute;
    private TextView txtSubstituteClass;
    private ImageView imgCancelled;

    private TextView tvClassName;
    private TextView tvClassLocation;
    private TextView tvClassTime;
    private TextView tvInstructor;
    private TextView tvCalories;
    private TextView tvClassInformation;
    private TextView tvWhatToBringHeader;
    private TextView tvEffortHeader;
    private TextView tvReserve;

    private ImageView imgCardio1;
    private ImageView imgBalance1;
    private ImageView imgTone1;
    private ImageView imgRythemic1;
    private ImageView imgShowSchedule;


    /**
     * Instructor favorites, loaded again from storage on every favorite toggle. A new empty set is
     * used when nothing has been saved yet.
     */
    FavoriteInstructors2 InstructorsFavs;
    /**
     * Favorites read by LoadData only to pick the star drawable. AddClassToFavorites loads its own
     * copy rather than using this one.
     */
    FavoriteClasses3 classFavorites;
    FavoriteInstructors2 instructorFavorites;
    /**
     * The class passed in through newInstance. It supplies every ID, time, substitution and
     * reservation setting this screen uses.
     */
    AerobicClass ClassDetail;

    private Boolean tvClassInformationExpanded = false;
    /**
     * Action of the intent that SendBroadcast sends after a favorite changes.
     */
    public static final String ACTION_RESP = "com.garrorex.garrorex.UpdateFavorite";
    /**
     * Read once in onCreate. It decides whether the favorite controls appear and whether LoadData
     * checks reservations at all.
     */
    private boolean isLoggedIn = false;
    /**
     * True once a stored pass for this schedule is found or a reservation succeeds. It selects the
     * dialog mode and the request code (1 cancels, 0 reserves) in ReserveClick and in the -4
     * retry.
     */
    private boolean haveReservation = false;
    /**
     * Gate checked by ReserveClick. Only CheckAvailibility's onPostExecute sets it to true;
     * LoadData and the other branches set it to false when a tap should do nothing.
     */
    private boolean canReserveOrCancel = false;
    private boolean showReserve = false;
    /**
     * Whether the user asked in the reservation dialog for a calendar entry. It is cleared when
     * calendar permission is denied and read in MakeReservation.onPostExecute once the reservation
     * succeeds.
     */
    private boolean addToCalendar = false;
    /**
     * Copy of ClassDetail.isCancelled() made in LoadData. ReserveClick uses it to open the pass
     * list instead of the reservation dialog.
     */
    private boolean classCancelled = false;
    /**
     * Holds this fragment so the anonymous code paths can hand it to PromptForPermission as the
     * callback.
     */
    private PermissionsPromptInterface thisFragment;


    /**
     * Set when CheckAvailibility finds another reservation at this class's time, and reset at each
     * LoadData.
     */
    private boolean reservationConflict = false;
    /**
     * Reservation ID of the clashing pass, or 0. MakeReservation captures it; when it is nonzero
     * the server is asked to cancel that spot and the old pass is removed from the local list
     * after success.
     */
    private int reservationConflictId = 0;
    private String reservationConflictMsg = "";
    /**
     * HTML conflict message kept so MakeReservation can restore it in colour after showing the
     * "Checking" text. Each successful availability call clears it first.
     */
    String prevConflictMsg = "";

    final Util util = new Util();
    final AppUtil appUtil = new AppUtil();

    private final String MSG_CHECKING = "Reserve a Spot - Checking";
    private final String MSG_CLASS_IS_FULL = "Reserve a Spot - Class is full";
    private final String MSG_CANCEL_RESERVATION = "Cancel Reservation";
    private final String MSG_CANCELING = "Canceling";
    private final String MSG_CANCELLED = "Canceled - Reservations Not Available";
    private final String MSG_RESERVATION_CANCELLED = "Reservation Canceled";
    /**
     * Both conflict templates hold font markup; the text reaches the screen in colour only when
     * passed through Html.fromHtml.
     */
    private final String MSG_RESERVATION_CONFLICT = "Reserve a Spot - <font color=#CF0D0D>Conflicts with another reservation</font>";
    /**
     * CheckAvailibility fills %classtime%, %classname% and %clubname% from the clashing class
     * schedule.
     */
    private final String MSG_RESERVATION_CONFLICT2 = "Reserve a Spot - <font color=#CF0D0D>Conflicts with %classtime% %classname% at %clubname%</font>";
    /**
     * %available is replaced with the spot count. For one spot "Spots" becomes "Spot", so 1 gives
     * "Reserve a Spot - 1 Spot Available" while 3 gives "Reserve a Spot - 3 Spots Available".
     */
    private final String MSG_MAKE_RESERVATION = "Reserve a Spot - %available Spots Available";
    private final String MSG_MAKE_RESERVATION2 = "Reserve a Spot";
    /**
     * %hours% becomes reserveAheadTime() / 60 with integer division, so 1440 minutes reads "24"
     * and 90 minutes reads "1".
     */
    private final String MSG_TO_SOON_TO_RESERVE = "Reserve a Spot %hours% Hours in Advance";
    private final String MSG_NO_CONNECTION = "Unable to reserve at this time.\nPlease check your data connection.";



    /**
     * Stores the class as a Serializable under "classDetail", the key onCreate reads back.
     * Fragment arguments survive recreation, so the fragment must be built through this method.
     */
    public static Fragment newInstance(AerobicClass ac) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("classDetail", ac);
        Fragment fragment = new FindClassDescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * setRetainInstance keeps this instance, and its flags and conflict state, across
     * configuration changes. getArguments() must hold "classDetail" here, which newInstance
     * guarantees.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLib.TrackScreenEvent("ClassDetails");
        setRetainInstance(true);
        thisFragment = this;

        // Login state is read only here, so signing in or out while this fragment lives does not
        // change it until the fragment is created again.
        isLoggedIn = new Lib().IsUserLoggedIn(getActivity());
        ClassDetail = (AerobicClass) getArguments().getSerializable("classDetail");

        clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
    }

    /**
     * Binds every view and handler but fills no data. The content comes from LoadData in onResume,
     * which runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.findclass_fragment_classdetail, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        scheduleList = (ListView) rootView.findViewById(R.id.ListView_schedule);
        rlayout = (FrameLayout) rootView.findViewById(R.id.relativeLayout_PlayVideo);

        classTimeBlock = (LinearLayout) rootView.findViewById(R.id.classTimeBlock);
        reservationBlock = (LinearLayout) rootView.findViewById(R.id.reservationBlock);
        divSubstitute = (LinearLayout) rootView.findViewById(R.id.llSubstitute);
        divSubstituteClass = (LinearLayout) rootView.findViewById(R.id.llSubstituteClass);
        divCancelled = (LinearLayout) rootView.findViewById(R.id.divCancelled);


        tvClassInformation = (TextView) rootView.findViewById(R.id.tvClassInformation);
        imgThumbnail = (ImageView) rootView.findViewById(R.id.imageView_SearchClassVideo);
        imgPlayVideo = (ImageView) rootView.findViewById(R.id.imgPlayVideo);
        imgAddToClassFavorite2 = (ImageView) rootView.findViewById(R.id.imgAddToClassFavorite2);
        imgCancelled = (ImageView) rootView.findViewById(R.id.imgCancelled);

        tvAddToCalendar = (TextView) rootView.findViewById(R.id.tvAddToCalendar);
        imgCardio1 = (ImageView) rootView.findViewById(R.id.imgCardio);
        imgBalance1 = (ImageView) rootView.findViewById(R.id.imgBalance);
        imgTone1 = (ImageView) rootView.findViewById(R.id.imgTone);
        imgRythemic1 = (ImageView) rootView.findViewById(R.id.imgDance);
        tvClassName = (TextView) rootView.findViewById(R.id.tvClassName);
        tvClassLocation = (TextView) rootView.findViewById(R.id.tvClassLocation);
        tvClassTime = (TextView) rootView.findViewById(R.id.tvClassTime);
        tvInstructor = (TextView) rootView.findViewById(R.id.tvInstructor);
        txtSubstitute = (TextView) rootView.findViewById(R.id.txtSubstitute);
        txtSubstituteClass = (TextView) rootView.findViewById(R.id.txtSubstituteClass);
        txtCancelled = (TextView) rootView.findViewById(R.id.txtCancelled);
        tvCalories = (TextView) rootView.findViewById(R.id.tvCalories);
        tvWhatToBringHeader = (TextView) rootView.findViewById(R.id.tvWhatToBringHeader);
        tvEffortHeader = (TextView) rootView.findViewById(R.id.tvEffortHeader);
        tvReserve = (TextView) rootView.findViewById(R.id.tvReserve);
        imgReserve = (ImageView) rootView.findViewById(R.id.imgReserve);

        tblEffort = (TableLayout) rootView.findViewById(R.id.tblEffort);

        tblWhatToBring = (TableLayout) rootView.findViewById(R.id.tableWhatToBring);

        // Touching the outer ScrollView clears the disallow flag, so it can intercept scroll
        // gestures again after the schedule list set it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // The schedule ListView sits inside the ScrollView. Asking the parent not to intercept
        // lets the list scroll on its own; returning false keeps normal touch handling.
        scheduleList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        imgAddToClassFavorite2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddClassToFavorites();
            }
        });

        // setup instructor link.
        if (ClassDetail.getIntructorName().trim().equals("TBD")
                && !(ClassDetail.isSubstituteClass() && !(ClassDetail.isCancelled()))) {
            // Instructor "TBD" gets plain black text and no click handler, except for a substitute
            // class that is not cancelled, which still links. For example a regular class with
            // instructor "TBD" does not link, while a live substitute class with "TBD" does.
            tvInstructor.setTextColor(0xFF000000);
        } else {
            tvInstructor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLib.TrackHome(FindClassDescriptionFragment.this.getResources().getString(R.string.event_src_classDetails), "selectInstructor", "");
                    Intent intent = new Intent(getActivity(), InstructorDetailActivity.class);
                    // Checked at click time: the substitute instructor's ID is used only when that
                    // ID and the class substitute ID are both positive and the class is not
                    // cancelled; otherwise the regular instructor's ID is sent.
                    if (ClassDetail._substituteInstructorId > 0 && ClassDetail.getClassSubstituteId() > 0 && !(ClassDetail.isCancelled())) {
                        intent.putExtra("id", ClassDetail._substituteInstructorId);
                    } else {
                        intent.putExtra("id", ClassDetail.getInstructorId());
                    }
                    startActivity(intent);
                }
            });
        }


        // setup add to calendar link.
        tvAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(FindClassDescriptionFragment.this.getResources().getString(R.string.event_src_classDetails), "addToCalendar", "");
                AddToCalendar(getActivity());
            }
        });

        // setup reservation block link
        reservationBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveClick();
            }
        });


        // Starts hidden; LoadData or CheckAvailibility makes it visible once the reservation state
        // is known.
        reservationBlock.setVisibility(View.GONE); // default to hidden

        // Logged-out users get no favorite star, label or cancelled icon. GONE removes them from
        // the layout, while INVISIBLE keeps the icon's space for logged-in users.
        if (isLoggedIn)
        {
            imgAddToClassFavorite2.setVisibility(View.VISIBLE);
            imgCancelled.setVisibility(View.INVISIBLE);
        }
        else
        {
            imgAddToClassFavorite2.setVisibility(View.GONE);
            rootView.findViewById(R.id.txtFavoriteLabel).setVisibility(View.GONE);
            imgCancelled.setVisibility(View.GONE);
        }
        // The video frame stays only when App.ClubBrandId is 2; GetThumbnail may still load an
        // image into it but it is not shown.
        if (App.ClubBrandId != 2)
            rlayout.setVisibility(View.GONE);
        return rootView;
    }


    /**
     * LoadData runs on every resume, so coming back from the instructor screen, the pass list or a
     * dialog refreshes the screen and may start a new availability check.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Load and display the data
     */
    private void LoadData()
    {
        // The whole load sits in a try with an empty catch, so any exception, such as a missing
        // club row, ends the fill at that point with no message and leaves the rest of the views
        // as they were.
        try
        {
            // check if class is favorited, then set menu option.
            classFavorites = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");

            // The substitute banner and the star are only updated when a favorites object has been
            // saved before; with none stored both keep their layout defaults.
            if (classFavorites != null)
            {
                // check if class is substituted class.
                if (ClassDetail.isSubstituteClass() && !(ClassDetail.isCancelled())) {
                    divSubstituteClass.setVisibility(View.VISIBLE);
                    txtSubstituteClass.setText(ClassDetail.getClassSubstitutionMessageLong());
                } else {
                    divSubstituteClass.setVisibility(View.GONE);
                }

                int orignalClassId = ClassDetail.getClassID();
                int substituteClasssId = 0;
                if (ClassDetail.isSubstituteClass()) {
                    substituteClasssId = ClassDetail.getClassSubstituteId();
                }

                // substituted classes cannot be favorited from here
                if (ClassDetail.isSubstituteClass() && !(ClassDetail.isCancelled()))
                {
                    // INVISIBLE rather than GONE keeps the header layout the same while substitute
                    // classes cannot be favorited here.
                    imgAddToClassFavorite2.setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.txtFavoriteLabel).setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Looks the class up by club ID, original class ID and the long day/time text,
                    // the same text AddClassToFavorites later parses into day and hours.
                    if (classFavorites.containsId(ClassDetail.getClubID(), (String.valueOf(ClassDetail.getClassID())), ClassDetail.getLongDayTime()))
                    {
                        imgAddToClassFavorite2.setImageResource(R.drawable.favorite_on);
                    }
                    else
                    {
                        imgAddToClassFavorite2.setImageResource(R.drawable.favorite_off);
                    }
                }
            }

            // If the database cannot be opened, nothing below runs and the screen keeps whatever
            // it showed before.
            if (clubDb.open())
            {
                club = clubDb.getClubByClubID(ClassDetail.getClubID());

                if (ClassDetail.isSubstituteClass() && !(ClassDetail.isCancelled())) {
                    // A substitute class that is not cancelled shows the substitute class's
                    // catalogue row; a cancelled one falls back to the original class.
                    classSelected = clubDb.getClassByClassID(ClassDetail.getClassSubstituteId());
                } else {
                    classSelected = clubDb.getClassByClassID(ClassDetail.getClassID());
                }

                // The listing is read before the database is closed so the schedule filter below
                // can work from memory.
                classesListing = clubDb.getClassesByClubIdTimeSensitive2(ClassDetail.getClubID());
                clubDb.close();

                tvClassName.setText(classSelected._name);

                // Three-line location: club description, street address, then city and state.
                String clubData = club.getDescription() + "\n" + club.getAddress() + "\n" + club.getCityState();
                tvClassLocation.setText(clubData);
                tvClassTime.setText(ClassDetail.getLongDayTime());



                String instructorName = ClassDetail.getIntructorName();
                // A null, empty or " ." instructor name is shown as "TBD".
                if (instructorName == null || instructorName.equals("") || instructorName.equals(" .")) {
                    instructorName = "TBD";
                }

                // Cancelled class: the instructor text goes into the cancel banner through
                // formatInstructorName, and the reservation block and substitute banner are
                // hidden.
                if (ClassDetail.isCancelled()) {
                    classCancelled = true;
                    divCancelled.setVisibility(View.VISIBLE);
                    txtCancelled.setText(ClassDetail.formatInstructorName(instructorName));
                    reservationBlock.setVisibility(View.GONE);
                    divSubstitute.setVisibility(View.GONE);

                    tvInstructor.setText(instructorName);
                } else {
                    classCancelled = false;
                    divCancelled.setVisibility(View.GONE);

                    // Substitute class: no banner, and the instructor label shows the substitute's
                    // name when getSubstitute() is non-empty. Regular class: the scheduled
                    // instructor is shown, and any substitute text appears in its own banner.
                    if (ClassDetail.isSubstituteClass()){
                        divSubstitute.setVisibility(View.GONE);
                        if (ClassDetail.getSubstitute().length() > 0) {
                            tvInstructor.setText(ClassDetail.getSubstituteName());
                        } else {
                            tvInstructor.setText(instructorName);
                        }
                    } else {
                        tvInstructor.setText(instructorName);
                        if (ClassDetail.getSubstitute().length() > 0) {
                            divSubstitute.setVisibility(View.VISIBLE);
                            txtSubstitute.setText(ClassDetail.getSubstitute());
                        } else {
                            divSubstitute.setVisibility(View.GONE);
                        }
                    }
                }

                String calories_fmt = ClassDetail.getCalories();
                // Keeps only digits and dots, so "350 kcal" becomes "350" and an empty string
                // stays empty.
                calories_fmt = calories_fmt.replaceAll("[^0-9.]", "");

                tvCalories.setText(calories_fmt);

                // The effort table and its header are hidden only when all four levels are 0; one
                // nonzero level shows all four icons.
                if (classSelected._cardioLevel == 0 && classSelected._balanceLevel == 0 && classSelected._toneLevel == 0 && classSelected._rythemicLevel == 0) {
                    tblEffort.setVisibility(View.GONE);
                    tvEffortHeader.setVisibility(View.GONE);
                } else {
                    // set cardio
                    if (classSelected._cardioLevel > 75) {
                        imgCardio1.setImageResource(R.drawable.difficulity4);
                    } else if (classSelected._cardioLevel > 50) {
                        imgCardio1.setImageResource(R.drawable.difficulity3);
                    }
                    else if (classSelected._cardioLevel > 25) {
                        imgCardio1.setImageResource(R.drawable.difficulity2);
                    }
                    else if (classSelected._cardioLevel > 0) {
                        imgCardio1.setImageResource(R.drawable.difficulity1);
                    }
                    else {
                        imgCardio1.setImageResource(R.drawable.difficulity0);
                    }

                    // set balance
                    if (classSelected._balanceLevel > 75) {
                        imgBalance1.setImageResource(R.drawable.difficulity4);
                    } else if (classSelected._balanceLevel > 50) {
                        imgBalance1.setImageResource(R.drawable.difficulity3);
                    }
                    else if (classSelected._balanceLevel > 25) {
                        imgBalance1.setImageResource(R.drawable.difficulity2);
                    }
                    else if (classSelected._balanceLevel > 0) {
                        imgBalance1.setImageResource(R.drawable.difficulity1);
                    }
                    else {
                        imgBalance1.setImageResource(R.drawable.difficulity0);
                    }

                    //Tone
                    if (classSelected._toneLevel > 75) {
                        imgTone1.setImageResource(R.drawable.difficulity4);
                    } else if (classSelected._toneLevel > 50) {
                        imgTone1.setImageResource(R.drawable.difficulity3);
                    }
                    else if (classSelected._toneLevel > 25) {
                        imgTone1.setImageResource(R.drawable.difficulity2);
                    }
                    else if (classSelected._toneLevel > 0) {
                        imgTone1.setImageResource(R.drawable.difficulity1);
                    }
                    else {
                        imgTone1.setImageResource(R.drawable.difficulity0);
                    }

                    // Rythemic
                    if (classSelected._rythemicLevel > 75) {
                        imgRythemic1.setImageResource(R.drawable.difficulity4);
                    } else if (classSelected._rythemicLevel > 50) {
                        imgRythemic1.setImageResource(R.drawable.difficulity3);
                    }
                    else if (classSelected._rythemicLevel > 25) {
                        imgRythemic1.setImageResource(R.drawable.difficulity2);
                    }
                    else if (classSelected._rythemicLevel > 0) {
                        imgRythemic1.setImageResource(R.drawable.difficulity1);
                    }
                    else {
                        imgRythemic1.setImageResource(R.drawable.difficulity0);
                    }
                }


                String displayText = classSelected._description;

                tvClassInformation.setText(displayText);

                // An empty list hides the header and table; otherwise SetwhatToBring rebuilds the
                // rows.
                if (classSelected._whatToBring.length() <= 0) {
                    tvWhatToBringHeader.setVisibility(View.GONE);
                    tblWhatToBring.setVisibility(View.GONE);
                } else {
                    SetwhatToBring(classSelected._whatToBring, tblWhatToBring);
                }

                // get the schedule of this class at this club.
                ArrayList<AerobicClass> schedule = new ArrayList<AerobicClass>();
                // Filters by the original class ID, so a substitute class lists the times of the
                // class it replaced, not of the substitute class.
                int cid = ClassDetail.getClassID();
                for (AerobicClass ac: classesListing)
                {
                    if (ac.getClassID() == cid)
                        schedule.add(ac);
                }


                // populate schedule listing for this class
                if (schedule.size() > 0) {
                    adapter = new FindClubClassDescriptionAdapter(
                            getActivity(),
                            schedule,
                                club);
                    scheduleList.setAdapter(adapter);
                }



                // The thumbnail URL is built from the class's YouTube ID and downloaded off the
                // main thread by GetThumbnail; an empty ID hides both the thumbnail and the play
                // icon.
                if (classSelected._youtubeID.length() > 0) {
                    String bitmapUrl = "https://img.youtube.com/vi/" + classSelected._youtubeID + "/0.jpg";
                    // Execute the task
                    new GetThumbnail().execute(bitmapUrl);
                } else {
                    imgThumbnail.setVisibility(View.GONE);
                    imgPlayVideo.setVisibility(View.GONE);
                }



                // configure reservation block for this class
                int minutesTillClassAtThisClub = clubDb.MinutesUntilClassStartsAtClub(ClassDetail.getClubID(), ClassDetail.getStartTm());


                // Conflict state is cleared on every load so a clash from an earlier check does
                // not linger; CheckAvailibility sets it again if the clash is still there.
                reservationConflict = false;
                reservationConflictId = 0;
                reservationConflictMsg = "";

                // if user is logged in, then check for availibilty and conflicts. if they are not logged in, hid the block.
                if (ClassDetail.isCancelled()) {
                    // A cancelled class never shows the reservation block and taps on it do
                    // nothing.
                    reservationBlock.setVisibility(View.GONE);
                    canReserveOrCancel = false;
                } else if (App.BrandId != 4 || (App.BrandId == 4 && Lib.userHasCycleService())) {
                    // check if user is logged in
                    if (isLoggedIn) {
                        // if this class cannot be resrvered, the show no block
                        if (ClassDetail.canReserve()) {
                            if (classCancelled) {
                                reservationBlock.setVisibility(View.VISIBLE);
                                tvReserve.setText(MSG_CANCELLED);
                                tvReserve.setTextColor(getActivity().getResources().getColor(R.color.noticeTextColor));
                                canReserveOrCancel = false;

                            } else {
                                // Availability is queried only when the class starts between 1 and
                                // reserveAheadTime() minutes from now. With a window of 1440, a
                                // class 300 minutes away starts CheckAvailibility, while one 2000
                                // minutes away, or one already started, shows "Reserve a Spot 24
                                // Hours in Advance".
                                if (minutesTillClassAtThisClub <= ClassDetail.reserveAheadTime() && minutesTillClassAtThisClub > 0) {
                                    new CheckAvailibility().
                                            execute(ClassDetail.classScheduleId());
                                } else {
                                    // Outside the window the block is shown as information only:
                                    // canReserveOrCancel is false, so ReserveClick returns at
                                    // once.
                                    reservationBlock.setVisibility(View.VISIBLE);
                                    tvReserve.setText(MSG_TO_SOON_TO_RESERVE.replace("%hours%", Integer.toString(ClassDetail.reserveAheadTime() / 60)));
                                    tvReserve.setTextColor(0xFF000000);
                                    canReserveOrCancel = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Opens FindClassAddToCalendarDialog for this class under the tag "ReminderTimeDialog"; the
     * dialog handles the rest.
     */
    private void AddToCalendar(Context context)
    {
        // show select reminder time dialog
        FindClassAddToCalendarDialog dlg = FindClassAddToCalendarDialog.newInstance(ClassDetail);

        dlg.show(getFragmentManager(), "ReminderTimeDialog");
    }

    /**
     * Used to send message to appropriate activities that favorites have been changed.
     */
    private void SendBroadcast() {
        // The same intent goes out twice: system-wide through the activity, and in-process through
        // LocalBroadcastManager, so receivers registered either way see ACTION_RESP.
        Intent i = new Intent();
        i.setAction(ACTION_RESP);
        getActivity().sendBroadcast(i);

        // used for widgets
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(i);
    }

    /**
     * Handle adding or removing class from favorite listing.
     */
    boolean addClass = true; // determines if we add class to queue or not.
    /**
     * Both flags are fields but every call of AddClassToFavorites sets them before reading them,
     * so no value carries over between taps.
     */
    boolean addInstructor = false; // determines if we add instructor to queue or not.
    /**
     * Toggles the favorite for this club, class and time, and queues an "A" (add) or "D" (delete)
     * change for the server. Adding a class also adds and queues its instructor if that instructor
     * is not already a favorite.
     */
    private void AddClassToFavorites() {
        AnalyticsLib.TrackScreenEvent("ClassDetails_AddClasstoFavorites");

        // Favorites are read fresh from storage on each tap, so the toggle works on the latest
        // saved set even if LoadData has not run since.
        FavoriteClasses3 favs = (FavoriteClasses3) util.LoadObject(getActivity(), "FavoriteClasses");
        InstructorsFavs = (FavoriteInstructors2) util.LoadObject(getActivity(), "FavoriteInstructors");

        int instructorid = ClassDetail.getInstructorId();

        if (InstructorsFavs == null)
            InstructorsFavs = new  FavoriteInstructors2();

        // check for substitute and use that id for favorite instructor
        if (ClassDetail.isSubstituteClass() && ClassDetail._substituteInstructorId > 0) {
            instructorid = ClassDetail._substituteInstructorId;
        }


        final FavoriteInstructor2 instructor = new  FavoriteInstructor2(instructorid);
        if (favs == null)
            favs = new FavoriteClasses3();

        // check if user is favoriting on substitute class id or original class id.
        int orignalClassId = ClassDetail.getClassID();

        // Substitute classes are favorited under the substitute class ID, so the favorite points
        // at the class actually running.
        String forClassId = String.valueOf(orignalClassId);
        if (ClassDetail.isSubstituteClass()) {
            forClassId = String.valueOf(ClassDetail.getClassSubstituteId());
        }


        final FavoriteClass2 fc = new FavoriteClass2(ClassDetail.getClubID(), forClassId);
        // Day and hours are parsed from the displayed time text that LoadData set from
        // getLongDayTime(), so the toggle depends on LoadData having filled tvClassTime.
        fc.setClassDayAndTime(tvClassTime.getText().toString());

        // An existing entry with the same club, class, day and hours means this tap removes it;
        // otherwise it adds one. Tapping twice adds and then removes.
        if (favs.containsId(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours)) {
            // remove favorite
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "removefavoriteClass", "");
            favs.removeFavorite(fc.ClubId, fc.ClassId, fc.ClassDay, fc.ClassHours);
            util.SaveObject(App.AppContext(), "FavoriteClasses", favs);
            imgAddToClassFavorite2.setImageResource(R.drawable.favorite_off);
            addClass = false; // removing the class, not adding
            // Removing a class leaves its instructor in the instructor favorites; only the class
            // change is queued.
            addInstructor = false;

            Toast.makeText(getActivity(), "Class removed from favorites", Toast.LENGTH_SHORT).show();

        } else {
            // add favorite
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_classDetails), "favoriteClass", "");

            favs.add(fc);

            util.SaveObject(App.AppContext(), "FavoriteClasses", favs);
            imgAddToClassFavorite2.setImageResource(R.drawable.favorite_on);

            // The instructor is added and saved only when not already a favorite, which also keeps
            // the instructor queue entry from being duplicated.
            addInstructor = !InstructorsFavs.containsId(instructorid);
            if (addInstructor) {
                InstructorsFavs.add(instructor);
                util.SaveObject(getActivity(), "FavoriteInstructors", InstructorsFavs);
            }

            addClass = true; // adding the class

            Toast.makeText(getActivity(), "Class and Instructor added to favorites", Toast.LENGTH_SHORT).show();
        }

        // allows the favorites widget to refresh
        SendBroadcast();


        // Each change is queued as "A" for add or "D" for delete; an instructor is queued only on
        // an add that made them a new favorite.
        FavoritesChangeQueueManager queueManager = new FavoritesChangeQueueManager();

        if (addClass) {
            queueManager.Add("A", fc);
        } else {
            queueManager.Add("D", fc);
        }

        if (addInstructor) {
            queueManager.Add("A", instructor);
        }

        // start the service to update the favs in the web.
        Intent intent = new Intent(App.AppContext(), UpdateFavoritesService.class);
        App.AppContext().startService(intent);

    }


    /**
     * Turns a semicolon-separated list into bulleted table rows. "<br/>" becomes a line break
     * inside a row, so "Towel;Water<br/>bottle" makes two rows, "Towel" and a two-line "Water /
     * bottle".
     */
    private void SetwhatToBring(String whatToBring, TableLayout tbl) {
        String formattedWhatToBring = whatToBring.replace("<br/>", "\n");
        // String.split drops trailing empty pieces, so "Towel;" gives one row, but a leading ";"
        // gives an empty first row with a bullet only.
        String[] whatToBringSplit=formattedWhatToBring.split(";");

        TextView uiView;
        TextView textView;

        // Clears old rows because LoadData runs on every resume; without this the list would
        // repeat.
        tbl.removeAllViews();

        // setup whatToBring formatting.
        tbl.setStretchAllColumns(false);
        tbl.setColumnStretchable(0, false);
        // insert table rows and show them.
        for (int i=0; i< whatToBringSplit.length; i++) {
            TableRow.LayoutParams rp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams rpBullet = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams rpText = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow tr = new TableRow(getActivity());
            tr.setLayoutParams(rp);
            uiView = new TextView(getActivity());
            // Bullets get IDs 0, 1, 2 and text cells 200, 201, 202, so the two columns do not
            // share IDs while a list has fewer than 200 rows.
            uiView.setId(i);
            uiView.setText("\u25CF");
            uiView.setPadding(0,0,5,0);
            uiView.setGravity(Gravity.LEFT);
            uiView.setLayoutParams(rpBullet);

            textView = new TextView(getActivity());
            textView.setId(i+200);
            textView.setText(whatToBringSplit[i].trim());
            textView.setPadding(0,0,5,0);
            textView.setGravity(Gravity.LEFT);
            textView.setLayoutParams(rpText);

            tr.addView(uiView);
            tr.addView(textView);

            tbl.addView(tr, rp);
        }
    }

    /**
     * Order of checks: data connection, then the canReserveOrCancel gate, then cancelled classes
     * go to the pass list and live classes open the reservation dialog.
     */
    private void ReserveClick(){
        // no available connection, warn user.
        if (!com.garrorex.lib.Lib.WarnIfNoConnection())
            return;

        // Set true only by CheckAvailibility, so taps before that check finishes, or in any
        // blocked state, do nothing.
        if (!canReserveOrCancel) {
            return;
        }

        if (classCancelled) {
            // bring up reservation view
            Intent intent = new Intent(getActivity(), ReservationPassListActivity.class);
            // For a cancelled class the user is sent to the list of reservation passes instead of
            // the reservation dialog.
            getActivity().startActivity(intent);
        } else {
            // no available connection, warn user.
            if (!com.garrorex.lib.Lib.WarnIfNoConnection())
                return;

            if (haveReservation) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_cancelreservation", "");
            } else {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_classdetails), "classdetails_reservespot", "");
            }

            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The second argument is true when a new reservation is wanted. conflictClass may be
            // null when no clash was found.
            ClassReservationDialog dlg = ClassReservationDialog.newInstance(ClassDetail, !haveReservation, conflictClass);

            // request code 1 cancels the existing reservation, 0 makes a new one.
            dlg.setTargetFragment(this, haveReservation ? 1 : 0);

            dlg.show(fm, null);
        }
    }



    /**
     * Step two, we need to find out if they want a reminder for this class.
     * if they want a reminder, we need to see if we have write permissions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or dismissed dialogs return a non-OK result, and nothing happens.
        if(resultCode != Activity.RESULT_OK)
            return;

        // no available connection, warn user.
        if (!com.garrorex.lib.Lib.WarnIfNoConnection())
            return;

        switch (requestCode)
        {
            case 0:
                // Reset first so a calendar choice from an earlier reservation does not carry
                // over.
                addToCalendar = false;

                if (data != null) {
                    addToCalendar = data.getBooleanExtra("AddToCalendar", false);
                }

                // make the reservation only if they don't want to add to calendar or have permissions to do so.
                if (addToCalendar) {
                    // check if we have calendar read/write premissions
                    int writeCalandarPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR);

                    // With permission already granted the reservation proceeds at once; otherwise
                    // the activity prompts with code 0 and the answer comes back through
                    // OnPermessionPromptResult.
                    if (writeCalandarPermission == PackageManager.PERMISSION_GRANTED) {
                        // make reservattion if granted premisisons
                        MakeTheReservation();
                    }
                    else {
                        ((BaseActivity)getActivity()).PromptForPermission(thisFragment, android.Manifest.permission.WRITE_CALENDAR, false, 0);
                    }
                } else {
                    MakeTheReservation();
                }
                break;
            case 1:
                // cancel reservation
                ReservationPass rp = new ReservationPasses().get(ReservationPass.TYPE_CLASS, ClassDetail.classScheduleId());
                if (rp != null) {
                    new CancelReservation().execute(rp.reservationId);
                }
                break;

        }
    }

    /**
     * Step four, we need to verify the user allowed write permissions.
     * If yes, we continue to make reservation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. Granted or denied, the reservation is still made; a
        // denial, or empty results from a dismissed request, only drops the calendar step.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    // Make the reservations
                    MakeTheReservation();

                } else {

                    // permission denied, continue but prevent from adding items to calendar.
                    addToCalendar = false;
                    MakeTheReservation();
                }
                return;
            }
        }
    }

    /**
     * Same outcome as onRequestPermissionsResult: always reserve, and skip the calendar entry when
     * permission was refused.
     */
    @Override
    public void OnPermessionPromptResult(boolean status, int code) {
        if (status) {
            // permission was granted
            // Make the reservations
            MakeTheReservation();
        } else {
            // permission denied, continue but prevent from adding items to calendar.
            addToCalendar = false;
            MakeTheReservation();
        }
    }


    /**
     * Step 3 or 5.
     * We have cleared the permisison part. We are good to make the reservation.
     */
    private void MakeTheReservation()
    {
        // Runs the MakeReservation task for ClassDetail. addToCalendar must be settled before this
        // call because onPostExecute reads it.
        new MakeReservation().
                execute(ClassDetail);
    }


    /**
     * Make the reservation
     */
    private class MakeReservation extends AsyncTask<AerobicClass, Void, ApiCallResults> {

        /**
         * Field initializers run when the task is built on the main thread, capturing the conflict
         * ID and the current label so onPostExecute can restore them.
         */
        int ReservationIdToCancel = reservationConflictId;
        int prevMessageColor = tvReserve.getCurrentTextColor();
        String prevMessageText = tvReserve.getText().toString();
        @Override
        protected void onPreExecute() {
            // Shows the "Checking" text while the request runs; onPostExecute puts the previous
            // label back before acting on the result.
            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
            tvReserve.setText(MSG_CHECKING);
        }
        @Override
        protected ApiCallResults doInBackground(AerobicClass... params) {
            Lib lib = new Lib();
            ArrayList<ClassReservation> results = new ArrayList<>();
            boolean cancelSpot = false;

            // A nonzero conflict ID sets cancelSpot, so CreateClassReservation is asked to release
            // the clashing spot as part of this reservation.
            if (ReservationIdToCancel != 0) {
                cancelSpot = true;
            }

            ApiCallResults apiResults = lib.CreateClassReservation(App.AppContext(), params[0].classScheduleId(), cancelSpot);
            if (apiResults.Success) {
                ClassReservation r = (ClassReservation) apiResults.Data;
                // On ErrorID 0 or -2 the server's reservations are fetched and the stored passes
                // replaced, then the widget is refreshed. Errors during this refresh are swallowed
                // and the API result is still returned.
                if (r.ErrorID == -2 || r.ErrorID == 0) {
                    // use was successful, update the reservations list.
                    try {
                        results = lib.GetClassReservations(App.AppContext());
                        if (results != null) {
                            ReservationPasses rl = new ReservationPasses();
                            // Clearing before adding makes the stored list match the server, so
                            // reservations cancelled elsewhere drop out.
                            rl.removeAll(); // reset before adding
                            int len = results.size();
                            for (int i = 0; i < len; i++) {
                                ClassReservation r2 = results.get(i);
                                ReservationPass rp = new ReservationPass(ReservationPass.TYPE_CLASS, r2.ReserveDate.getTime(), r2.ClassSchedulesID, "", r2.ClassID, r2.ClassReservationID, r2.IsCancelledClass, r2.ClubID);
                                rl.add(rp);
                            }
                            // store data for later use.
                            rl.Save();

                            LAFWidget.update();
                        }
                    } catch (Exception ex) {
                    }

                }
            }
            return apiResults;
        }
        @Override
        protected void onPostExecute(ApiCallResults result) {
            tvReserve.setTextColor(prevMessageColor);

            // A remembered conflict message is shown again as HTML, because the text captured in
            // prevMessageText is plain and has lost its colour.
            if (prevConflictMsg.length() == 0) {
                tvReserve.setText(prevMessageText);
            } else {
                tvReserve.setText(Html.fromHtml(prevConflictMsg));
            }

            if (result.Success) {
                ClassReservation seat = (ClassReservation)result.Data;
                // A negative ErrorID selects a case: -1 and -2 reload the view (-1 also shows the
                // server message), -3 marks the class full, -4 reopens the dialog, -5 and -6 show
                // the message, and any other negative value does nothing.
                if(seat.ErrorID < 0) {
                    switch (seat.ErrorID) {
                        case -1:
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            LoadData();
                            break;
                        case -2:
                            LoadData();
                            break;
                        case -3:
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            // Shows the full label and gray icon but leaves canReserveOrCancel
                            // unchanged.
                            tvReserve.setText(MSG_CLASS_IS_FULL);
                            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.noticeTextColor));
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                            break;
                        case -4:
                            // With no conflictClass from an earlier availability check there is
                            // nothing to swap, so the server's message is shown.
                            if (conflictClass == null) {
                                Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Case -4 reopens the reservation dialog with the conflicting class,
                            // moved to the reserve date the server returned.
                            conflictClass.setStartTm(seat.ReserveDate.getTime());
                            ClassReservationDialog dlg = ClassReservationDialog.newInstance(ClassDetail, !haveReservation, conflictClass);
                            dlg.setTargetFragment(FindClassDescriptionFragment.this, haveReservation ? 1 : 0);
                            dlg.show(fm, null);
                            break;
                        case -5:
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            break;
                        case -6:
                            Toast.makeText(getActivity(), result.Message, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    // if we want to add a reminder to calendar, then add it.
                    if (addToCalendar) {
                        // The calendar entry uses the calendar ID and reminder time from user
                        // preferences, the class start time and duration, and the club address
                        // with city and state as its location.
                        UserPreferences prefs = appUtil.GetUserPreferences(getActivity());
                        CalendarLib cl = new CalendarLib();
                        Date startTime = new Date(ClassDetail.getStartTm());
                        cl.AddAppointment(prefs.calendarId, ClassDetail.getClassName(), ClassDetail.getClassDescription(), club.getAddress() + " " + club.getCityState(), startTime, ClassDetail.getDuration(), false, prefs.calendarReminderTime, CalendarContract.Reminders.METHOD_ALERT);
                    }

                    // The stored passes are updated here on the main thread: the pass for a
                    // released conflicting reservation is removed and the new reservation added.
                    ReservationPasses rl = new ReservationPasses();

                    ClassReservation r2 = (ClassReservation)result.Data;
                    if (ReservationIdToCancel > 0) {
                        // remove cancelled pass from listing.
                        rl.removeReservationId(ReservationPass.TYPE_CLASS, ReservationIdToCancel);
                    }

                    ReservationPass rp = new ReservationPass(ReservationPass.TYPE_CLASS, r2.ReserveDate.getTime(), r2.ClassSchedulesID, "", r2.ClassID, r2.ClassReservationID, r2.IsCancelledClass, r2.ClubID);
                    rl.add(rp);

                    // store data for later use.
                    rl.Save();

                    try{
                        // set text message and make the reservation visible
                        if (result.Success && result.Message.length() == 0) {
                            tvReserve.setText(MSG_CANCEL_RESERVATION);
                            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
                            haveReservation = true;
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                        } else {
                            // there was an issue with this reservation.
                            Toast.makeText(App.AppContext(), result.Message, Toast.LENGTH_LONG).show();

                            // refresh public view.
                            LoadData();
                        }
                    } catch(Exception e) { }
                }
            } else {
                // A failed API call, as opposed to an error code from the server, is reported as a
                // network problem.
                Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            }
        }

    }




    /**
     * Cancels an existing class reservation
     */
    private class CancelReservation extends AsyncTask<Integer, Void, ApiCallResults> {
        /**
         * Captured when the task is built so the label can be restored after the "Canceling" text.
         */
        int prevMessageColor = tvReserve.getCurrentTextColor();
        String prevMessageText = tvReserve.getText().toString();

        @Override
        protected void onPreExecute() {
            tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
            tvReserve.setText(MSG_CANCELING);
        }

        @Override
        protected ApiCallResults doInBackground(Integer... params) {
            // Without a connection no request is made; the result has CallSuccess false, so
            // onPostExecute shows the network toast.
            if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
                ApiCallResults results = new ApiCallResults();
                results.Success = false;
                results.CallSuccess = false;
                results.CallMessage = "Check data connection.";
                return results;
            }

            Lib lib = new Lib();
            ApiCallResults results = lib.CancelClassReservation(App.AppContext(), params[0]);

            // if user had success, remove this cancelled one from the current reservation list.
            if (results.CallSuccess && results.Success) {
                try {
                    ReservationPasses rl3 = new ReservationPasses();
                    rl3.removeReservationId(ReservationPass.TYPE_CLASS, params[0]);

                    // store data for later use.
                    rl3.Save();
                } catch (Exception ex) { }
            }

            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            tvReserve.setTextColor(prevMessageColor);
            tvReserve.setText(prevMessageText);

            // CallSuccess separates a network failure from a refusal. Success clears
            // haveReservation and grays the icon; either way LoadData then redraws the block.
            if (result.CallSuccess) {
                if (result.Success) {
                    haveReservation = false;
                    imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                } else {
                    Toast.makeText(getActivity(), "Unable to cancel. Please try again later.", Toast.LENGTH_SHORT).show();
                }

                // update the view
                LoadData();
            } else {
                // update network error
                Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refreshes the stored reservations from the server, asks whether this class schedule has open
     * spots, then sets the reservation block and the gate and conflict fields from the answer.
     */
    private class CheckAvailibility extends AsyncTask<Integer, Void, ApiCallResults> {

        @Override
        protected ApiCallResults doInBackground(Integer... params) {

            // update reservationList.
            try {
                // The stored passes are refreshed first so the pass and conflict lookups in
                // onPostExecute see current data. Any failure here is ignored.
                ArrayList<ClassReservation> results = new Lib().GetClassReservations(App.AppContext());
                if (results != null) {
                    ReservationPasses rl = new ReservationPasses();
                    int len = results.size();
                    rl.removeAll(); // reset before adding
                    for (int i = 0; i < len; i++) {
                        ClassReservation r2 = results.get(i);
                        ReservationPass rp = new ReservationPass(ReservationPass.TYPE_CLASS, r2.ReserveDate.getTime(), r2.ClassSchedulesID, "", r2.ClassID, r2.ClassReservationID, r2.IsCancelledClass, r2.ClubID);
                        rl.add(rp);
                    }
                    // store data for later use.
                    rl.Save();
                    LAFWidget.update();
                }
            } catch (Exception ex) {
            }

            // The availability request runs even when the refresh above failed.
            Lib lib = new Lib();
            return lib.ReserveClassCheckAvailable(App.AppContext(), params[0]);
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {
            ReservationPasses rl = new ReservationPasses();
            final Context activity = getActivity();
            // If the fragment has been detached there are no views to update, so the result is
            // dropped.
            if(activity == null)
                return;
            // Class start at the club in UTC, the time used to look for another reservation at the
            // same moment.
            long classTimeAtClubUTC = clubDb.GetClassTimeAtClubUTC(ClassDetail.getClubID(), ClassDetail.getStartTm());

            // Defaults used when the call succeeded but Success is false. Capacity 0 then sends
            // the flow to the hidden-block branch unless a pass for this class exists.
            ClassAvailableToReserve avail = new ClassAvailableToReserve();
            avail.AvailSpots = -1;
            avail.Capacity = 0;

            if (result.CallSuccess) {
                if (result.Success) {
                    avail = (ClassAvailableToReserve)result.Data;
                }

                prevConflictMsg = "";

                ReservationPass pass = null;

                // The checks run in order: an existing pass for this schedule wins; then capacity
                // below 0 shows cancelled; capacity 0 hides the block; open spots allow reserving;
                // anything else is full. For example capacity 20 with 0 spots shows "Class is
                // full".
                if((pass = rl.get(ReservationPass.TYPE_CLASS, ClassDetail.classScheduleId())) != null) {
                    reservationBlock.setVisibility(View.VISIBLE);
                    haveReservation = true;
                    if (!classCancelled) {
                        tvReserve.setText(MSG_CANCEL_RESERVATION);
                        tvReserve.setTextColor(activity.getResources().getColor(R.color.laf_link));
                        canReserveOrCancel = true;
                        imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                    } else {
                        tvReserve.setText(MSG_RESERVATION_CANCELLED);
                        tvReserve.setTextColor(activity.getResources().getColor(R.color.laf_link));
                        canReserveOrCancel = true;
                    }

                } else if (avail.Capacity < 0) {
                    reservationBlock.setVisibility(View.VISIBLE);
                    tvReserve.setText(MSG_CANCELLED);
                    tvReserve.setTextColor(activity.getResources().getColor(R.color.noticeTextColor));
                    canReserveOrCancel = false;

                } else if (avail.Capacity == 0) {
                    // hide controls
                    reservationBlock.setVisibility(View.GONE);
                    canReserveOrCancel = false;

                } else if (avail.AvailSpots > 0) {
                    reservationBlock.setVisibility(View.VISIBLE);
                    //If they have a reservation already then make sure the reservation times don't conflict with other classes
                    if (rl.timeReserved(ReservationPass.TYPE_CLASS, classTimeAtClubUTC)) {
                        ReservationPass tmpFind = rl.getReservationAtTime(ReservationPass.TYPE_CLASS, classTimeAtClubUTC);
                        if (tmpFind != null) {
                            conflictClass = clubDb.getClassScheduleByClassScheduleID(tmpFind.id);
                            String tmpClassName = conflictClass.getClassName();
                            String tmpClassTime = conflictClass.getLongDayTime();
                            String tmpClubName = conflictClass.getclubname();

                            // there is a conflict. mark as true
                            reservationBlock.setVisibility(View.VISIBLE);
                            reservationConflictMsg = MSG_RESERVATION_CONFLICT2.replace("%classname%", tmpClassName).replace("%classtime%", tmpClassTime).replace("%clubname%", tmpClubName);
                            prevConflictMsg = reservationConflictMsg;
                            tvReserve.setText(Html.fromHtml(reservationConflictMsg));
                            tvReserve.setTextColor(activity.getResources().getColor(R.color.laf_link));
                            // The clash still lets the user tap: the dialog gets conflictClass and
                            // the reservation releases the old spot.
                            canReserveOrCancel = true;
                            reservationConflict = true;
                            reservationConflictId = tmpFind.reservationId;
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                        } else {
                            // A time is reported as taken but no pass could be found, so only the
                            // generic conflict text is shown and tapping is blocked.
                            reservationBlock.setVisibility(View.VISIBLE);
                            tvReserve.setText(MSG_RESERVATION_CONFLICT);
                            tvReserve.setTextColor(activity.getResources().getColor(R.color.noticeTextColor));
                            imgReserve.setImageResource(R.drawable.reserve_cycle_class);
                            canReserveOrCancel = false;
                        }
                    } else {
                        // setup users option to reserve or not reserve spot.
                        tvReserve.setTextColor(activity.getResources().getColor(R.color.laf_link));
                        canReserveOrCancel = true;

                        // get the plural version of text
                        if (avail.AvailSpots > 1) {
                            tvReserve.setText(MSG_MAKE_RESERVATION.replace("%available", Integer.toString(avail.AvailSpots)).replace("%capacity", Integer.toString(avail.Capacity)));
                        } else {
                            tvReserve.setText(MSG_MAKE_RESERVATION.replace("Spots", "Spot").replace("%available", Integer.toString(avail.AvailSpots)).replace("%capacity", Integer.toString(avail.Capacity)));
                        }

                        // The coach mark is shown when a spot can be reserved; any failure there
                        // is ignored.
                        try {
                            CoachMarkLib.ShowCoachMark(getActivity(), "ClassDetailReserve");
                        } catch (Exception ex) { }
                    }
                } else {
                    // Positive capacity with zero or fewer spots: full, and taps are blocked.
                    reservationBlock.setVisibility(View.VISIBLE);
                    tvReserve.setText(MSG_CLASS_IS_FULL);
                    tvReserve.setTextColor(getActivity().getResources().getColor(R.color.noticeTextColor));
                    canReserveOrCancel = false;
                    imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
                }

            } else {
                // Network error, show the reserve option anyway.
                reservationBlock.setVisibility(View.VISIBLE);
                tvReserve.setText(MSG_MAKE_RESERVATION2);
                tvReserve.setTextColor(getActivity().getResources().getColor(R.color.laf_link));
                canReserveOrCancel = true;
                imgReserve.setImageResource(R.drawable.reserve_cycle_class_gray);
            }
        }
    }

    /**
    * gets thumbnail image for video.
    */
    private class GetThumbnail extends AsyncTask<String, Void, Bitmap> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work, so the play icon follows the download result.
         */
        boolean success = false;
        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);

                // Reads the image directly from the URL stream; any exception returns null with
                // success false.
                Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                success = true;
                return bmp;
            } catch (Exception ex) {
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // show the image
            try {
                // The thumbnail is shown even when the bitmap is null, but the play icon only
                // after a successful download.
                imgThumbnail.setImageBitmap(result);
                if (success) {
                    imgPlayVideo.setVisibility(View.VISIBLE);
                }
                imgThumbnail.setVisibility(View.VISIBLE);


                // The play handler is attached only after the thumbnail load, so taps on the frame
                // before then do nothing.
                rlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLib.TrackScreenEvent("ClassDetails_PlayVideo");
                        try{
                            // Opens the video in the standalone YouTube player, using the API key
                            // from resources and the class's YouTube ID.
                            Intent intent =
                                    YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey), classSelected._youtubeID);
                            startActivity(intent);
                        } catch(Exception e) {
                            // A missing launch intent for the YouTube app package means it is
                            // absent or disabled; otherwise the failure is reported as a network
                            // problem.
                            if(getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") == null) {
                                Toast.makeText(getActivity(), "The YouTube player is not currently installed or is disabled.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Unable to play video at this time. Check to see that you have a network connection.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

}
