/*
 * Shows full-screen coach-mark images over an activity's content one at a time, queuing further
 * requests and moving to the next on each tap. Viewed names are kept in a list persisted through
 * Util under the file name CoachMarks and loaded on first use, so a mark keeps appearing until the
 * user taps it once. All state is static and shared between activities, and a request from a
 * different activity resets the queue.
 */
package com;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class CoachMarkLib {
    private static Activity _activity;

    /**
     * Names waiting behind the current mark; ShowCoachMark queues a name only if it has an image
     * and has not been viewed.
     */
    private static ArrayDeque _coachMarkQueue = new ArrayDeque();
    /**
     * Empty means no overlay is showing for the tracked activity.
     */
    private static String _currentCoachMark = "";

    private static ArrayList<String> _previouslyViewed;
    private static String _previouslyViewedFile = "CoachMarks";

    /**
     * Parallel to _imageIds: index i in both arrays belongs together, so the two must change in
     * step.
     */
    private static String[] _coachMarkNames = new String[] {
            "HomeClassPass",
            "ClassDetailReserve",
            "HomeDrawer",
            "HomeWorkoutCalendar",
            "WorkoutCalendarAdd"};

    private static int[] _imageIds = new int[] {
            R.drawable.coachmark_home_page_class_pass,
            R.drawable.coachmark_class_detail_page_reserve,
            R.drawable.coachmark_home_page_drawer,
            R.drawable.coachmark_home_page_workoutcalendar,
            R.drawable.coachmark_workoutcaolendar_add};

    /**
     * Example: calling with HomeClassPass and then HomeDrawer on one activity shows HomeClassPass
     * and queues HomeDrawer for the first tap. The class lock covers these queue updates, but the
     * click handler runs later on the UI thread outside it.
     */
    public static synchronized void ShowCoachMark(Activity activity, String coachMarkName) {
        // A new activity drops the old queue and current mark, since an overlay on the previous
        // activity cannot carry on in this one.
        if (_activity != activity) {
            _currentCoachMark = "";
            _coachMarkQueue.clear();
        }
        _activity = activity;

        final int imageId = GetImage(coachMarkName);
        if (imageId > 0) {
            _coachMarkQueue.addLast(coachMarkName);
        } else {
            return;
        }


        // When a mark is already showing, the new name simply stays queued for the tap handler.
        if (_currentCoachMark.length() == 0) {
            //because if there are things in queue, then there must already be a coach mark loaded.
            _currentCoachMark = _coachMarkQueue.pop().toString();

            ImageView iv = new ImageView(_activity);
            final ViewGroup viewGroup = (ViewGroup) _activity.findViewById(android.R.id.content);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            iv.setImageResource(imageId);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setVisibility(View.VISIBLE);
            // Added as the last child of the content view, stretched to fill it, so it draws above
            // the existing layout.
            viewGroup.addView(iv, viewGroup.getChildCount());

            final Activity ownerActivity = _activity;
            // A one-element array lets the listener change which mark it is showing, since an
            // anonymous class can only capture effectively final locals.
            final String[] shownMark = new String[] { _currentCoachMark };
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarkAsViewed(shownMark[0]);
                    // If another activity has taken over the static state since, this overlay only
                    // removes itself and leaves the new queue alone.
                    if (ownerActivity != _activity) {
                        viewGroup.removeView(v);
                        return;
                    }
                    _currentCoachMark = "";

                    //Load the next image in the queue and set it on the view.
                    while (_coachMarkQueue.size() > 0) {
                        _currentCoachMark = _coachMarkQueue.pop().toString();
                        // Each queued name is checked again because it may have been viewed since
                        // it was queued, e.g. the same name queued twice; names without an image
                        // are skipped.
                        int imageId = GetImage(_currentCoachMark);
                        if (imageId > 0) {
                            ((ImageView)v).setImageResource(imageId);
                            shownMark[0] = _currentCoachMark;
                            break;
                        }
                        _currentCoachMark = "";
                    }
                    //If there were no coach marks in the queue, remove the imagview.
                    if (_currentCoachMark.length() == 0) {
                        viewGroup.removeView(v);
                    }
                }

            });
        }

    }

    /**
     * Forgets every viewed mark and saves the empty list, so all marks can show again.
     */
    public static void Clear() {
        if (_previouslyViewed == null) {
            Load();
        }
        _previouslyViewed.clear();

        Save();
    }

    /**
     * Returns 0 when the mark was already viewed or the name is not in _coachMarkNames, otherwise
     * the matching drawable id.
     */
    public static int GetImage(String coachMarkName) {
        if(NeedToshow(coachMarkName)) {
            //Check to see if we have a corresponding image.
            for (int i = 0; i < _coachMarkNames.length; i++) {
                if (coachMarkName.equals(_coachMarkNames[i])) {
                    return _imageIds[i];
                }
            }
        }
        return 0;
    }

    private static boolean Load() {
        Util u = new Util();

        // When LoadObject returns null an empty list is used, so every name counts as unseen.
        _previouslyViewed = (ArrayList)u.LoadObject(App.AppContext(), _previouslyViewedFile);

        if (_previouslyViewed == null) {
            _previouslyViewed = new ArrayList<>();
        }
        return true;
    }

    private static void MarkAsViewed(String coachMarkName) {
        if (_previouslyViewed == null) {
            Load();
        }
        // Prevents the same name being added to the list twice.
        if (NeedToshow(coachMarkName)) {
            _previouslyViewed.add(coachMarkName);
            Save();

        }
    }

    private static boolean NeedToshow(String coachMarkName) {
        if (_previouslyViewed == null) {
            Load();
        }

        //Look for match
        for (int i = 0; i < _previouslyViewed.size(); i++) {
            if (coachMarkName.equals(_previouslyViewed.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean Save() {
        if (_previouslyViewed == null) {
            Load();
        }

        Util u = new Util();

        u.SaveObject(App.AppContext(), _previouslyViewedFile, _previouslyViewed);
        return true;
    }


    /**
     * Removes the first match and saves; a name not in the list leaves it unchanged.
     */
    private static void ResetCoachMark(String coachMarkName) {
        if (_previouslyViewed == null) {
            Load();
        }

        for (int i = 0; i < _previouslyViewed.size(); i++) {
            if (coachMarkName.equals(_previouslyViewed.get(i))) {

                _previouslyViewed.remove(i);
                Save();
                return;
            }
        }

    }

}
