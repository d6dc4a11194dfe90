/*
 * Lets the user arrange a five-slot bottom navigation bar by drag and drop, then saves the
 * arrangement. onCreate reads a comma-separated list of BottomNav ordinals from private shared
 * preferences into bottomNav and draws one icon per slot. A long press on a palette item or a slot
 * starts a drag and records the source's tag in dragData. MyDragEventListener, attached to the
 * five slots and the trash view, reads dragData on drop and then places an item in a slot, clears
 * a slot, or shifts slots to reorder them. Save writes bottomNav back in the same comma-separated
 * format and closes the screen.
 */
package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.garrorex.navigation.NavigationEnums;
import com.garrorex.lafitnesslib.R;

/**
 * Screen state is held in two parallel forms: bottomNav holds the ordinal for each slot, and img1
 * to img5 show the matching icons. Every drop handler updates both so they stay in step.
 */
public class ConfigureFooterActivity extends NotifyBaseActivity {

    private ImageView btnTrash;
    /**
     * Index 0 to 4 is slot 1 to 5 and each entry is a NavigationEnums.BottomNav ordinal. A cleared
     * slot holds None's ordinal, so the array is always full and always saves as exactly five
     * numbers.
     */
    private int[] bottomNav = new int[5];
    private String[] bottomNavType = {"", "", "", "", ""};
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private LinearLayout btnCheckIn;
    private LinearLayout btnFindClub;
    private LinearLayout btnFindClass;
    private LinearLayout btnRacquetBall;
    private LinearLayout btnPersonalTraining;
    private LinearLayout btnMembership;
    private LinearLayout btnMessages;

    private LinearLayout btnFavorites;
    private LinearLayout btnGroupTraining;
    private LinearLayout btnGuestPass;
    private LinearLayout btnHiit;
    private LinearLayout btnHotYoga;
    private LinearLayout btnStudioZone;

    private Drawable border;
    private Button btnSave;
    private Fragment contactUs;
    private LinearLayout bottomNav1;
    private LinearLayout bottomNav2;
    private LinearLayout bottomNav3;
    private LinearLayout bottomNav4;
    private LinearLayout bottomNav5;

    /**
     * Carries the source of the current drag from the long-click handler to the drop handler. It
     * holds either a palette ordinal such as "4" or a slot tag. The drop code expects a slot tag
     * to be "B" followed by the slot number, such as "B3".
     */
    String dragData = "";
    /**
     * A single listener is shared by the thirteen palette items and the five slots. It can treat
     * them alike because it only reads each view's tag.
     */
    private View.OnLongClickListener longClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configure_footer_activity);
        btnCheckIn = (LinearLayout) findViewById(R.id.btnCheckIn);
        btnFindClub = (LinearLayout) findViewById(R.id.btnFindClub);
        btnFindClass = (LinearLayout) findViewById(R.id.btnFindClass);
        btnRacquetBall = (LinearLayout) findViewById(R.id.btnRacquetBall);
        btnPersonalTraining = (LinearLayout) findViewById(R.id.btnPersonalTraining);
        btnMembership = (LinearLayout) findViewById(R.id.btnMembership);
        btnMessages = (LinearLayout) findViewById(R.id.btnMessages);
        btnFavorites = (LinearLayout) findViewById(R.id.btnFavorites);
        btnGroupTraining = (LinearLayout) findViewById(R.id.btnGroupTraining);
        btnGuestPass = (LinearLayout) findViewById(R.id.btnGuestPass);
        btnHiit = (LinearLayout) findViewById(R.id.btnHiit);
        btnHotYoga = (LinearLayout) findViewById(R.id.btnHotYoga);
        btnStudioZone = (LinearLayout) findViewById(R.id.btnStudioZone);

        btnCheckIn.setTag(NavigationEnums.BottomNav.CheckIn.ordinal());
        btnFindClub.setTag(NavigationEnums.BottomNav.FindClub.ordinal());
        btnFindClass.setTag(NavigationEnums.BottomNav.FindClass.ordinal());
        btnRacquetBall.setTag(NavigationEnums.BottomNav.CourtReservation.ordinal());
        btnPersonalTraining.setTag(NavigationEnums.BottomNav.PT.ordinal());
        btnMembership.setTag(NavigationEnums.BottomNav.Membership.ordinal());
        btnMessages.setTag(NavigationEnums.BottomNav.Messages.ordinal());
        btnFavorites.setTag(NavigationEnums.BottomNav.Favorites.ordinal());
        btnGroupTraining.setTag(NavigationEnums.BottomNav.GroupTraining.ordinal());
        btnGuestPass.setTag(NavigationEnums.BottomNav.GuestPass.ordinal());
        btnHiit.setTag(NavigationEnums.BottomNav.Hiit.ordinal());
        btnHotYoga.setTag(NavigationEnums.BottomNav.HotYoga.ordinal());
        btnStudioZone.setTag(NavigationEnums.BottomNav.StudioZone.ordinal());

        bottomNav1 = (LinearLayout) findViewById(R.id.bottomNav1);
        bottomNav2 = (LinearLayout) findViewById(R.id.bottomNav2);
        bottomNav3 = (LinearLayout) findViewById(R.id.bottomNav3);
        bottomNav4 = (LinearLayout) findViewById(R.id.bottomNav4);
        bottomNav5 = (LinearLayout) findViewById(R.id.bottomNav5);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnTrash = (ImageView) findViewById(R.id.btnTrash);

        //Get the shared preferences and grab the bottom nav codes.
        SharedPreferences appPrivatePrefs = App.AppContext()
                .getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // The stored value must have at least five comma-separated integers. Only the first five
        // are read, so "4,3,1,2,7" fills slots 1 to 5 with ordinals 4, 3, 1, 2 and 7. When the key
        // is absent, that same list is the default.
        String bottomNavCSV = appPrivatePrefs.getString("BottomNavItems", "4,3,1,2,7");
        String[] bottomNavIndex = bottomNavCSV.split(",");
        //Load the icons. (Ordinal value from NavigationEnums.)
        for (int i = 0; i < 5; i++) {
            // A value that is not an integer makes Integer.parseInt throw NumberFormatException. A
            // list with fewer than five entries makes the index go past the end of the split
            // array.
            bottomNav[i] = Integer.parseInt(bottomNavIndex[i]);
            Drawable navDrawable = null;
            // This is the same ordinal-to-drawable mapping as getIconForType(int), plus None,
            // which maps to empty_box. An ordinal that matches nothing leaves navDrawable null.
            if (bottomNav[i] == NavigationEnums.BottomNav.CheckIn.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.qr_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.FindClub.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.find_club_small);;
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.FindClass.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.find_class_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.CourtReservation.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.racquetball_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.PT.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.personal_training_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.Membership.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.myaccount_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.Messages.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.messages_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.Favorites.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.favorite_on);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.GroupTraining.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.amen_group_training);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.GuestPass.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.guest_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.Hiit.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.amen_hiit);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.HotYoga.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.amen_hotyoga);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.StudioZone.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.studio_zone_small);
            } else
            if (bottomNav[i] == NavigationEnums.BottomNav.None.ordinal()) {
                navDrawable = getResources().getDrawable(R.drawable.empty_box);
            }
            // When nothing matched, the slot keeps the image it has in the layout, while bottomNav
            // still records the unmatched number and saves it back unchanged.
            if(navDrawable != null) {
                // Loop index i is zero-based and the image views are numbered from one. For
                // example, i = 0 sets img1.
                switch (i + 1) {
                    case 1:
                        img1.setImageDrawable(navDrawable);
                        break;
                    case 2:
                        img2.setImageDrawable(navDrawable);
                        break;
                    case 3:
                        img3.setImageDrawable(navDrawable);
                        break;
                    case 4:
                        img4.setImageDrawable(navDrawable);
                        break;
                    case 5:
                        img5.setImageDrawable(navDrawable);
                        break;
                }
            }
        }
        // Handles long presses for palette items and slots alike. It shows the drag_box
        // background, starts a system drag, switches the background to empty_box, and records the
        // source tag.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The clip carries no payload and serves only to give the drag a text/plain MIME
                // type. That type is what ACTION_DRAG_STARTED checks before a slot or the trash
                // accepts the drag. The real identity of the dragged item travels through
                // dragData.
                ClipData data = ClipData.newPlainText("", "");

                view.setBackgroundColor(Color.LTGRAY);
                Drawable drawable =  getResources().getDrawable(R.drawable.drag_box);
                view.setBackground(drawable);
                view.invalidate();
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception e){}
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // The pressed view is passed as local state, but the drop code does not read it.
                // It uses dragData instead.
                view.startDrag(data, shadowBuilder, view, 0);
                drawable =  getResources().getDrawable(R.drawable.empty_box);
                view.setBackground(drawable);
                view.invalidate();
                //Force delay to allow repaints
                try{
                    Thread.currentThread().sleep(100);
                } catch (Exception ex){}

                // The tag becomes the drag source marker. Palette tags are the Integer ordinals
                // set above, so they give digit strings such as "7", and the drop code tells these
                // apart from slot tags by the leading "B".
                dragData = view.getTag().toString();
                return true;
            }
        };

        // Each palette item is only a drag source. None of them gets a drag listener, so a drop
        // onto the palette changes nothing.
        btnCheckIn.setOnLongClickListener(longClickListener);
        btnFindClub.setOnLongClickListener(longClickListener);
        btnFindClass.setOnLongClickListener(longClickListener);
        btnRacquetBall.setOnLongClickListener(longClickListener);
        btnPersonalTraining.setOnLongClickListener(longClickListener);
        btnMembership.setOnLongClickListener(longClickListener);
        btnMessages.setOnLongClickListener(longClickListener);
        btnFavorites.setOnLongClickListener(longClickListener);
        btnGroupTraining.setOnLongClickListener(longClickListener);
        btnGuestPass.setOnLongClickListener(longClickListener);
        btnHiit.setOnLongClickListener(longClickListener);
        btnHotYoga.setOnLongClickListener(longClickListener);
        btnStudioZone.setOnLongClickListener(longClickListener);

        // One listener instance serves all six drop targets. It finds which target it is on by
        // reading the tag of the view passed to onDrag.
        MyDragEventListener navDragListener = new MyDragEventListener();
        bottomNav1.setOnDragListener(navDragListener);
        bottomNav2.setOnDragListener(navDragListener);
        bottomNav3.setOnDragListener(navDragListener);
        bottomNav4.setOnDragListener(navDragListener);
        bottomNav5.setOnDragListener(navDragListener);
        btnTrash.setOnDragListener(navDragListener);
        // Slots are both drag sources and drop targets. This makes it possible to drag a slot onto
        // another slot to reorder, or onto the trash to clear it.
        bottomNav1.setOnLongClickListener(longClickListener);
        bottomNav2.setOnLongClickListener(longClickListener);
        bottomNav3.setOnLongClickListener(longClickListener);
        bottomNav4.setOnLongClickListener(longClickListener);
        bottomNav5.setOnLongClickListener(longClickListener);

        // Writes the current slot ordinals in the same comma-separated format that onCreate reads.
        // Leaving the screen without pressing Save discards all changes, because bottomNav exists
        // only in memory until then.
        btnSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor appPrivatePrefsEditor = App.AppContext()
                        .getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
                String bottomNavCSV = "";
                // The separator is added after every entry except the last. For example, {4, 0, 1,
                // 2, 7} becomes "4,0,1,2,7".
                for (int i = 0; i < 5; i++) {
                    bottomNavCSV += bottomNav[i];
                    if (i < 4) {
                        bottomNavCSV += ",";
                    }
                }

                appPrivatePrefsEditor.putString("BottomNavItems", bottomNavCSV);
                // commit writes to storage synchronously, so the new value is already stored when
                // finish closes the screen.
                appPrivatePrefsEditor.commit();
                finish();
            }
        });
        // The border drawable is used only by the drag listener. Drag events can only arrive after
        // onCreate returns, so it is set before any handler needs it.
        border = getResources().getDrawable(R.drawable.border);
    }

    /**
     * Looks up a slot icon by BottomNav ordinal. It has no branch for None, so None and any
     * unknown ordinal return null. The palette drop path replaces that null with None and
     * empty_box.
     */
    private Drawable getIconForType(int bottomNavTypeId) {
        Drawable navDrawable = null;
        if (bottomNavTypeId == NavigationEnums.BottomNav.CheckIn.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.qr_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.FindClub.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.find_club_small);;
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.FindClass.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.find_class_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.CourtReservation.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.racquetball_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.PT.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.personal_training_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.Membership.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.myaccount_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.Messages.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.messages_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.Favorites.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.favorite_on);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.GroupTraining.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.amen_group_training);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.GuestPass.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.guest_small);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.Hiit.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.amen_hiit);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.HotYoga.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.amen_hotyoga);
        } else
        if (bottomNavTypeId == NavigationEnums.BottomNav.StudioZone.ordinal()) {
            navDrawable = getResources().getDrawable(R.drawable.studio_zone_small);
        }
        return navDrawable;
    }

    /**
     * Looks up an icon by lowercase name. Any unmatched string keeps the empty_box it started
     * with. A null argument throws NullPointerException, because the string switch must compute
     * its hash.
     */
    private Drawable getIconForType(String bottomNavTypeString) {
        Drawable navDrawable = getResources().getDrawable(R.drawable.empty_box);
        switch (bottomNavTypeString) {
            case "checkin":
                navDrawable = getResources().getDrawable(R.drawable.qr_small);
                break;
            case "findclub":
                navDrawable = getResources().getDrawable(R.drawable.find_club_small);;
                break;
            case "findclass":
                navDrawable = getResources().getDrawable(R.drawable.find_class_small);
                break;
            case "racquetball":
                navDrawable = getResources().getDrawable(R.drawable.racquetball_small);
                break;
            case "pt":
                navDrawable = getResources().getDrawable(R.drawable.personal_training_small);
                break;
            case "membership":
                navDrawable = getResources().getDrawable(R.drawable.myaccount_small);
                break;
            case "messages":
                navDrawable = getResources().getDrawable(R.drawable.messages_small);
                break;
            case "favorites":
                navDrawable = getResources().getDrawable(R.drawable.favorite_on);
                break;
            case "grouptraining":
                navDrawable = getResources().getDrawable(R.drawable.amen_group_training);
                break;
            case "guestpass":
                navDrawable = getResources().getDrawable(R.drawable.guest_small);
                break;
            case "hiit":
                navDrawable = getResources().getDrawable(R.drawable.amen_hiit);
                break;
            case "hotyoga":
                navDrawable = getResources().getDrawable(R.drawable.amen_hotyoga);
                break;
            case "studiozone":
                navDrawable = getResources().getDrawable(R.drawable.studio_zone_small);
                break;
        }
        return navDrawable;
    }
    /**
     * The slot number is one-based, from 1 to 5. Any other number matches no case, and nothing
     * changes.
     */
    private void updateNavBarIcon(int buttonNum, Drawable drawable) {
        switch (buttonNum) {
            case 1:
                img1.setImageDrawable(drawable);
                break;
            case 2:
                img2.setImageDrawable(drawable);
                break;
            case 3:
                img3.setImageDrawable(drawable);
                break;
            case 4:
                img4.setImageDrawable(drawable);
                break;
            case 5:
                img5.setImageDrawable(drawable);
                break;
        }
    }
    /**
     * Runs the drop-target side of each drag for the five slots and the trash. It highlights the
     * target while the drag hovers over it, restores the target's background afterwards, and on
     * drop changes bottomNav and the icons according to dragData and the target's tag.
     */
    protected class MyDragEventListener implements View.OnDragListener {

        // This is the method that the system calls when it dispatches a drag event to the
        // listener.
        public boolean onDrag(View v, DragEvent event) {

            // Defines a variable to store the action type for the incoming event
            int action = event.getAction();

            // Handles each of the expected events
            switch(action) {

                // Every drag begun by longClickListener carries a plain-text clip, so all six
                // targets accept it and go on to receive the events below.
                case DragEvent.ACTION_DRAG_STARTED:

                    // Determines if this View can accept the dragged data
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                        // invalidate view to force a redraw
                        v.invalidate();

                        // returns true to indicate that the View can accept the dragged data.
                        return true;

                    }
                    // Returns false. During the current drag and drop operation, this View will
                    // not receive events again until ACTION_DRAG_ENDED is sent.
                    return false;

                // The blue fill replaces the target's background drawable until exit or drop
                // resets it.
                case DragEvent.ACTION_DRAG_ENTERED:

                    // set the border color to blue
                    v.setBackgroundColor(Color.BLUE);
                    // Invalidating makes the target redraw with the highlight while the drag is
                    // still over it.
                    v.invalidate();
                    return true;

                // Returning true here keeps this view subscribed to the drag without changing
                // anything.
                case DragEvent.ACTION_DRAG_LOCATION:

                    // Ignore the event
                    return true;

                // Removes the hover highlight when the drag moves off without dropping.
                case DragEvent.ACTION_DRAG_EXITED:

                    // reset the view border color back to original color
                    v.setBackgroundColor(Color.TRANSPARENT);
                    // The border is restored only for targets whose tag is not "-1". Those views
                    // are left with the transparent fill set above.
                    if (!v.getTag().toString().equals("-1")) {
                        v.setBackground(border);
                    }
                    // Invalidating makes the cleared highlight show at once.
                    v.invalidate();
                    return true;

                // Three drop cases are handled: a palette item dropped on a slot, a slot dropped
                // on the trash, and a slot dropped on another slot. Each one reads its source from
                // dragData and its target from the view's tag.
                case DragEvent.ACTION_DROP:

                    // These values stay unused unless one of the first two cases below sets
                    // doDrop.
                    int buttonInt = 0;
                    boolean doDrop = false;

                    // Sets a string variable that contains the drag data from the View that
                    // initiated the drag. In a more "generic" app, this string might be used
                    // to work out an action reliant on the data being dragged.
                    ClipData dropData = event.getClipData();

                    // turns off any color tints
                    v.setBackgroundColor(Color.TRANSPARENT);

                    // The trash keeps the transparent fill, and every other target gets the border
                    // back.
                    if (!v.getTag().toString().equalsIgnoreCase("trash")) {
                        v.setBackground(border);
                    }
                    ClipData.Item item = dropData.getItemAt(0);

                    // These two values are filled in by the matching case and written to the
                    // target slot once doDrop is set.
                    Drawable icon = null;
                    int typeToDrop = 0;
                    // Palette case: a digit-only dragData dropped on a "B" slot. For example,
                    // dragData "7" dropped on a slot tagged "B2" puts ordinal 7 and its icon into
                    // slot 2. A slot source such as "B3" fails isInt, so it never takes this path.
                    if (isInt(dragData) && v.getTag().toString().substring(0,1).equals("B")) {
                        buttonInt = Integer.parseInt(v.getTag().toString().substring(1));
                        typeToDrop = Integer.parseInt(dragData);
                        icon = getIconForType(typeToDrop);
                        // An ordinal with no icon is stored as None and shown with empty_box, so
                        // bottomNav and the icon stay in step.
                        if (icon == null) {
                            typeToDrop = NavigationEnums.BottomNav.None.ordinal();
                            icon = getResources().getDrawable(R.drawable.empty_box);
                        }
                        doDrop = true;
                    }
                    // Trash case: dropping a slot such as "B4" onto the trash sets slot 4 to None
                    // with the empty_box icon. Dropping a palette item on the trash matches
                    // neither case and changes nothing.
                    if (v.getTag().toString().equalsIgnoreCase("trash") && dragData.substring(0, 1).equals("B")) {
                        buttonInt = Integer.parseInt(dragData.substring(1));
                        typeToDrop = NavigationEnums.BottomNav.None.ordinal();
                        icon = getResources().getDrawable(R.drawable.empty_box);
                        doDrop = true;
                    }

                    // One write covers both the palette case and the trash case, each of which set
                    // buttonInt and typeToDrop above.
                    if (doDrop == true) {
                        bottomNav[buttonInt - 1] = typeToDrop;
                        updateNavBarIcon(buttonInt, icon);
                    }

                    // Slot-to-slot case: the dragged entry is moved to the target position, and
                    // the entries in between shift one place toward the source. Equal source and
                    // target numbers match neither branch below, so nothing changes.
                    if (v.getTag().toString().substring(0, 1).equals("B") && dragData.substring(0, 1).equals("B")) {
                        int sourceButtonInt = Integer.parseInt(dragData.substring(1));
                        int targetButtonInt = Integer.parseInt(v.getTag().toString().substring(1));
                        // Shift buttons Right
                        if (targetButtonInt > sourceButtonInt) {
                            // For example, source 2 and target 4 turn {a, b, c, d, e} into {a, c,
                            // d, b, e}. The loop shifts c and d one place left, and b is written
                            // into slot 4.
                            int tmp = bottomNav[sourceButtonInt - 1];
                            for (int i = sourceButtonInt - 1; i < targetButtonInt - 1; i++) {
                                bottomNav[i] = bottomNav[i + 1];
                                icon = getIconForType(bottomNav[i]);
                                updateNavBarIcon(i + 1, icon);
                            }
                            bottomNav[targetButtonInt - 1] = tmp;
                            icon = getIconForType(tmp);
                            updateNavBarIcon(targetButtonInt, icon);
                        }
                        // For example, source 4 and target 2 turn {a, b, c, d, e} into {a, d, b,
                        // c, e}. The loop shifts b and c one place right, and d is written into
                        // slot 2.
                        if (sourceButtonInt > targetButtonInt) {
                            int tmp = bottomNav[sourceButtonInt - 1];
                            for (int i = sourceButtonInt - 1; i > targetButtonInt - 1; i--) {
                                bottomNav[i] = bottomNav[i - 1];
                                icon = getIconForType(bottomNav[i]);
                                updateNavBarIcon(i + 1, icon);
                            }
                            bottomNav[targetButtonInt - 1] = tmp;
                            icon = getIconForType(tmp);
                            updateNavBarIcon(targetButtonInt, icon);
                        }
                    }
                    // Redraws the target so the background reset above shows.
                    v.invalidate();
                    return true;

                // Every view that accepted the drag at ACTION_DRAG_STARTED receives this event,
                // whether or not a drop happened on it.
                case DragEvent.ACTION_DRAG_ENDED:

                    // Invalidates the view to force a redraw
                    v.invalidate();

                    // returns true; the value is ignored.
                    return true;

                // An unknown action type was received.
                default:
                    // Returning false for any other action tells the system that this event was
                    // not handled.
                    return false;
            }
        }
    };

    /**
     * Passes only strings made entirely of ASCII digits, so "12" passes and "B3" and "-1" fail.
     * The * quantifier also lets the empty string pass.
     */
    private boolean isInt(String test) {
        if (test.matches("^[0-9]*$")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a light-gray drag shadow half the size of the source view, with the touch point at
     * its centre. For example, a 200 by 100 view gives a 100 by 50 shadow touched at (50, 25). The
     * shadow drawable is a static field, so each new instance replaces the one used by every
     * instance.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The drag shadow image, defined as a drawable object

        private static Drawable shadow;

        // Constructor
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter in the superclass
            super(v);

            // creates a draw object that is a solid color that has the default color of the margins around the
            // button image.
            shadow = new ColorDrawable(Color.LTGRAY);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.

        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to half the width of the original View
            width = getView().getWidth() / 2;

            // Sets the height of the shadow to half the height of the original View
            height = getView().getHeight() / 2;

            // The drag shadow is a ColorDrawable.  This sets its dimensions to be the same as the
            // Canvas that the system will provide. As a result, the drag shadow will fill the
            // Canvas.
            shadow.setBounds(0, 0, width, height);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Draws the ColorDrawable in the Canvas passed in from the system.
            shadow.draw(canvas);
        }
    }
}
