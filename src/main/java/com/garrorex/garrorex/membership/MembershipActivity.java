/*
 * Shows the Membership section as swipeable tabs, but only when a cached CustomerBasic exists. If
 * none exists, it starts CustomerInfoIntentService with StartIntent "MembershipProfile" and builds
 * no pages. preparePage fixes the tab count (three with training, two without), links the
 * ViewPager to the TabLayout, attaches analytics listeners to both, and attaches the adapter last.
 * The inner adapter reads the activity's tabCount, so tabCount must be set before setAdapter.
 */
package com.garrorex.garrorex.membership;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainingHistory;
import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

/**
 * MembershipActivity
 * <p/>
 * Hosts the Membership section tabs: Profile, Checkins and, for members with
 * training, Training. If no cached customer info exists, it asks
 * CustomerInfoIntentService to fetch it instead.
 *
 * @see BaseNonFragmentActivity
 */
public class MembershipActivity extends BaseNonFragmentActivity {

    private ViewPager viewPager;
    /**
     * The number of pages the adapter reports. It is 2 or 3 once preparePage runs and stays 0
     * until then.
     */
    private int tabCount;
    private CustomerBasic customerBasic;
    private ArrayList<TrainingHistory> history;
    private Util util;
    private SectionsPagerAdapter sectionsAdapter;
    TabLayout tabs;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.membership_fragment);
        util = new Util();
        // Reads the object saved under the key "CustomerBasic" through the application context. A
        // null result means nothing is cached yet.
        customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(),"CustomerBasic");

        if (customerBasic != null) {
            preparePage();
        } else {
            // In this branch preparePage is not called, so viewPager, tabs and sectionsAdapter all
            // remain null for this activity instance.
            Intent intent = new Intent(this, CustomerInfoIntentService.class);
            intent.putExtra("StartIntent", "MembershipProfile");
            startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void preparePage() {
        // HasTraining alone decides whether page 2, Training, exists. With tabCount set to 2,
        // getItem and getPageTitle are never asked for position 2.
        if (customerBasic.HasTraining) {
            tabCount=3;
        } else {
            tabCount=2;
        }
         // Declared final so the anonymous tab listener below can set the subtitle on it.
         final ActionBar actionBar = getSupportActionBar();

        viewPager = (ViewPager) findViewById(R.id.viewPager_Search);
        // This fires whenever the selected page changes, whether by swipe or by tab. Positions 0
        // to 2 each send their own analytics event, and other positions do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapProfileTab", "");
                        break;
                    case 1:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapCheckInHistoryTab", "");
                        break;
                    case 2:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapTrainingTab", "");
                        break;
                    default:
                        break;
                }
            }
        });

        tabs = (TabLayout) findViewById(R.id.tabs);
        // The ViewPager has no adapter yet at this point. TabLayout builds its tabs from
        // getPageTitle once setAdapter runs at the end of preparePage.
        tabs.setupWithViewPager(viewPager);

        // Unlike the page listener, this one also sets the action bar subtitle. A tab tap that
        // changes the page reaches both listeners, so each sends its analytics event.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapProfileTab", "");
                        actionBar.setSubtitle(getString(R.string.pageTitle_mProfile));
                        break;
                    case 1:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapCheckInHistoryTab", "");
                        actionBar.setSubtitle(getString(R.string.pageTitle_mCheckins));
                        break;
                    case 2:
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_tapTrainingTab", "");
                        actionBar.setSubtitle(getString(R.string.pageTitle_mTraining));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {  }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // There are at most three pages, so with a limit of 3 every page stays alive once it has
        // been created.
        viewPager.setOffscreenPageLimit(3);
        // The adapter is set last, after tabCount and both listeners are in place, so the first
        // page selection and the tab titles see a complete setup.
        viewPager.setAdapter(sectionsAdapter);
    }

    /**
     * Maps page positions 0, 1 and 2 to the profile, check-in history and training fragments. It
     * caches each fragment in an array so that repeated getItem calls for the same position return
     * the same object.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        Fragment[] fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Three slots match the largest possible tabCount, for positions 0 to 2.
            fragments = new Fragment[3];
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created once per page and reused afterwards.
            Fragment frag = new Fragment();

            switch (position) {
                case 0:
                    if (fragments[position] == null)
                        fragments[position] = new MembershipProfileFragment();
                    return fragments[position];
                case 1:
                    if (fragments[position] == null)
                        fragments[position] = new CheckinHistoryFragment();
                    return fragments[position];
                case 2:
                    if (fragments[position] == null)
                        fragments[position] = new MembershipTrainingFragment();
                    return fragments[position];

                default:
                    return frag;
            }
        }

        @Override
        public int getCount() {
            // Reads the outer activity's tabCount. A value of 2 leaves out the Training page.
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Profile";
                case 1:
                    return "Checkins";
                case 2:
                    return "Training";
            }
            // Positions past 2 have no title.
            return null;
        }
    }
}
