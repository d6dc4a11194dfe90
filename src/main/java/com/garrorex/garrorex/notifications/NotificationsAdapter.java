/*
 * Binds locally stored Notification records to rows of the notifications list. Each row shows the
 * title, summary, a formatted date and an icon decoded from stored bytes, and deleted rows are
 * styled apart from active ones. The adapter keeps its own reference to the list and reads counts
 * and items from it. Remove and SetList change that list and then call notifyDataSetChanged so the
 * view redraws. The fragment reads rows through get and drops swiped rows through Remove.
 */
package com.garrorex.garrorex.notifications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<Notification> {

    private Context context;
    /**
     * The list actually shown; it can differ from the one given to the base class once SetList
     * replaces it.
     */
    private ArrayList<Notification> data;

    public NotificationsAdapter(Context context, ArrayList<Notification> data) {
        super(context, R.layout.notifications_list_row, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Reads the adapter's own list rather than the base class's, so the count follows SetList
        // and Remove.
        return data.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused, so every property below is set again on each call rather than
        // only when the row is first inflated.
        if(convertView == null)
            convertView = mInflater.inflate(R.layout.notifications_list_row, parent, false);

        //Set view tag as 0 if deleted, null otherwise
        if (data.get(position).Deleted == 1) {
            // The tag must be reset in both branches, or a recycled row from a deleted message
            // would keep its tag.
            convertView.setTag(0);
        } else {
            convertView.setTag(null);
        }


        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(data.get(position).Title);

        TextView txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
        txtMsg.setText(data.get(position).Summary);

        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        txtDate.setText(Lib.FormatDateLongMonthDay(data.get(position).CreateDt));

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        imageView.setVisibility(View.VISIBLE);

        // A null or zero-length icon falls back to the bundled icon; only a non-empty byte array
        // is decoded.
        if(data.get(position).Icon != null) {
            int length = data.get(position).Icon.length;
            if(length > 0)
            {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(data.get(position).Icon, 0, length));
            }
            else
            {
                imageView.setImageResource(R.drawable.notification_icon_5);
            }
        }
        else
        {
            imageView.setImageResource(R.drawable.notification_icon_5);
        }

        if(data.get(position).Viewed == 0) {
            // setImageAlpha only exists from Jelly Bean on, so older devices leave unread icons
            // unchanged.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setImageAlpha(255);
            }
        }

        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.row);
        // Deleted rows get the messageDeleted background with black text. Active rows get a
        // transparent background (colour 0), a bold title and date, and a CornflowerBlue date.
        if(data.get(position).Deleted == 1)
        {
            row.setBackgroundColor(context.getResources().getColor(R.color.messageDeleted));
            txtTitle.setTextColor(0xFF000000);
            txtMsg.setTextColor(0xFF000000);
        }
        else
        {
            row.setBackgroundColor(0);
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtDate.setTypeface(null, Typeface.BOLD);

            txtTitle.setTextColor(0xFF000000);
            txtDate.setTextColor(context.getResources().getColor(R.color.CornflowerBlue));
        }
        return convertView;
    }

    /**
     * Positions outside 0..size-1 return a fresh Notification instead of throwing, so callers
     * reading _id or NoticeId always get an object.
     */
    public Notification get(int position) {
        if(position >= 0 && position < data.size()) {
            return data.get(position);
        }
        else {
            return new Notification();
        }
    }

    /**
     * Linear scan by _id that removes only the first match and stops. If no row matches, the list
     * is untouched and no change is announced.
     */
    public void Remove(long msgid) {

        for(int i = 0; i < data.size(); i++) {
            if(data.get(i)._id == msgid) {
                data.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the backing list and redraws; the count from getCount then follows the new list.
     */
    public void SetList(ArrayList<Notification> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
