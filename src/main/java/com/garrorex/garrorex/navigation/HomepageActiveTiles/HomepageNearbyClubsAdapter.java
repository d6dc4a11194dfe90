/*
 * Binds a ranked list of clubs into rows showing description, spaced-out club type, address, rank
 * and distance. The widget builds the list and passes it in. onCreateViewHolder inflates each row
 * and attaches the click listener set earlier, so setOnItemClickListener must be called before
 * rows are created. For a club whose stored distance is 0, onBindViewHolder takes a location fix
 * from the GPSTracker built in the constructor and stores the computed distance back into the
 * club. The lat and lon fields keep the last fix across binds, so a later bind with no new fix
 * reuses it.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.Club;
import com.garrorex.app.ClubExtended;
import com.garrorex.app.GPSTracker;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.DistanceCalc;

import java.util.ArrayList;

public class HomepageNearbyClubsAdapter extends RecyclerView.Adapter<HomepageNearbyClubsAdapter.ViewHolder> {
    /**
     * Items supplied by the caller. The adapter writes computed distances into their Club objects
     * but never adds or removes items.
     */
    private ArrayList<ClubExtended> clubs;
    private Context context;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private GPSTracker gps;
    private DistanceCalc distanceCalc = new DistanceCalc();
    /**
     * Last known position, starting at 0,0. Only the pair 0,0 counts as having no fix.
     */
    private double lat;
    private double lon;

    /**
     * Caches the row's five text views so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView address;
        public TextView distance;
        public TextView rank;
        public TextView type;
        public ViewHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.textView_SearchDescription);
            type = (TextView) view.findViewById(R.id.txtClubType);
            address = (TextView) view.findViewById(R.id.textView_SearchAddress);
            distance = (TextView) view.findViewById(R.id.textView_SearchDistance);
            rank = (TextView) view.findViewById(R.id.textView_searchRank);
        }
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onLongClickListener) {
    }

    public interface OnClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * The GPSTracker is created once here and reused by every bind that needs a fix.
     */
    public HomepageNearbyClubsAdapter(Context context, ArrayList<ClubExtended> clubs) {
        this.context = context;
        this.clubs = clubs;
        gps = new GPSTracker(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.homepage_nearby_clubs_widget_row, parent, false);
        // The listener is attached at inflation time, so one set after rows exist reaches only
        // rows created afterwards.
        if(onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClubExtended item = clubs.get(position);
        holder.description.setText(clubs.get(position).club.getDescription());
        String type = item.club.getClubType();
        // A non-empty type is shown in the asset font with a space after each character, so "ABC"
        // becomes "A B C ". An empty type hides the view.
        if(type.length()>0) {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/poetica_chancery.ttf");
            holder.type.setTypeface(face);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < type.length(); i++) {
                sb.append(type.substring(i, i+1));
                sb.append(" ");
            }
            holder.type.setText(sb.toString());
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        holder.address.setText(clubs.get(position).club.getAddress());
        // Rank is the 1-based position given by the widget, so rank 3 shows as "3.".
        holder.rank.setText(String.valueOf(clubs.get(position).rank) + ".");
        // Visibility is reset first because a recycled row may have been hidden for an earlier
        // item.
        holder.distance.setVisibility(View.VISIBLE);
        // A distance of -1 hides the label, 0 means not yet computed, and any other value is shown
        // through getDistanceText.
        if (clubs.get(position).club.getDistance() == -1) {
            holder.distance.setVisibility(View.GONE);
        } else {
            if (clubs.get(position).club.getDistance() == 0) {
                if (gps.canGetLocation()) {
                    Location loc = gps.getLocation();
                    // GPS is stopped right after one read, so each bind takes a single reading.
                    gps.stopUsingGPS();
                    // A null location leaves the previous fix in lat and lon.
                    if (loc != null) {
                        lat = loc.getLatitude();
                        lon = loc.getLongitude();
                    }

                    if (lat != 0 || lon != 0) {
                        Club c = clubs.get(position).club;
                        // The computed distance is written back into the shared Club, so later binds
                        // of this item take the "already computed" branch. If there was never a fix,
                        // the view is hidden and the stored 0 is left so the next bind tries again.
                        c.setDistance(distanceCalc.calculateDistance2(lat, lon, clubs.get(position).club.getLatitude(), clubs.get(position).club.getLongitude()));
                        holder.distance.setText(clubs.get(position).club.getDistanceText());
                    } else {
                        holder.distance.setVisibility(View.GONE);
                    }
                } else {
                    holder.distance.setVisibility(View.GONE);
                }
            } else {
                holder.distance.setText(clubs.get(position).club.getDistanceText());
            }
        }
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing; for example, position 5 on a
     * list of 3 gives null.
     */
    public ClubExtended get(int position) {
        ClubExtended club = null;
        if(clubs.size() > 0) {
            if(position >= 0 && position < clubs.size()) {
                club = clubs.get(position);
            }
        }
        return club;
    }
}
