/*
 * Turns a list of VIP guests into rows, reusing row views through a ViewHolder, and looks up each
 * guest's club by ClubID in the club database opened at construction. The adapter keeps the same
 * list it passes to ArrayAdapter, so removeGuest edits the data both of them read and then
 * refreshes the view.
 */
package com.garrorex.garrorex.guests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.VIPGuestBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the VIP guest list: guest name, the club of the pass and the pass expiration date.
 */
public class GuestsAdapter extends ArrayAdapter<VIPGuestBasic> {

    private Context context;
    private int layoutId;
    /**
     * The same list object given to the superclass, so a change here is what ArrayAdapter shows
     * after notifyDataSetChanged.
     */
    private ArrayList<VIPGuestBasic> guests;
    private ClubDBOpenHelper clubDB;

    public GuestsAdapter(Context context, int layoutId, ArrayList<VIPGuestBasic> guests) {
        super(context, layoutId, guests);
        this.context = context;
        this.layoutId = layoutId;
        this.guests = guests;

        // Opened once for the adapter's lifetime; getView reads from it for every row.
        clubDB = ClubDBOpenHelper.getInstance(context);
        clubDB.open();
    }

    public VIPGuestBasic get(int position) {
        return guests.get(position);
    }

    /**
     * Removes the guest with this id from the list shown.
     */
    public void removeGuest(int guestID) {
        // Only the first guest with a matching id is removed; the view is refreshed even when none
        // matched.
        for (int i = 0; i < guests.size(); i++) {
            if (guests.get(i).GuestID == guestID) {
                guests.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // A new row caches its three views in a holder stored as the tag, so a recycled row skips
        // findViewById.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.txtGuestName = (TextView) rowView.findViewById(R.id.txtGuestName);
            holder.txtGuestClub = (TextView) rowView.findViewById(R.id.txtGuestClub);
            holder.txtGuestExpires = (TextView) rowView.findViewById(R.id.txtGuestExpires);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        VIPGuestBasic guest = guests.get(position);
        // Each name is trimmed before joining, so padded API values give a single space between
        // the names.
        holder.txtGuestName.setText(guest.FirstName.trim() + " " + guest.LastName.trim());

        Club club = null;
        try {
            // A lookup that fails or finds nothing leaves the club column blank.
            club = clubDB.getClubByClubID(guest.ClubID);
        } catch (Exception ex) {
        }
        holder.txtGuestClub.setText(club == null ? "" : club.getDescription());

        // The API sends year 1 for a pass that has no expiration date yet.
        Calendar expires = Calendar.getInstance();
        if (guest.ExpireDate != null)
            expires.setTime(guest.ExpireDate);
        // Year 1 or earlier, or no date at all, leaves the expiry text empty instead of showing a
        // placeholder date.
        if (guest.ExpireDate == null || expires.get(Calendar.YEAR) <= 1) {
            holder.txtGuestExpires.setText("");
        } else {
            // The date is formatted as month/day/year and placed in the guests_passExpires string.
            holder.txtGuestExpires.setText(context.getString(R.string.guests_passExpires,
                    new SimpleDateFormat("MM/dd/yyyy").format(guest.ExpireDate)));
        }

        return rowView;
    }

    static class ViewHolder {
        TextView txtGuestName;
        TextView txtGuestClub;
        TextView txtGuestExpires;
    }
}
