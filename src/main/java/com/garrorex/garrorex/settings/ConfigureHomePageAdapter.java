/*
 * RecyclerView adapter for the home-page card list that works directly on the list it is given, so
 * the caller and the adapter share one ArrayList of card ids. Each row shows the title at that id
 * in NavigationEnums.HomePageWidgetTitles and an icon chosen by matching the id to a
 * HomePageWidgets ordinal. add, move and remove edit the list and send the matching notify call,
 * so the RecyclerView animates the change; both add overloads refuse ids already present.
 */
package com.garrorex.garrorex.settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ConfigureHomePageAdapter extends RecyclerView.Adapter<ConfigureHomePageAdapter.ViewHolder> {


    public class ViewHolder extends RecyclerView.ViewHolder{
        public View layout;
        public ImageView ivIcon;
        public TextView tvTitle;
        public ViewHolder(View v){
            super(v);
            layout = v;
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }

    private LinearLayout btnFindClub;
    private LinearLayout btnFindClass;
    private LinearLayout btnPersonalTraining;
    private LinearLayout btnRacquetBall;
    private LinearLayout btnMembership;
    private LinearLayout btnCheckIn;
    private LinearLayout btnMessages;

    /**
     * The constructor replaces this initial list with the caller's list object itself.
     */
    private ArrayList<Integer> items = new ArrayList<Integer>();


    public ConfigureHomePageAdapter(ArrayList<Integer> myDataset){
        items = myDataset;
    }

    @Override
    public ConfigureHomePageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.configure_homepage_activity_item, parent, false);

        ViewHolder holder = new ViewHolder(v);

        holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        holder.tvTitle = (TextView)v.findViewById(R.id.tvTitle);


        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ConfigureHomePageAdapter.ViewHolder holder, int position) {

        // id must be a valid index into HomePageWidgetTitles, or binding throws.
        int id = items.get(position);
        String title = NavigationEnums.HomePageWidgetTitles[id];
        Drawable drawable = null;
        // An id with no matching case leaves drawable null, which clears the icon, so a recycled
        // row does not keep an old image.
        if(id == NavigationEnums.HomePageWidgets.CheckinHistory.ordinal())
            drawable = App.AppContext().getResources().getDrawable(R.drawable.qr_small);
        else if(id == NavigationEnums.HomePageWidgets.NearByClubs.ordinal())
            drawable = App.AppContext().getResources().getDrawable(R.drawable.find_club_small);
        else if(id == NavigationEnums.HomePageWidgets.NearByClasses.ordinal())
            drawable = App.AppContext().getResources().getDrawable(R.drawable.find_class_small);
        else if(id == NavigationEnums.HomePageWidgets.Reminders.ordinal())
            drawable = App.AppContext().getResources().getDrawable(R.drawable.myaccoount_small);
        else if(id == NavigationEnums.HomePageWidgets.Messages.ordinal())
            drawable = App.AppContext().getResources().getDrawable(R.drawable.messages_small);


        holder.ivIcon.setImageDrawable(drawable);
        holder.tvTitle.setText(title);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inserts at index only if o is absent: with [5,3], add(0,4) gives [4,5,3], while add(0,3)
     * changes nothing. index must lie between 0 and the list size.
     */
    public void add(int index, int o)
    {
        boolean exists = false;
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i) == o)
            {
                exists = true;
                break;
            }
        }

        if(!exists) {

            items.add(index, o);
            notifyItemInserted(index);
        }
    }

    /**
     * Appends only if absent: with [5,3], add(4) inserts at position 2 and notifies position 2.
     */
    public void add(int o)
    {
        boolean exists = false;
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i) == o)
            {
                exists = true;
                break;
            }
        }

        if(!exists) {

            items.add(items.size(), o);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Returns the live list, not a copy; the activity saves the card order from it.
     */
    public ArrayList getList(){
        return items;
    }

    /**
     * Removes, then reinserts: [5,3,4] with move(0,2) becomes [3,4,5]; equal positions leave the
     * list unchanged.
     */
    public void move(int oldPosition, int newPosition){
        if(oldPosition != newPosition) {
            int item = items.get(oldPosition);
            // Because the argument is a primitive int, ArrayList.remove removes by index, not by
            // value.
            items.remove(oldPosition);
            items.add(newPosition, item);
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    public void remove(int position) {
        // position must be in range, or ArrayList.remove throws an IndexOutOfBoundsException
        // before any notify is sent.
        items.remove(position);
        notifyItemRemoved(position);
    }

}
