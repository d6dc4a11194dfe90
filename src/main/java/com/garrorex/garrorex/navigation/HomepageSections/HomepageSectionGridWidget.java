/*
 * Inflates the section grid layout and fills its GridView with the items HomepageLib returns for
 * this widget's sectionId. The column count is 3 when the user is logged in and 2 otherwise. init
 * loads the saved MyZone and CustomerBasic objects before draw runs. An empty CustomerBasic
 * replaces a missing saved one.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageSectionGridWidget extends LinearLayout {
    private Context context;
    FragmentActivity activity;
    private Lib lib;
    Util util;
    AppUtil appUtil;
    MyZone mz;
    CustomerBasic cust;
    ArrayList<HomePageParameter> homePageParameters;

    /**
     * Only the (Context, int) constructor sets this. Every other constructor draws section 0.
     */
    int sectionId=0;

    public HomepageSectionGridWidget(Context context) {
        super(context);
        init(context, null);
    }
    public HomepageSectionGridWidget(Context context, int sectionId) {
        super(context);
        // Must be assigned before init, because init calls draw, which reads sectionId.
        this.sectionId=sectionId;
        init(context, null);
    }
    public HomepageSectionGridWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageSectionGridWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }
    public HomepageSectionGridWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.context = context;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity)getContext();
        lib=new Lib();
        appUtil=new AppUtil();
        util=new Util();

        mz = (MyZone) util.LoadObject(context,"myzone");
        cust=(CustomerBasic)util.LoadObject(context,"CustomerBasic");
        if (cust==null) cust=new CustomerBasic();

        draw();
    }
    private void draw() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.homepage_section_grid, this, true);
        ArrayList<HomepageLib.HomepageItem> items = new ArrayList<>();

        HomepageLib homepageLib = new HomepageLib();
        Lib lib=new Lib();
        boolean isLoggedIn=lib.IsUserLoggedIn(context);

        // Replaces the empty list created above with the entries for this section.
        items = homepageLib.getList(sectionId, 0);

        GridView lvMain = (GridView) myView.findViewById(R.id.gvMain);
        // Login state is read once per draw, so the column count does not change until the widget
        // is rebuilt.
        if (isLoggedIn) {
            lvMain.setNumColumns(3);
        } else {
            lvMain.setNumColumns(2);
        }
        // The resource argument 0 is passed through to ArrayAdapter; rows are inflated from the
        // adapter's own grid row layout.
        HomepageSectionGridAdapter adapter = new HomepageSectionGridAdapter(context, 0, items);
        lvMain.setAdapter(adapter);


    }

    private boolean isVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }
}
