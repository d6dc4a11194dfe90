package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.DrawerLib;
import com.NotifyBaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ConfigureDrawerActivity extends NotifyBaseActivity {
  private Context context;
  private Button btnSave;
  private RecyclerView lvCards;

  private Drawable border;
  private android.view.View.OnLongClickListener longClickListener;

  private ArrayList<Integer> drawerItems = new ArrayList<Integer>();

  MyZone mz;

  String dragData = "";

  ArrayList<String> currentListOrder = new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.configure_drawer_activity);

    context = this;

    // Get ui elements
    btnSave = (Button) findViewById(R.id.btnSave);
    lvCards = (RecyclerView) findViewById(R.id.lvCards);

    new DrawerLib(ConfigureDrawerActivity.this);
    HomepageLib homepageLib = new HomepageLib();
    
    ArrayList<HomePageParameter> homepageParameters;

    Lib lib = new Lib();
    
    // Signed-in users get the item set for argument 3 and everyone else the set for argument 4;
    // both use 0 as the second argument.
    if (lib.IsUserLoggedIn(context))
    {
      // user is logged in, get all items for this user
      homepageParameters = homepageLib.getListUserCanSee(3, 0);
    }
    else
    {
      // user is NOT logged in, get all items for this user
      homepageParameters = homepageLib.getListUserCanSee(4, 0);
    }
    
    // Determine order of homepage items
    ArrayList<HomePageParameter> ja2 = homepageLib.getListOrderedForUser(homepageParameters);

    // Both arguments are the same list, so the adapter reorders the ordered list in place and
    // looks up titles in it too.
    RecyclerView.Adapter _adapter = new ConfigureDrawerAdapter(ja2, ja2);

    // Use a linear layout manager
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
    lvCards.setLayoutManager(mLayoutManager);


    // Specify an adapter
    lvCards.setAdapter(_adapter);

    // This listener is built but never assigned to any view, so its drag code never runs;
    // reordering comes from the ItemTouchHelper below.
    new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Create a new ClipData.
        ClipData item = ClipData.newPlainText("", "");

        v.setBackgroundColor(Color.LTGRAY);
        v.setBackground(getResources().getDrawable(R.drawable.drag_box));
        v.invalidate();
        try {
          // Sleeping here blocks the UI thread for 100 ms, so the background change is not drawn
          // during the pause.
          Thread.currentThread().sleep(100);
        } catch (Exception ex) {

        }

        // Instantiates the drag shadow builder.
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

        // Starts the drag

        v.startDrag(item,  // data to be dragged
                myShadow,  // drag shadow builder
                v,          // local data about the drag and drop operation
                0          // no needed flags
        );

        v.setBackground(getResources().getDrawable(R.drawable.empty_box));
        v.invalidate();
        try {
          Thread.currentThread().sleep(100);
        } catch (Exception ex) {

        }

        // Save value of the tag
        dragData = v.getTag().toString();

        // Indicate that the long-click was handled.
        return true;
      }
    };

    // Set the drag event listener for the View
    MyDragEventListener dei = new MyDragEventListener();
    // The RecyclerView itself gets the drag listener, so highlight changes apply to the whole list
    // and not to single rows.
    lvCards.setOnDragListener(dei);

    // Setup functions to move items
    ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        ((ConfigureDrawerAdapter)lvCards.getAdapter()).move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

      @Override
      public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state gets the highlight; clearView undoes it when the gesture ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
          viewHolder.itemView.setBackgroundColor(Color.BLUE);
          viewHolder.itemView.setAlpha(0.5f);
        }
      }

      @Override
      public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A colour of 0 is fully transparent, which clears the blue set while dragging.
        viewHolder.itemView.setBackgroundColor(0);
        viewHolder.itemView.setAlpha(1.0f);
      }

      @Override
      public boolean isLongPressDragEnabled() {
        // Long press starts a drag, which is the only way reordering begins on this screen.
        return true;
      }
    };
    ItemTouchHelper ith = new ItemTouchHelper(touchCallback);
    ith.attachToRecyclerView(lvCards);


    btnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Save the content, if any
        SharedPreferences.Editor editor = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();

        // Save data from adapter
        String drawerList = ((ConfigureDrawerAdapter)lvCards.getAdapter()).getList();

        // Save new list in preferences
        editor.putString("DrawerItemOrder", drawerList);
        // The save is synchronous so the value is stored before finish() leaves the screen.
        editor.commit();

        // Leave this screen
        finish();
      }
    });

    // Set up the border so we can reset the background after drag
    border = getResources().getDrawable(R.drawable.border);
  }

  protected class MyDragEventListener implements View.OnDragListener {

    // This is the method that the system calls when it dispatches a drag event to the
    // listener.
    public boolean onDrag(View v, DragEvent event) {

      // Defines a variable to store the action type for the incoming event
      final int action = event.getAction();

      // Handles each of the expected events
      switch(action) {

        case DragEvent.ACTION_DRAG_STARTED:

          // Determines if this View can accept the dragged data
          if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

            // returns true to indicate that the View can accept the dragged data.
            v.invalidate();

            return true;

          }

          // Returns false. During the current drag and drop operation, this View will
          // not receive events again until ACTION_DRAG_ENDED is sent.
          return false;

        case DragEvent.ACTION_DRAG_ENTERED:

          v.setBackgroundColor(Color.BLUE);
          v.invalidate();

          return true;

        case DragEvent.ACTION_DRAG_LOCATION:

          // Ignore the event
          return true;

        case DragEvent.ACTION_DRAG_EXITED:

          v.setBackgroundColor(0);
          // This resets to the border drawable loaded at the end of onCreate, so that drawable
          // must be set before a drag can exit.
          v.setBackground(border);

          v.invalidate();

          // Returns true; the value is ignored.
          return true;

        case DragEvent.ACTION_DROP:

          // Returns true. DragEvent.getResult() will return true.
          return true;

        case DragEvent.ACTION_DRAG_ENDED:

          v.invalidate();

          // returns true; the value is ignored.
          return true;

        // An unknown action type is received.
        default:
          return false;
      }

    }
  }

  /**
   * The empty string also matches, because the pattern allows zero digits.
   */
  private boolean isInt(String s) {
    if (s.matches("^[0-9]*$"))
      return true;
    else
      return false;
  }
}
