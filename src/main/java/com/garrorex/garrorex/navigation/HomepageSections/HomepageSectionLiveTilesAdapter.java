/*
 * RecyclerView adapter that turns a list of HomePageWidgets values into homepage cards, one row
 * per value. Each row layout holds a CardView and a FrameLayout. Binding makes one of them visible
 * and puts a newly constructed widget in it. Banners go into the frame and the other handled
 * values go into the card. Because a widget is built on every bind, widgets that read data in
 * their constructors, such as the reminders widget, reload it whenever a row is rebound.
 */
package com.garrorex.garrorex.navigation.HomepageSections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageCheckinsWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClassesWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageNearbyClubsWidget;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageRemindersWidget;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class HomepageSectionLiveTilesAdapter  extends RecyclerView.Adapter<HomepageSectionLiveTilesAdapter.ViewHolder> {
    private Context context;
    /**
     * Card order follows this list's order, and a value listed twice produces two cards.
     */
    private ArrayList<NavigationEnums.HomePageWidgets> types;
    private LayoutInflater inflater;

    public HomepageSectionLiveTilesAdapter(Context context, ArrayList<NavigationEnums.HomePageWidgets> types){
        this.types=types;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public HomepageSectionLiveTilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent's context, so inflation uses the RecyclerView's theme.
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.homepage_section_livetiles_row, parent, false);
        return new HomepageSectionLiveTilesAdapter.ViewHolder(view);
    }

    /**
     * Each bind clears both containers before adding a freshly built widget, so a recycled
     * holder shows only the widget for its current position.
     */
    @Override
    public void onBindViewHolder(HomepageSectionLiveTilesAdapter.ViewHolder holder, int position) {

        NavigationEnums.HomePageWidgets homePageWidget=types.get(position);

        holder.cardView.removeAllViews();
        holder.framePlaceholder2.removeAllViews();

        // A value with no case here leaves both containers empty, with whatever visibility the
        // holder's previous bind set.
        switch (homePageWidget) {
            case Reminders : {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);

                // HomepageRemindersWidget loads, prunes and sorts its reminders inside its
                // constructor, so each bind of this row re-reads the saved reservations.
                HomepageRemindersWidget rw = new HomepageRemindersWidget(context);
                holder.cardView.addView(rw);
                break;
            }
            case Banners : {
                holder.cardView.setVisibility(View.GONE);
                holder.framePlaceholder2.setVisibility(View.VISIBLE);

                // Banners is the only case that uses the frame instead of the card.
                holder.framePlaceholder2.addView(new HomepageBannerWidget(context));
                break;
            }
            case Messages : {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);

                holder.cardView.addView(new HomepageMessagesWidget(context));
                break;
            }
            case NearByClasses : {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);

                holder.cardView.addView(new HomepageNearbyClassesWidget(context));
                break;
            }
            case NearByClubs : {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);

                holder.cardView.addView(new HomepageNearbyClubsWidget(context));
                break;
            }
            case CheckinHistory: {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.framePlaceholder2.setVisibility(View.GONE);

                holder.cardView.addView(new HomepageCheckinsWidget(context));
                break;
            }
        }

    }

    /**
     * Caches the row's containers so each bind avoids a findViewById lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mainLayout;
        public Fragment reminders;
        public FrameLayout framePlaceholder2;
        public CardView cardView;

        public ViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
            framePlaceholder2 = view.findViewById(R.id.framePlaceholder2);
            cardView = view.findViewById(R.id.cardView);
        }
    }
}
