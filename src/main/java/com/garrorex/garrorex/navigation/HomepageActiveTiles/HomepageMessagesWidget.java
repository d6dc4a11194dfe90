/*
 * Homepage tile listing active notifications, newest first, through HomepageMessagesAdapter in a
 * G2Repeater, or a "no messages" text when there are none. Construction runs init, which loads the
 * notifications from the notifications database and then inflates the layout in draw. Tapping a
 * row purges expired notifications, opens NotificationsGeneralActivity for that message's id, and
 * calls LAFWidget.update.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.notifications.NotificationsAdapter;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.G2Repeater;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class HomepageMessagesWidget extends LinearLayout {
    private Context context;
    String[] data;
    private G2Repeater lvList;
    private int itemNumber;
    private TextView txtNoMessages;
    ArrayList<Notification> notices = new ArrayList<Notification>();
    HomepageMessagesWidget thisControl;
    FragmentActivity activity;
    private NotificationsAdapter adapter;

    public HomepageMessagesWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageMessagesWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageMessagesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        thisControl = this;
        this.context = context;
        // The cast requires the widget to be created with a FragmentActivity context; any other
        // context throws ClassCastException during construction.
        activity = (FragmentActivity) getContext();
        this.itemNumber = itemNumber;
        Util util = new Util();
        // loadData must run before draw, because draw decides between the list and the
        // empty-message text from the size of notices.
        loadData();
        draw();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View w = inflater.inflate(R.layout.homepage_messages_widget, this, true);

        txtNoMessages = (TextView)w. findViewById(R.id.txtNoMessages);
        lvList = (G2Repeater) w.findViewById(R.id.lvList);

        // Showing the empty-message text only when no notifications exist. The layout's default
        // visibility of txtNoMessages is otherwise left unchanged.
        if (notices.size() == 0){
            lvList.setVisibility(GONE);
            txtNoMessages.setVisibility(VISIBLE);

        } else {
            HomepageMessagesAdapter adapter = new HomepageMessagesAdapter(context, notices);
            lvList.setClickable(true);
            lvList.setAdapter(adapter);
            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
                @Override
                public void onItemClick(G2Repeater parent, View v, int position, long id) {
                    // The position is mapped back through the adapter to the notification's
                    // database _id, which is passed to the activity as the long extra "msgId".
                    long id2 = ((HomepageMessagesAdapter)lvList.getAdapter()).get(position)._id;
                    NotificationsOpenHelper notificationDb = NotificationsOpenHelper.getInstance(context);
                    // Expired notifications are deleted before the detail screen opens, so the
                    // list that screen reads holds only current ones.
                    notificationDb.deleteExpired();
                    Intent intent = new Intent(context, NotificationsGeneralActivity.class);
                    intent.putExtra("msgId", id2);
                    context.startActivity(intent);
                    LAFWidget.update();
                }
            });

        }

    }

    private int loadData() {

        NotificationsOpenHelper notificationDb = NotificationsOpenHelper.getInstance(context);
        notices = notificationDb.getActiveNotificationsDesc();

        return notices.size();

    }

}
