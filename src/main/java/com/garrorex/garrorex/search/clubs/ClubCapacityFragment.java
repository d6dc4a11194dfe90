/*
 * Shows a screen of seven day-by-day bar graphs of hourly club capacity. onCreateView inflates the
 * layout, sets the action bar subtitle, and binds one GraphView field per day. It then calls
 * showBarChart to fill every graph. showBarChart builds one hard-coded series and one label list
 * and gives the same pair to all seven graphs. The fields must be bound before showBarChart runs,
 * because it calls methods on each of them.
 */
package com.garrorex.garrorex.search.clubs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.rensavia.graphview.GraphView;
import com.rensavia.graphview.Series;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ClubCapacityFragment extends Fragment {

    /**
     * Set in onCreateView from the inflated layout and used only by showBarChart. The same holds
     * for the six fields below it.
     */
    GraphView graphViewSunday;
    GraphView graphViewMonday;
    GraphView graphViewTuesday;
    GraphView graphViewWednesday;
    GraphView graphViewThursday;
    GraphView graphViewFriday;
    GraphView graphViewSaturday;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, so the
        // fragment object is reused rather than recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment framework attaches
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.club_capacity_fragment, container, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle( getResources().getString(R.string.pageTitle_Login));

        graphViewSunday = (GraphView) view.findViewById(R.id.sundayGraph);
        graphViewMonday = (GraphView) view.findViewById(R.id.mondayGraph);
        graphViewTuesday = (GraphView) view.findViewById(R.id.tuesdayGraph);
        graphViewWednesday = (GraphView) view.findViewById(R.id.wednesdayGraph);
        graphViewThursday = (GraphView) view.findViewById(R.id.thursdayGraph);
        // The layout id is used exactly as it is spelled in the resources.
        graphViewFriday = (GraphView) view.findViewById(R.id.firdayGraph);
        graphViewSaturday = (GraphView) view.findViewById(R.id.saturdayGraph);



        // Must run after all seven findViewById calls above, since showBarChart dereferences each
        // graph field.
        showBarChart();
        Lib.HideKeyboard(view);
        return view;
    }
    /**
     * Builds one series of fifteen points, one per hour from 5 to 19 on a 24-hour x axis. Each
     * point is labelled with its 12-hour form. The same series and x-axis label list are then
     * configured on each day's graph with a 0 to 100 y range.
     */
    private void showBarChart(){
        Series series1 = new Series();
        series1.addPoint(5,15,"5");
        series1.addPoint(6,61,"6");
        series1.addPoint(7,35,"7");
        series1.addPoint(8,34,"8");
        series1.addPoint(9,37,"9");
        series1.addPoint(10,30,"10");
        series1.addPoint(11,57,"11");
        series1.addPoint(12,44,"12");
        // From here the labels switch to 12-hour form: x 13 is labelled "1", and so on up to x 19
        // labelled "7".
        series1.addPoint(13,46,"1");
        series1.addPoint(14,42,"2");
        series1.addPoint(15,46,"3");
        series1.addPoint(16,76,"4");
        series1.addPoint(17,81,"5");
        series1.addPoint(18,82,"6");
        series1.addPoint(19, 27, "7");

        series1.setLineWidth(4);
        series1.setColor(Color.parseColor("#FF0000FF"));

        // Holds fifteen entries, one for each point above. Even hours get a text label and odd
        // hours an empty string, so the axis shows a label only every two hours: x 6 is "6am", x
        // 12 is "Noon", x 18 is "6pm".
        ArrayList<String> xLable = new ArrayList<String>();
        xLable.add("");
        xLable.add("6am");
        xLable.add("");
        xLable.add("8am");
        xLable.add("");
        xLable.add("10am");
        xLable.add("");
        xLable.add("Noon");
        xLable.add("");
        xLable.add("2pm");
        xLable.add("");
        xLable.add("4pm");
        xLable.add("");
        xLable.add("6pm");
        xLable.add("");

        // The same series1 and xLable objects are handed to each of the seven graphs instead of
        // separate copies.
        graphViewSunday.AddSeries(series1);
        graphViewSunday.setXAxisLabels(xLable);
        graphViewSunday.setXAxisTitle("");
        graphViewSunday.setYAxisTitle("");
        graphViewSunday.setLabelXAxis(true);
        graphViewSunday.setLabelYAxis(false);
        graphViewSunday.setHorizontalLinesPerIn(7);
        graphViewSunday.setHorizontalGridLines(true);
        graphViewSunday.addYAxisLabel("0");
        graphViewSunday.addYAxisLabel("50%");
        graphViewSunday.addYAxisLabel("100%");
        // The y maximum of 100 matches the "100%" label, so point values read as percentages; the
        // largest value, 82 at x 18, stays below the top.
        graphViewSunday.setYMax(100);
        graphViewSunday.setLabelYAxis(true);
        // invalidate asks Android to redraw the view with the settings just applied.
        graphViewSunday.invalidate();

        graphViewMonday.AddSeries(series1);
        graphViewMonday.setXAxisLabels(xLable);
        graphViewMonday.setXAxisTitle("");
        graphViewMonday.setYAxisTitle("");
        graphViewMonday.setLabelXAxis(true);
        graphViewMonday.setLabelYAxis(false);
        graphViewMonday.setHorizontalLinesPerIn(7);
        graphViewMonday.setHorizontalGridLines(true);
        graphViewMonday.addYAxisLabel("0");
        graphViewMonday.addYAxisLabel("50%");
        graphViewMonday.addYAxisLabel("100%");
        graphViewMonday.setYMax(100);
        graphViewMonday.setLabelYAxis(true);
        graphViewMonday.invalidate();

        // Wednesday is configured before Tuesday. Each block only touches its own graph, so the
        // order does not change what any graph shows.
        graphViewWednesday.AddSeries(series1);
        graphViewWednesday.setXAxisLabels(xLable);
        graphViewWednesday.setXAxisTitle("");
        graphViewWednesday.setYAxisTitle("");
        graphViewWednesday.setLabelXAxis(true);
        graphViewWednesday.setLabelYAxis(false);
        graphViewWednesday.setHorizontalLinesPerIn(7);
        graphViewWednesday.setHorizontalGridLines(true);
        graphViewWednesday.addYAxisLabel("0");
        graphViewWednesday.addYAxisLabel("50%");
        graphViewWednesday.addYAxisLabel("100%");
        graphViewWednesday.setYMax(100);
        graphViewWednesday.setLabelYAxis(true);
        graphViewWednesday.invalidate();

        graphViewTuesday.AddSeries(series1);
        graphViewTuesday.setXAxisLabels(xLable);
        graphViewTuesday.setXAxisTitle("");
        graphViewTuesday.setYAxisTitle("");
        graphViewTuesday.setLabelXAxis(true);
        graphViewTuesday.setLabelYAxis(false);
        graphViewTuesday.setHorizontalLinesPerIn(7);
        graphViewTuesday.setHorizontalGridLines(true);
        graphViewTuesday.addYAxisLabel("0");
        graphViewTuesday.addYAxisLabel("50%");
        graphViewTuesday.addYAxisLabel("100%");
        graphViewTuesday.setYMax(100);
        graphViewTuesday.setLabelYAxis(true);
        graphViewTuesday.invalidate();

        graphViewThursday.AddSeries(series1);
        graphViewThursday.setXAxisLabels(xLable);
        graphViewThursday.setXAxisTitle("");
        graphViewThursday.setYAxisTitle("");
        graphViewThursday.setLabelXAxis(true);
        graphViewThursday.setLabelYAxis(false);
        graphViewThursday.setHorizontalLinesPerIn(7);
        graphViewThursday.setHorizontalGridLines(true);
        graphViewThursday.addYAxisLabel("0");
        graphViewThursday.addYAxisLabel("50%");
        graphViewThursday.addYAxisLabel("100%");
        graphViewThursday.setYMax(100);
        graphViewThursday.setLabelYAxis(true);
        graphViewThursday.invalidate();

        graphViewFriday.AddSeries(series1);
        graphViewFriday.setXAxisLabels(xLable);
        graphViewFriday.setXAxisTitle("");
        graphViewFriday.setYAxisTitle("");
        graphViewFriday.setLabelXAxis(true);
        graphViewFriday.setLabelYAxis(false);
        graphViewFriday.setHorizontalLinesPerIn(7);
        graphViewFriday.setHorizontalGridLines(true);
        graphViewFriday.addYAxisLabel("0");
        graphViewFriday.addYAxisLabel("50%");
        graphViewFriday.addYAxisLabel("100%");
        graphViewFriday.setYMax(100);
        graphViewFriday.setLabelYAxis(true);
        graphViewFriday.invalidate();

        graphViewSaturday.AddSeries(series1);
        graphViewSaturday.setXAxisLabels(xLable);
        graphViewSaturday.setXAxisTitle("");
        graphViewSaturday.setYAxisTitle("");
        graphViewSaturday.setLabelXAxis(true);
        graphViewSaturday.setLabelYAxis(false);
        graphViewSaturday.setHorizontalLinesPerIn(7);
        graphViewSaturday.setHorizontalGridLines(true);
        graphViewSaturday.addYAxisLabel("0");
        graphViewSaturday.addYAxisLabel("50%");
        graphViewSaturday.addYAxisLabel("100%");
        graphViewSaturday.setYMax(100);
        graphViewSaturday.setLabelYAxis(true);
        graphViewSaturday.invalidate();
    }
}
