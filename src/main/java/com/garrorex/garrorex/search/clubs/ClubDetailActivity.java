/*
 * Builds the club detail screen: it reads the club id and coordinates from the intent, titles the
 * action bar from the club database, and wires a four-page ViewPager to the TabLayout.
 * SectionsPagerAdapter creates each page for the same club id; only the Details page gets the
 * coordinates. goToTab switches pages, both for the starting tab and when ClubDetailsFragment
 * calls it, and the favorite star toggles the club in the AppUtil favorites.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.App;
import com.BaseNonFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.lafitnesslib.R;

/**
 * ClubDetailActivity
 * <p/>
 * One club in four tabs: Details, Hours, Classes and Trainers. The club id comes as the
 * "selectedClub" string extra. The first tab shown is "deeplinktab" (int) when "deeplink" is set,
 * else "ClubDetailsTab" (a Const.ClubDetailsTab* string), else Details.
 *
 * @see BaseNonFragmentActivity
 */
public class ClubDetailActivity extends BaseNonFragmentActivity implements ClubDetailsFragment.GoToTabInterface {

    private ViewPager viewPager;
    private TabLayout tabs;
    private String clubID;
    private double latitude;
    private double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_clubdetail);

        Intent intent = getIntent();
        clubID = intent.getStringExtra(Const.clubSelection);
        latitude = intent.getDoubleExtra(Const.latitude, 0);
        // Missing coordinates default to 0 and are passed unchanged to the Details page.
        longitude = intent.getDoubleExtra(Const.longitude, 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();
            // If the club is not found, the action bar keeps its default title.
            Club club = db.getClubByClubID(clubID);
            if (club != null)
                actionBar.setTitle(club.getDescription());
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager_Search);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // A limit of 3 keeps all four pages alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        // Only on first creation; after recreation the pager keeps the page it had.
        if (savedInstanceState == null) {
            int tab = 0;
            try {
                // For example, a "ClubDetailsTab" of "2" opens Classes, while text that is not a
                // number throws and falls back to Details.
                if (intent.getBooleanExtra("deeplink", false))
                    tab = intent.getIntExtra("deeplinktab", 0);
                else if (intent.getStringExtra(Const.ClubDetailsTab) != null)
                    tab = Integer.parseInt(intent.getStringExtra(Const.ClubDetailsTab));
            } catch (Exception ex) {
                tab = 0;
            }
            goToTab(tab);
        }
    }

    /**
     * The favorite star, for a logged-in member, as on the class and instructor screens.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.club_favorite, menu);
        MenuItem favorite = menu.findItem(R.id.menu_SearchFavorite);
        // The star is hidden when no user is logged in, but it is still inflated so the menu has
        // the same shape.
        favorite.setVisible(new Lib().IsUserLoggedIn(this));
        // The filled icon is set only for a club already in favorites; otherwise the menu's own
        // icon stays.
        if (new AppUtil().GetFavoriteClubs().containsId(clubID))
            favorite.setIcon(R.drawable.favorite_on);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_SearchFavorite) {
            AppUtil appUtil = new AppUtil();
            // Checks the stored favorites each time, so the star and the toast follow the saved
            // list, not the icon.
            if (appUtil.GetFavoriteClubs().containsId(clubID)) {
                appUtil.RemoveFavoriteClub(clubID);
                item.setIcon(R.drawable.favorite_off);
                Toast.makeText(this, "Club removed from favorites", Toast.LENGTH_SHORT).show();
            } else {
                appUtil.AddFavoriteClub(clubID);
                item.setIcon(R.drawable.favorite_on);
                Toast.makeText(this, "Club added to favorites", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by ClubDetailsFragment: 2 for classes, 3 for trainers.
     */
    @Override
    public void goToTab(int tabIndex) {
        // Only indexes 0 to 3 match the four pages; for example, a deep link tab of 7 is ignored
        // and the first page stays.
        if (tabIndex >= 0 && tabIndex < 4)
            viewPager.setCurrentItem(tabIndex);
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 and any value outside 1 to 3 give the Details page, the only one that
            // gets the coordinates.
            switch (position) {
                case 1:
                    return ClubHoursFragment.newInstance(clubID);
                case 2:
                    return ClubClassesFragment.newInstance(clubID);
                case 3:
                    return ClubTrainersFragment.newInstance(clubID);
                default:
                    return ClubDetailsFragment.newInstance(clubID, latitude, longitude);
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the range check in goToTab and the titles below.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.clubDetail_tabDetails);
                case 1:
                    return getString(R.string.clubDetail_tabHours);
                case 2:
                    return getString(R.string.clubDetail_tabClasses);
                case 3:
                    return getString(R.string.clubDetail_tabTrainers);
            }
            // No title for positions outside the four tabs.
            return null;
        }
    }
}
