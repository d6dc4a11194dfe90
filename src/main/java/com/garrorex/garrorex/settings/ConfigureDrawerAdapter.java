package com.garrorex.garrorex.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.app.HomePageParameter;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

/**
 * Holds the working drawer order; rows show titles found by matching controlType in itemsForUser.
 */
public class ConfigureDrawerAdapter extends RecyclerView.Adapter<ConfigureDrawerAdapter.ViewHolder> {

  ArrayList<HomePageParameter> currentListOrder = new ArrayList<HomePageParameter>();
  ArrayList<HomePageParameter> itemsForUser = new ArrayList<HomePageParameter>();

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  public class ViewHolder extends RecyclerView.ViewHolder {

    public View layout;

    public ImageView ivIcon;
    public TextView tvTitle;

    public ViewHolder(View v) {
      super(v);
      layout = v;

      ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
      tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    }
  }

  // Constructor
  public ConfigureDrawerAdapter(ArrayList<HomePageParameter> myDataset, ArrayList<HomePageParameter> _itemsForUser) {
    // The list is kept by reference, so reordering here also changes the caller's list.
    currentListOrder = myDataset;

    itemsForUser = _itemsForUser;
  }

  // Create new views (invoked by the layout manager)
  @Override
  public ConfigureDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.configure_drawer_activity_item, parent, false);

    ViewHolder vh = new ViewHolder(v);
    vh.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
    vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    return vh;
  }

  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    // - get element from your dataset at this position
    // - replace the contents of the view with that element
    String itemTextValue = "";

    // Find and retrieve the title text associated with this control type
    HomePageParameter hmWithDetails = null;

    // Loop through all of the items, look for this type
    String controlType = currentListOrder.get(position).controlType;
    // This is a linear search per bind, and the first match on controlType wins when types repeat.
    for (int j = 0; j < itemsForUser.size(); j++) {
      // Check for this item
      if (controlType.equals(itemsForUser.get(j).controlType)) {
        hmWithDetails = itemsForUser.get(j);

        // Found item, quit looking
        break;
      }
    }

    if (hmWithDetails != null) {
      // show title of icon
      itemTextValue = hmWithDetails.textLine1;
      // The drawable is fetched but not used; the icon view is never set.
      App.AppContext().getResources().getDrawable(R.drawable.qr_small);
    }

    // When no match is found the title is left empty.
    holder.tvTitle.setText(itemTextValue);
  }

  // Return the size of your dataset (invoked by the layout manager)
  @Override
  public int getItemCount() {
    return currentListOrder.size();
  }

  public void add(int position, HomePageParameter item) {

    // Check to see if item already exists
    for (int i = 0; i < currentListOrder.size(); i++) {
      // Duplicates are found by reference, not by equals, so an equal but separate object is still
      // inserted.
      if (currentListOrder.get(i) == item) {
        // Item already exists, return
        return;
      }
    }

    // Item does not already exist, insert it
    currentListOrder.add(position, item);
    notifyItemInserted(position);
  }

  public void add(HomePageParameter item) {

    // Check to see if item already exists
    for (int i = 0; i < currentListOrder.size(); i++) {
      if (currentListOrder.get(i) == item) {
        // Item already exists, return
        return;
      }
    }

    // Item does not already exist, append it
    currentListOrder.add(currentListOrder.size(), item);
    // After the append the new item is at size-1, for example index 3 when the list grows to 4.
    notifyItemInserted(currentListOrder.size() - 1);
  }

  /**
   * An empty list gives "", and there is no trailing comma.
   */
  public String getList()
  {
    String ret = "";
    for (int i = 0; i < currentListOrder.size(); i++)
    {
      ret += currentListOrder.get(i).controlType;
      // Add comma separator
      if (i < currentListOrder.size() - 1)
        ret += ",";
    }

    return ret;
  }

  public void move(int fromPosition, int toPosition) {
    if (fromPosition == toPosition) {
      return;
    }

    HomePageParameter temp = currentListOrder.get(fromPosition);
    // Remove then insert at toPosition gives the right result in both directions; moving from 0 to
    // 2 in [a,b,c] gives [b,c,a].
    currentListOrder.remove(fromPosition);
    currentListOrder.add(toPosition, temp);
    notifyItemMoved(fromPosition, toPosition);
  }
}
