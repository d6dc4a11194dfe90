/*
 * RecyclerView adapter for the homepage nearby-classes tile that binds each
 * HomePageSuggestedClasses entry to a row showing class name, club name, start day and time, and
 * instructor. Rows are laid out horizontally by HomepageNearbyClassesWidget. A single click
 * listener is attached to every row when that row is created, and the widget maps the clicked view
 * back to an item through get.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.GPSTracker;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.DistanceCalc;
import com.garrorex.lib.G2DateLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomepageNearbyClassesAdapter extends RecyclerView.Adapter<HomepageNearbyClassesAdapter.ViewHolder> {
    private ArrayList<HomePageSuggestedClasses> classes;
    private GPSTracker gps;
    private DistanceCalc distanceCalc = new DistanceCalc();
    private double lat;
    private double lon;
    private Context context;
    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;

    @Override
    public int getItemCount() {
        return classes.size();
    }


    /**
     * Caches the row's four text views so that onBindViewHolder does not search the row again on
     * each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView clubAddress;
        public TextView clubCity;
        public TextView clubState;
        public TextView clubZip;
        public TextView distance;
        public TextView className;
        public TextView classTime;
        public TextView clubName;
        public TextView InstructorName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.tvClassName);
            classTime = (TextView) itemView.findViewById(R.id.tvClassTime);
            clubName = (TextView) itemView.findViewById(R.id.tvClubName);
            InstructorName = (TextView) itemView.findViewById(R.id.tvInstructorName);

        }
    }

    public HomepageNearbyClassesAdapter (Context context, ArrayList<HomePageSuggestedClasses> classes) {
        this.context = context;
        this.classes = classes;
        gps = new GPSTracker(context);
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing, for example when the position
     * is -1 because the clicked view is no longer a child.
     */
    public HomePageSuggestedClasses get(int position){
        if (classes.size() > 0) {
            if (position >= 0 && position < classes.size())
                return classes.get(position);
        }
        return null;
    }

    /**
     * The listener is stored and applied in onCreateViewHolder, so it reaches only rows created
     * after this call. Rows that already exist keep whatever listener they had.
     */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        onClickListener = clickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener longClickListener) {
    }

    public interface OnClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.homepage_nearby_classes_widget_row, parent, false);
        // Add a click listener to the view here
        if (onClickListener != null )
            v.setOnClickListener(onClickListener);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomePageSuggestedClasses classData = classes.get(position);
        holder.className.setText(classData.className);
        holder.clubName.setText(classData.clubName);
        // startTime is converted to a Date and shown as the full weekday plus 12-hour time, for
        // example "Tuesday 6:30 PM", in the default locale.
        Date classStart = G2DateLib.stringToDate(classData.startTime);
        SimpleDateFormat stringDate = new SimpleDateFormat("EEEE h:mm a");
        holder.classTime.setText(stringDate.format(classStart));
        holder.InstructorName.setText(classData.instructorName);


    }
}
