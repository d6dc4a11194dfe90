/*
 * Shows a dialog with a title, a list of homepage items and a Cancel button, and dismisses itself
 * when the drawer-close action is broadcast. A static factory packs its inputs into the fragment
 * arguments. onCreateDialog reads the section and parent ids and the title back, fetches the items
 * from HomepageLib and binds them to the list through DrawerAdapter. The receiver is registered in
 * onCreateDialog and unregistered in onPause, so the close broadcast dismisses the dialog only
 * between those calls.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.DrawerAdapter;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class HomepageTileChoiceWidgetDialog extends DialogFragment {
    private String title;
    private ArrayList<HomePageParameter> homePageParameters;

    private BroadcastReceiver msgReceiver;
    Context context;

    /**
     * Stores the list and title in the arguments bundle, which the fragment framework keeps across
     * re-creation; the elements must be Serializable for the bundle to be saved.
     */
    public static HomepageTileChoiceWidgetDialog newInstance(ArrayList<HomePageParameter> homePageParameters, String title) {
        Bundle args = new Bundle();
        args.putSerializable("parameters", homePageParameters);
        args.putString("title", title);

        HomepageTileChoiceWidgetDialog dialog = new HomepageTileChoiceWidgetDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Called by the choice tile: section and parent select the items and title labels the dialog.
     */
    public static HomepageTileChoiceWidgetDialog newInstance(int sectionId, int parmId, String title) {
        Bundle args = new Bundle();
        args.putInt("section", sectionId);
        args.putInt("parent", parmId);
        args.putString("title", title);

        HomepageTileChoiceWidgetDialog dialog = new HomepageTileChoiceWidgetDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onCreateDialog, which runs before the fragment can
        // pause, so context and msgReceiver are set by now.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(msgReceiver);
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView tvTitle;
        ArrayList<HomepageLib.HomepageItem> items = new ArrayList<HomepageLib.HomepageItem>();
        // getInt returns 0 for a missing key, so a dialog created without these arguments asks
        // HomepageLib for section 0 and parent 0.
        int parent = getArguments().getInt("parent");
        int sectionId = getArguments().getInt("section");

        HomepageLib homepage = new HomepageLib();
        items = homepage.getList(sectionId, parent);
        title = getArguments().getString("title");

        context = getContext();
        msgReceiver = new msgBroadcastReceiver();
        // Any sender of the drawer-close action, including the tile click handlers, dismisses this
        // dialog while the receiver is registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(msgReceiver, new IntentFilter("com.garrorex.drawer.action.CLOSE"));

        View v;
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        v = getActivity().getLayoutInflater().inflate(R.layout.homepage_tile_choice_dialog, null);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        ListView lv = (ListView) v.findViewById(R.id.drawer_list);

        Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvTitle.setText(title);
        // The items are fetched once, when the dialog is created, and handed to DrawerAdapter
        // together with the fragment's context.
        lv.setAdapter(new DrawerAdapter(context, items));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    /**
     * Reading the action and dismissing run inside a try whose catch ignores every exception, such
     * as one from a null action.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("com.garrorex.drawer.action.CLOSE")) {
                    dismiss();
                }
            } catch (Exception ex) {

            }
        }
    }


}
