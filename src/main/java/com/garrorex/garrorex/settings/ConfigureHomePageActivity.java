/*
 * Lets the user build the ordered list of home-page cards, which is stored as a comma-separated
 * string of integer ids under HomePageItems in private_preferences. onCreate parses that string
 * into homepageItems and hands that same list to a ConfigureHomePageAdapter shown in lvCards. It
 * then wires three edit paths: long-pressing one of five source buttons starts a system drag whose
 * id is kept in dragData and added when dropped on lvCards, long-pressing a card reorders it, and
 * swiping a card removes it. Save joins the adapter's list back into the string, commits it and
 * closes the screen.
 */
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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class ConfigureHomePageActivity extends NotifyBaseActivity{


    private Context context;
    private LinearLayout btnCheckInHistory;
    private LinearLayout btnReminders;
    private LinearLayout btnMessages;
    private LinearLayout btnNearByClubs;
    private LinearLayout btnNearByClasses;
    private RecyclerView lvCards;
    private Button btnSave;
    /**
     * Working list of card ids; the adapter is built on this very list, so every add, move and
     * remove there changes it too.
     */
    private ArrayList<Integer> homepageItems = new ArrayList<Integer>();
    private String[] homepageTypes = new String[]{"","","","",""};
    /**
     * Card-list background put back when a drag leaves lvCards or is dropped on it; it is loaded
     * at the end of onCreate, before any drag event can arrive.
     */
    private Drawable border;
    private View.OnLongClickListener longClickListener;
    /**
     * Id of the source button last long-pressed, taken from its tag; the drop handler parses it
     * with Integer.parseInt, so each button's tag must be a decimal integer.
     */
    String dragData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_homepage_activity);

        context = this;

        btnCheckInHistory = (LinearLayout)findViewById(R.id.btnCheckInHistory);
        btnMessages = (LinearLayout)findViewById(R.id.btnMessages);
        btnNearByClasses = (LinearLayout)findViewById(R.id.btnNearByClasses);
        btnNearByClubs = (LinearLayout)findViewById(R.id.btnNearByClubs);
        btnReminders = (LinearLayout)findViewById(R.id.btnReminders);
        btnSave = (Button)findViewById(R.id.btnSave);
        lvCards = (RecyclerView)findViewById(R.id.lvCards);

        SharedPreferences settings = App.AppContext().getSharedPreferences(
                "private_preferences", 0);

        // With nothing stored, the default string gives three cards in that order.
        String data =  settings.getString("HomePageItems", "5,3,4");

        // An empty stored string (every card removed) gives an empty list.
        String[] arr = data.isEmpty() ? new String[0] : data.split(",");
        // Each piece must be a plain integer; a stray space, as in "5, 3", makes Integer.parseInt
        // throw a NumberFormatException.
        for(int i = 0; i < arr.length; i ++){
            String item = arr[i];
            homepageItems.add(Integer.parseInt(item));
        }

        ConfigureHomePageAdapter adapter = new ConfigureHomePageAdapter(homepageItems);


        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        lvCards.setLayoutManager(linearLayoutManager1);
        lvCards.setAdapter(adapter);

        // Shared by the five source buttons: it shows the drag_box background, starts a system
        // drag of the pressed view, switches it to empty_box, then records its tag in dragData.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the plain-text MIME type matters here, because MyDragEventListener accepts
                // a drag only when the clip has it; the card id travels through dragData, not
                // through the clip.
                ClipData data = ClipData.newPlainText("", "");
                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();
                try {
                    Thread.currentThread().sleep(100);
                }catch(Exception ex){

                }
                // The view is drawn as the shadow and passed as local state; the drop on lvCards
                // is dispatched on the UI thread only after this listener returns, so dragData is
                // set by then.
                v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
                v.setBackground(getResources().getDrawable(R.drawable.empty_box));
                v.invalidate();
                try {
                    Thread.currentThread().sleep(100);
                }catch(Exception ex){

                }

                dragData = v.getTag().toString();

                // Returning true consumes the long press, so no click is performed afterwards.
                return true;
            }
        };
        btnCheckInHistory.setOnLongClickListener(longClickListener);
        btnMessages.setOnLongClickListener(longClickListener);
        btnNearByClasses.setOnLongClickListener(longClickListener);
        btnNearByClubs.setOnLongClickListener(longClickListener);
        btnReminders.setOnLongClickListener(longClickListener);


        // Only lvCards gets a drag listener here, so it is the only place where a drop adds a
        // card.
        MyDragEventListener dragListener = new MyDragEventListener();
        lvCards.setOnDragListener(dragListener);


        // Cards can be dragged in all four directions to reorder and swiped left or right to be
        // removed; because isLongPressDragEnabled returns true, a long press on a card starts this
        // reorder drag, which is separate from the system drag used to add cards.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                ((ConfigureHomePageAdapter)lvCards.getAdapter()).move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            // A swipe in either direction deletes the card from the shared list, so it is left out
            // when Save runs.
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ((ConfigureHomePageAdapter)lvCards.getAdapter()).remove(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Highlight only the item being dragged
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setBackgroundColor(Color.BLUE);
                    viewHolder.itemView.setAlpha(0.5f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // The reset is needed because card views are recycled and would otherwise keep the
                // drag look when rebound.
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.itemView.setAlpha(1.0f);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        touchHelper.attachToRecyclerView(lvCards);


        // Joins the adapter list in its current order with commas and no trailing comma; for
        // example, [3, 5, 4] becomes "3,5,4".
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = App.AppContext().getSharedPreferences(
                        "private_preferences", 0);

                SharedPreferences.Editor editor = settings.edit();

                ArrayList list = ((ConfigureHomePageAdapter)lvCards.getAdapter()).getList();
                String str = "";
                for(int i = 0; i < list.size();i++)
                {
                    str += list.get(i);
                    if(i < list.size()-1)
                        str += ",";
                }

                editor.putString("HomePageItems", str);
                // commit writes synchronously, so the new order is stored before finish closes the
                // screen.
                editor.commit();
                finish();
            }
        });

        border = getResources().getDrawable(R.drawable.border);


    }

    /**
     * True only for strings made of ASCII digits; a sign, a space or a decimal point gives false,
     * and a null argument throws.
     */
    private boolean isInt(String i)
    {
        String intpattern = "^[0-9]*$";
        if (i.matches(intpattern))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Drag listener for lvCards: it accepts plain-text drags, tints the list blue while a drag is
     * over it, puts the border back when the drag leaves or drops, and on a drop appends the id
     * from dragData through the adapter.
     */
    protected class MyDragEventListener implements
            View.OnDragListener {

        // This is the method that the system calls when it dispatches a drag event to the
        // listener.
        public boolean onDrag(View view, DragEvent dragEvent) {
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Determines if this View can accept the dragged data

                    if (dragEvent.getClipDescription().hasMimeType(
                            ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                        // Invalidates the view to force a redraw
                        view.invalidate();
                        // Returns true. The system displays the shadow.
                        return true;
                    } else {
                        // Returns false. The system known the listener can't deal with this
                        // Object. DragEvent and doesn't send any further events.
                        return false;
                    }

                case DragEvent.ACTION_DRAG_ENTERED:

                    // Applies a blue tint to the View.
                    view.setBackgroundColor(Color.BLUE);
                    // Invalidate the view to force a redraw
                    view.invalidate();
                    // returns true; the value is ignored
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Invalidates the view to force a redraw
                    view.invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:

                    // Restores the border background.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setBackground(border);
                    // Invalidate the view to force a redraw
                    view.invalidate();
                    return true;
                case DragEvent.ACTION_DROP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setBackground(border);
                    // Gets the item containing the dragged data
                    ClipData.Item item = dragEvent.getClipData().getItemAt(0);
                    // Adds the widget recorded by the long click
                    ConfigureHomePageAdapter adapter = ((ConfigureHomePageAdapter)lvCards.getAdapter()) ;
                    // adapter.add ignores an id that is already listed, so dropping the same
                    // button twice still gives one card.
                    adapter.add(((Integer.parseInt(dragData))));
                    // Invalidates the view to force a redraw
                    view.invalidate();

                    // Returns true. DragEvent.getResult() will return true.
                    return true;
            }

            // An unknown action type was received.

            return false;
        }
    };



}
