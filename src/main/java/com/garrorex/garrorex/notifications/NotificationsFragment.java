/*
 * Shows the user's stored messages and lets them open, dismiss or purge them. LoadData is the
 * single refresh path: it reads active rows, or all rows when showDeleted is set, from
 * NotificationsOpenHelper and builds a fresh NotificationsAdapter. Tapping a row opens
 * NotificationsGeneralActivity, and a left swipe dismisses the message, updates analytics, the
 * badge, the widget and the system tray. The menu toggles deleted rows and can delete everything.
 * Between onResume and onPause a local broadcast receiver reloads the list when the download
 * service reports changes or a push message arrives. The fragment survives activity recreation, so
 * these fields persist.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.DownloadNotificationsService;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.SwipableListView;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    /**
     * Null until LoadData first finds at least one row; it is replaced, not updated, on every
     * later non-empty load.
     */
    private  NotificationsAdapter adapter;
    private SwipableListView listView;
    private IntentFilter intentFilters;
    private BroadcastReceiver msgReceiver;
    /**
     * Stops the receiver from being registered twice or unregistered when it was never registered.
     */
    private boolean registered;
    /**
     * Null until onCreateOptionsMenu runs, which is why every visibility update checks it first.
     */
    private MenuItem menuItemDeleted;
    private TextView txtNoMessages;
    /**
     * False means only active messages are loaded; the menu item flips it.
     */
    private boolean showDeleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this instance and its fields across activity recreation.
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called at all.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // These two actions must match the ones MsgBroadcastReceiver compares against.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS");
        intentFilters.addAction("com.garrorex.garrorex.intent.PUSHMSG");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        AnalyticsLib.TrackScreenEvent("myMessages");

        // The login screen is started with a marker of where it came from. Setup here continues
        // either way.
        if (!new Lib().IsUserLoggedIn(this.getActivity())) {
            Intent i  =new Intent(this.getActivity(), LoginActivity.class);
            i.putExtra("camefrom", "notificationsactivity");
            startActivity(i);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications_fragment, container, false);
        txtNoMessages = v.findViewById(R.id.txtNoMessages);
        listView = (SwipableListView) v.findViewById(R.id.lvNotices);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // msgId is the store row id (_id); NoticeId below is a separate field used only
                // for analytics labels.
                long msgId = adapter.get(position)._id;

                NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(getActivity());
                // The returned ids are not used here; this call only purges expired rows from the
                // store before the widget refresh.
                nid.deleteExpired();

                LAFWidget.update();

                NotificationsAdapter na = (NotificationsAdapter)listView.getAdapter();
                com.garrorex.app.Notification notice = na.get(position);
                // For NoticeId 42 the action label is "hl_messages_42_my messages" and the event
                // label is "hl_messages_42_my messages_select message".
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages), getResources().getString(R.string.event_cat_messages), "hl_messages_" + Integer.toString(notice.NoticeId) + "_my messages", "hl_messages_" + Integer.toString(notice.NoticeId) + "_my messages_select message");

                // The detail screen receives the row id as a long extra named msgId.
                Intent i = new Intent(getActivity(), NotificationsGeneralActivity.class);
                i.putExtra("msgId", msgId);
                startActivity(i);
            }
        });

        // Only left swipes act; any other direction is ignored.
        listView.setSwipeListener(new SwipableListView.SwipeListener() {
            @Override
            public void swipe(int position, int direction) {

                // 2 = swipe direction that deletes the message
                if(direction == SwipableListView.SWIPE_LEFT) {

                    long msgId = adapter.get(position)._id;
                    NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(getActivity());
                    // Store changes, analytics, tracking and the badge update only apply to rows
                    // not yet deleted. A row that is already deleted, which is only listed while
                    // showDeleted is set, is just dropped from the adapter below.
                    if(adapter.get(position).Deleted == 0) {
                        nid.dismissNotification(msgId);
                        NotificationsAdapter na = (NotificationsAdapter)listView.getAdapter();
                        int noticeId = na.get(position).NoticeId;
                        // The "delete_notopened" event fires only when the message was dismissed
                        // unread.
                        if (adapter.get(position).Viewed == 0) {
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages), getResources().getString(R.string.event_cat_messages), "hl_messages_" + Integer.toString(noticeId) , "hl_messages_" + Integer.toString(noticeId) + "_delete_notopened");
                        }
                        TrackingLib tl = new TrackingLib();
                        tl.LogMessageAction((int)msgId, false, true, false, false);
                        // The badge is set from the store's unread count read after the dismiss,
                        // so it already excludes this message.
                        int unreadCt = nid.getUnreadNotificationCount();
                        Util u = new Util();
                        u.setBadge(getActivity(), unreadCt);
                    }

                    ((NotificationsAdapter)listView.getAdapter()).Remove(msgId);


                    // The system notification is cancelled with the id narrowed to int, the same
                    // form used wherever a single notification is cancelled.
                    NotificationManager mNotificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel((int)msgId);

                    // Rechecked because this dismiss may be the first deleted row, which makes the
                    // toggle worth showing.
                    if(menuItemDeleted != null) {
                        int deletedCt = nid.getDeletedNotificationCount();
                        if(deletedCt == 0) {
                            menuItemDeleted.setVisible(false);
                        } else {
                            menuItemDeleted.setVisible(true);
                        }
                    }



                    LAFWidget.update();

                }
            }


        });

        listView.StartEdit();

        return v;
    }

    /**
     * Returns the number of rows loaded. onResume uses a zero result to show the progress
     * indicator while the download service runs.
     */
    private int LoadData () {
        NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(getActivity());

        ArrayList<com.garrorex.app.Notification> data;
        if(showDeleted) {
            data = nid.getAllNotificationsDesc();
        } else {
            data = nid.getActiveNotificationsDesc();
        }

        // With no rows the list is hidden and the old adapter, if any, is left as it was.
        if(data.size() == 0) {
            txtNoMessages.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            // A new adapter is built on every non-empty load, so the swipe and tap listeners
            // always read the latest one.
            adapter = new NotificationsAdapter(NotificationsFragment.this.getActivity(), data);
            listView.setAdapter(adapter);

            if(menuItemDeleted != null) {
                int deletedCt = nid.getDeletedNotificationCount();
                if(deletedCt == 0) {
                    menuItemDeleted.setVisible(false);
                } else {
                    menuItemDeleted.setVisible(true);
                }
            }

            txtNoMessages.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        return data.size();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notification_menu, menu);
        // The deleted toggle is hidden when the store has no deleted rows, so it is only offered
        // when there is something to show.
        menuItemDeleted = menu.findItem(R.id.menu_deleted);

        NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(getActivity());
        if(menuItemDeleted != null) {
            int deletedCt = nid.getDeletedNotificationCount();
            if(deletedCt == 0) {
                menuItemDeleted.setVisible(false);
            } else {
                menuItemDeleted.setVisible(true);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_deleted)
        {
                // The title names the next action: once deleted rows are shown it reads "Hide
                // Deleted", and it reads "Show Deleted" otherwise.
                if(showDeleted) {
                    showDeleted = false;
                    item.setTitle("Show Deleted");
                } else {
                    showDeleted = true;
                    item.setTitle("Hide Deleted");
                }

                LoadData();
                return true;
        }
        else if (itemId == R.id.menu_deleteall)
        {
                // Clears the store first, then every posted notification, then reloads; with an
                // empty store LoadData shows the no-messages text.
                NotificationsOpenHelper nid = NotificationsOpenHelper.getInstance(getActivity());
                nid.deleteAll();
                NotificationManager mNotificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();

                LoadData();
                LAFWidget.update();
                return true;
        }
        else
        {
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // One receiver is created and reused across resume and pause cycles.
        if(msgReceiver == null) {
            msgReceiver = new MsgBroadcastReceiver();
        }

        if(!registered) {
            // LocalBroadcastManager.getInstance returns one instance per application, so
            // registering with the activity and unregistering with App.AppContext() reach the same
            // manager.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            registered = true;
        }

        // The indicator is cleared when the download broadcast arrives.
        if(LoadData() == 0) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        //Check if Notification Service Running and Refresh Messages
        if(!App.isServiceRunning(DownloadNotificationsService.class.getName())) {
            // The download service is started only when App reports it is not running.
            Intent i = new Intent(getActivity(), DownloadNotificationsService.class);
            getActivity().startService(i);
        }
    }

    @Override
    public void onPause()
    {
        if(registered) {
            // Unregistered before super.onPause so no broadcast reaches the fragment while it is
            // paused.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(msgReceiver);
            registered = false;
        }
        super.onPause();
    }

    //Broadcast receiver for download status updates and push messages
    public class MsgBroadcastReceiver extends BroadcastReceiver
    {
        public MsgBroadcastReceiver() {
        }
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both action checks share one try, and anything thrown inside it is ignored.
            try
            {
                if(intent.getAction().equals("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS")) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    // A missing changeCt extra reads as 0, which hides the indicator without
                    // reloading.
                    int changeCt = intent.getIntExtra("changeCt", 0);
                    if(changeCt > 0) {
                        LoadData();
                    }
                }

                // Push messages always reload, since a new row has been stored.
                if(intent.getAction().equals("com.garrorex.garrorex.intent.PUSHMSG")) {
                    LoadData();
                }
            }
            catch(Exception ex) {
            }
        }
    }

}
